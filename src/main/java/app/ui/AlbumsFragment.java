/*
 * Shows a two-column grid of albums fetched page by page, with a search box in the options menu
 * and an error panel when the list is empty. Every load goes through loadAlbums, which starts an
 * AlbumLoadTask for the current page and search text. AlbumsLoadListener takes the answer, writes
 * straight into this fragment's package-private fields and then calls showAlbums or
 * updateEmptyState. The reset methods replace the list and set page to 1 before loading, so the
 * first answer builds a new adapter. Search and collapse events are debounced with a Timer and run
 * back on the UI thread.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrarel.khmersong68.R;
import com.syrarel.khmersong68.SongDetailActivity;

import app.adapter.AlbumAdapter;
import app.ads.InfiniteScrollListener;
import app.ads.LocalSongStore;
import app.model.Album;
import app.model.SearchParams;
import app.task.AlbumLoadTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumsFragment extends Fragment {

    /**
     * The list the adapter reads. AlbumsLoadListener appends each page to it, and the reset
     * methods swap in a new one, which reaches the screen only once a non-appending answer builds
     * a new adapter over it.
     */
    ArrayList<Album> albums;
    /**
     * Next page to request, starting at 1. AlbumsLoadListener increments it only after a non-empty
     * page, so a failed request asks for the same page again.
     */
    int page = 1;
    private AlbumAdapter adapter;
    FrameLayout emptyView;
    private GridLayoutManager layoutManager;
    /**
     * False means the next successful answer builds a new adapter; true means it only refreshes
     * the existing one. The scroll listener sets it and the reset methods clear it.
     */
    private Boolean appending = false;
    private Context context;
    /**
     * endReached stops infinite scroll after an empty or "-1" answer. loading blocks a second
     * scroll-triggered request until the answer, or the offline branch, clears it.
     */
    Boolean endReached = false;
    Boolean loading = false;

    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Compared against string resources in updateEmptyState to choose the error layout, and shown
     * as that layout's text; an empty or unmatched value falls back to the no-data layout.
     */
    String errorMessage = "";
    private String searchText = "";
    /**
     * Replaced after every cancel, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer searchTimer = new Timer();
    private LocalSongStore repository;
    private final String tag = AlbumsFragment.class.getSimpleName();
    ProgressBar progressBar;
    private View rootView;

    public AlbumsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        context = getActivity();
        repository = new LocalSongStore(context);
        albums = new ArrayList<Album>();
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_albums);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setRefreshing(false);
        // The swipe spinner is hidden at once; the progress bar shown by the listener marks the
        // load started by retry.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
            retry();
        });

        setupRecyclerView();
        reloadAlbums();

        setHasOptionsMenu(true);
        return rootView;
    }


    private void setupRecyclerView() {

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Header rows span both columns (getSpanCount is 2 here) and every other row takes
                // one, so two albums sit side by side.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new InfiniteScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Keeps one page request in flight at a time and none after the end; loading is
                // set before the request starts so the next scroll event sees it.
                if (!endReached && !loading) {
                    loading = true;
                    appending = true;
                    loadAlbums();
                }
            }
        });


    }


    private void loadAlbums() {

        if (repository.isNetworkAvailable()) {
            // A no-argument Handler posts to the current thread's looper, here the main thread, so
            // the task starts after the current callback returns. The page goes both to the
            // constructor and to execute.
            new Handler().post(() ->
                    new AlbumLoadTask(new AlbumsLoadListener(this), searchText, "", page).execute(String.valueOf(page)));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // No answer will come to clear it, so scrolling can ask again once online.
            loading = false;
            updateEmptyState();
        }
    }

    /**
     * Same reset as reloadAlbums but also drops the search text, so page 1 is loaded unfiltered.
     */
    private void resetSearch() {
        searchText = "";
        albums = new ArrayList<>();
        endReached = false;
        appending = false;
        loading = false;
        page = 1;
        loadAlbums();
    }

    /**
     * Keeps searchText, so the current search restarts from page 1; clearing loading lets
     * scrolling request again after this reset.
     */
    private void reloadAlbums() {
        albums = new ArrayList<>();
        endReached = false;
        appending = false;
        loading = false;
        page = 1;
        loadAlbums();
    }

    /**
     * Both branches end in a page-1 load with the same searchText: a non-empty search is kept and
     * an empty one stays empty.
     */
    private void retry() {

        if (!searchText.equals("")) {
            reloadAlbums();
        } else {
            resetSearch();
        }
    }

    /**
     * Runs after answers and when offline. With albums present it only toggles visibility, so an
     * error on a later page leaves the loaded grid showing.
     */
    final void updateEmptyState() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Clearing intermediate views
            emptyView.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater)
                    getContext().
                            getSystemService
                                    (Context.
                                            LAYOUT_INFLATER_SERVICE);

            // The no-data layout is the default. The lookups below expect whichever of the three
            // layouts is chosen to contain tv_empty_msg and btn_empty_try.
            View emptyMsgView = layoutInflater.inflate
                    (R.layout.
                            layout_err_nodata, null);

            // Pick the layout matching the current error
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                emptyMsgView = layoutInflater.inflate
                        (R.layout.
                                layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyMsgView = layoutInflater.inflate
                        (R.layout.
                                layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyMsgView = layoutInflater.inflate
                        (R.layout.
                                layout_err_server, null);

            }

            TextView emptyMsg = emptyMsgView.findViewById
                    (R.id.tv_empty_msg);

            emptyMsg.setText(errorMessage);


            emptyMsgView.findViewById
                    (R.id.btn_empty_try).
                    setOnClickListener((new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The try-again button restarts from page 1 just as a swipe refresh
                            // does.
                            retry();
                        }
                    }));

            // Adding msg on frame layout
            emptyView.addView(emptyMsgView);

        }
    }

    final void showAlbums() {
        // First page: a new adapter is built over the current albums list and the empty state is
        // checked. Later pages: the adapter already holds that same list, which the listener has
        // extended, so only a refresh is needed.
        if (!appending) {

            adapter = new AlbumAdapter(context, new AlbumAdapter.Callback() {
                @Override
                public void onClick(int position) {
                    // Opens SongDetailActivity with a SearchParams of type "ALBUM" carrying the
                    // album's id, title and description under the "item_key" extra; the position
                    // is used directly as an index into albums.
                    Intent intent = new Intent(getActivity(), SongDetailActivity.class);
                    SearchParams mQuery = new SearchParams();
                    mQuery.setType("ALBUM");
                    mQuery.setQuery(albums.get(position).getId());
                    mQuery.setName(albums.get(position).getTitle());
                    mQuery.setImage(albums.get(position).getDescription());
                    intent.putExtra("item_key", mQuery);
                    startActivity(intent);


                }

            }, albums);
            recyclerView.setAdapter(adapter);
            updateEmptyState();

        } else {
            // Posting defers the refresh to the RecyclerView's message queue instead of running it
            // inside the current call.
            recyclerView.post(() -> adapter.notifyDataSetChanged());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first keeps the menu from collecting duplicate search items when it is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search_home);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.d(tag, "open search");
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.d(tag, "close search");
                // Collapsing cancels any pending search and, after 1000 ms, clears the search text
                // and reloads the unfiltered list.
                searchTimer.cancel();
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                                         @Override
                                         public void run() {
                                             // TimerTask.run executes on the timer's own thread,
                                             // so the state and view changes are sent back to the
                                             // UI thread.
                                             getActivity().runOnUiThread(() -> {
                                                 searchText = "";
                                                 reloadAlbums();
                                             });
                                         }
                                     },
                        1000
                );
                return true; // Return true to collapse action view
            }
        });
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        // Both callbacks restart a debounced search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String text) {
                // Each call cancels the pending search and schedules a new one, so only text left
                // unchanged for 1000 ms is searched: typing "abc" quickly sends one search for
                // "abc". An empty string schedules nothing, so clearing the box keeps the last
                // results until the search is collapsed.
                if (!text.equals("")) {
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                                             @Override
                                             public void run() {
                                                 getActivity().runOnUiThread(() -> {
                                                     searchText = text;
                                                     reloadAlbums();
                                                 });
                                             }
                                         },
                            1000
                    );
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String text) {

                // Same debounce as submit; a submit right after typing replaces the pending search
                // with one for the same text.
                if (!text.equals("")) {
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                                             @Override
                                             public void run() {
                                                 getActivity().runOnUiThread(() -> {
                                                     searchText = text;
                                                     reloadAlbums();
                                                 });
                                             }
                                         },
                            1000
                    );

                }


                return true;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A search still waiting to run would find no activity.
        searchTimer.cancel();
    }

}
