/*
 * Shows production entries in a two-column grid that loads one page at a time from
 * ProductionLoadTask, with a search box that waits before it searches. loadAlbums starts a task
 * for the current page and query. ProductionLoadCallback then appends the results to albums,
 * raises page and calls showAlbums and updateView, which switch between the grid and an error
 * view. resetAndLoad and reloadWithQuery start again from page 1 with a new list, and the scroll
 * listener asks for further pages until endReached is set. Fields the callback writes are
 * package-private, and a null context tells it the fragment has left.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarel.khmersong68.AlbumByProduction;
import com.syrarel.khmersong68.R;

import app.adapter.ProductionAdapter;
import app.asynctask.ProductionLoadTask;
import app.ads.LocalSongStore;
import app.ads.InfiniteScrollListener;
import app.model.Artist;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumProductionFragment extends Fragment {

    RecyclerView albumList;
    List<Artist> albums;
    FrameLayout emptyContainer;
    ProgressBar progressBar;
    Context context;
    /**
     * When albums is empty, errorMessage decides which layout updateView inflates. It is compared
     * with string resources, so it must hold one of them exactly to get the internet or server
     * layout.
     */
    String errorMessage = "";

    private  View rootView;
    /**
     * Next page to request. It starts at 1, and the callback raises it after each non-empty
     * result.
     */
    int page = 1;
    private GridLayoutManager gridLayoutManager;
    /**
     * Set by the callback on an empty or "-1" result. While it is true, scrolling requests no more
     * pages.
     */
    Boolean endReached = false;
    /**
     * Guards onLoadMore so that another scroll event does not start a second task while a page is
     * being loaded.
     */
    private Boolean loadingMore = false;
    /**
     * Chooses the path in showAlbums: false builds a new adapter over albums, true only tells the
     * existing adapter that rows were appended.
     */
    private Boolean refreshRequested =  false;
    private String query = "";
    private final String logTag = AlbumProductionFragment.class.getSimpleName();
    /**
     * A Timer cannot be reused after cancel, so each delayed search cancels this one and creates a
     * replacement.
     */
    private Timer searchTimer = new Timer();
    private LocalSongStore network;
    private ProductionAdapter albumAdapter;

    public AlbumProductionFragment() {
    }

    /**
     * Starts a task only when online. Otherwise it records the internet error and shows it at
     * once.
     */
    private void loadAlbums(){
        if(network.isNetworkAvailable()) {
            Handler handler = new Handler();
            // The lambda reads page and query when the posted runnable runs on this thread's
            // looper, not when loadAlbums is called.
            handler.post(() -> new ProductionLoadTask(new ProductionLoadCallback(this), page, query).execute());
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // No callback will come to clear it, so scrolling can ask again once online.
            loadingMore = false;
            updateView();
        }
    }

    /**
     * Starts again from page 1 with no query. albums is a new list, so refreshRequested goes back
     * to false, which makes showAlbums build an adapter over the new list rather than notify an
     * adapter still bound to the old one.
     */
    private void resetAndLoad(){
        albums = new ArrayList<>();
        query = "";
        endReached = false;
        refreshRequested = false;
        this.loadingMore = false;
        page = 1;
        loadAlbums();
    }

    /**
     * Like resetAndLoad but keeps query, so a search restarts its results at page 1.
     */
    private void reloadWithQuery(){
        albums = new ArrayList<>();
        endReached = false;
        refreshRequested = false;
        loadingMore = false;
        page = 1;
        loadAlbums();
    }

    /**
     * Retry button handler: a non-empty query is searched again, otherwise the plain list is
     * reloaded.
     */
    private void retryLoad(){
        if(!query.equals(""))
            reloadWithQuery();
        else
            resetAndLoad();
    }

    /**
     * The first page builds an adapter whose click opens AlbumByProduction with the album at that
     * position under "ALBUM_PRODUCTION". Later rows go into the same list the adapter holds, so a
     * notify is enough.
     */
    final void showAlbums(){
        if(!refreshRequested) {
            albumAdapter = new ProductionAdapter(context, position -> {
                Intent intent = new Intent(context, AlbumByProduction.class);
                intent.putExtra("ALBUM_PRODUCTION", albums.get(position));
                context.startActivity(intent);
            }, albums);
            albumList.setAdapter(albumAdapter);
            updateView();
        } else {
            // Posting to the RecyclerView makes the notify run after any layout pass that is
            // already under way.
            albumList.post(() -> albumAdapter.notifyDataSetChanged());
        }
    }

    /**
     * Hides the progress bar, then shows the grid if albums has items and otherwise rebuilds the
     * error view.
     */
    final void updateView(){
        progressBar.setVisibility(View.GONE);
        if(albums.size() > 0){
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removes the previous error view so that retries do not stack them.
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The nodata layout is the default; it is kept for err_no_playlist_found and for any
            // other message, even an empty one.
            View rootView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            if( errorMessage.equals(getString(R.string.err_no_playlist_found))){
                rootView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                rootView = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if(errorMessage.equals(getString(R.string.err_server))) {
                rootView = layoutInflater.inflate(R.layout.layout_err_server, null);
            }
            TextView textMessage = rootView.findViewById(R.id.tv_empty_msg);
            textMessage.setText(errorMessage);
            View btnRetry = rootView.findViewById(R.id.btn_empty_try);
            // Each error layout must contain tv_empty_msg and btn_empty_try for these lookups to
            // find views.
            btnRetry.setOnClickListener(view -> retryLoad());
            emptyContainer.addView(rootView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem =   menu.findItem(R.id.menu_search_home);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.d(logTag, "open search");
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.d(logTag, "close search");
                // Closing the search clears the query after the same one-second delay and replaces
                // any search still waiting.
                searchTimer.cancel();
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A TimerTask runs on the timer's own thread, so the query change and
                        // reload are passed to the UI thread.
                        getActivity().runOnUiThread(() -> {
                            query = "";
                            reloadWithQuery();
                        });
                    }
                }, 1000);
                return true;
            }
        });
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(final String text) {
                // Each keystroke cancels the waiting run, so only text left unchanged for one
                // second is searched. Empty text is ignored, so clearing the box keeps the last
                // results until the search is closed.
                if(!text.equals("")){
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(()-> {
                                query = text;
                                reloadWithQuery();
                            });
                        }
                    }, 1000);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String text) {
                if(!text.equals("")){
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(()-> {
                                query = text;
                                reloadWithQuery();
                            });
                        }
                    }, 1000);
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_production, container, false);
        context = getActivity();
        network = new LocalSongStore(context);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.progressBar);
        albumList = rootView.findViewById(R.id.recycler_view);
        // Grid
        gridLayoutManager = new GridLayoutManager(context, 2);
        // Items flagged by the adapter span the full width of the grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Here getSpanCount() returns 2, so a full-span item fills a whole row by itself,
                // while other items take one column each.
                if(albumAdapter.isFullSpanItem(position)){
                    return gridLayoutManager.getSpanCount();
                }else{
                    return 1;
                }
            }
        });
        // Set grid layout
        albumList.setLayoutManager(gridLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        albumList.addOnScrollListener(new InfiniteScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int itemCount, int maxLastVisiblePosition) {
                if (!endReached && !loadingMore) {
                    // Marks the next result as an append, so showAlbums only notifies the adapter
                    // instead of replacing it.
                    refreshRequested = true;
                    loadingMore = true;
                    loadAlbums();
                }
            }
        });
        // The first load comes after the views are found, because the callback and updateView use
        // them.
        resetAndLoad();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // An answer that comes after the screen was left finds no context and changes nothing.
        context = null;
        // A search still waiting to run would find no activity.
        searchTimer.cancel();
    }
}
