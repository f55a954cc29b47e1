/*
 * Lists recently played songs from FavoriteStore, with pull-to-refresh, search and play and
 * favorite actions. loadSongs runs LoadRecentTask, which reads recent songs, filters them through
 * LocalSongStore and binds a new SongAdapter, then updateEmptyState chooses the list or the empty
 * view. Playing a row loads the list into the shared AppConfig queue under the "songByTab-recent"
 * tag and starts PlayerService. Bus events are received between onStart and onStop, and onDetach
 * clears context so that a late task result is ignored.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrarel.khmersong68.R;
import com.syrarel.khmersong68.services.PlayerService;

import app.adapter.SongAdapter;
import app.model.Album;
import app.model.Song;
import app.callback.SongActionListener;
import app.ads.AppConfig;
import app.ads.BusProvider;
import app.ads.FavoriteStore;
import app.ads.LocalSongStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {
    private ArrayList<Song> songs;
    private SearchView searchView;
    private SongAdapter songAdapter;
    private FrameLayout emptyContainer;
    private RecyclerView songList;
    private SwipeRefreshLayout swipeRefresh;
    private LocalSongStore songFilter;
    private ProgressBar progressBar;
    private Context context;

    private final SongActionListener songClickListener = new SongActionListener() {
        @Override
        public void onPlay(Song song, int position) {
            // streaming is set on every play, even when the queue is kept.
            AppConfig.streaming = Boolean.TRUE;
            // This tab uses its own tag, "songByTab-recent". Playing here after the favorites tab
            // replaces the queue, and replaying from this tab keeps it while it holds this list.
            if (!AppConfig.queueKey.equals("songByTab-recent") || !AppConfig.songs.equals(songs)) {
                AppConfig.songs.clear();
                AppConfig.songs.addAll(songs);
                AppConfig.queueKey = "songByTab-recent";
                AppConfig.isFirstLaunch = Boolean.TRUE;
            }
            // Start the service
            AppConfig.songIndex = position;
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction("action.ACTION_PLAY");
            context.startService(intent);
        }

        @Override
        public void onDownload(Song song, int position) {

        }

        @Override
        public void onFavorite(Song song, int position) {
            // Switches the favorite state and confirms with a toast. The recent list itself is not
            // changed.
            if(FavoriteStore.getInstance(context).isFavorite(song.getId())){
                FavoriteStore.getInstance(context).removeFavorite(song.getId());
                Toast.makeText(context,context.getResources().getString(R.string.removed_fav),Toast.LENGTH_SHORT).show();
            }else{
                FavoriteStore.getInstance(context).addFavorite(song);
                Toast.makeText(context,context.getResources().getString(R.string.added_fav),Toast.LENGTH_SHORT).show();
            }
        }
    };

    // Listeners
    SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Here the search runs only on submit, with the raw text. It is skipped while there is
            // no adapter or the view is collapsed.
            if ((songAdapter != null) && !searchView.isIconified()) {
                songAdapter.getSearchFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typed text to the SearchView's default handling, so the list
            // is filtered only on submit.
            return false;
        }

    };

    private void loadSongs(){
        songs = new ArrayList<>();
        Handler handler = new Handler();
        handler.post(() -> new LoadRecentTask().execute());
    }

    private void updateEmptyState(){
        // The empty view hides its retry button, since swiping down reloads the list.
        if(songs.size()>0){
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            View button = view.findViewById(R.id.btn_empty_try);
            button.setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
        // Runs in both branches and ends the spinner that onPreExecute showed.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while the fragment is started.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // An answer that comes after the screen was left finds no context and changes nothing.
        context = null;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        try {
            // update ui by notify songAdapter
            if(songAdapter != null)
                songAdapter.notifyDataSetChanged();
        }catch (Exception ignored) { }
        BusProvider.getBus().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items added earlier from staying next to this search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search_home);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(searchQueryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_recent_songs, container, false);
        // The menu is requested before the views are set up; onCreateOptionsMenu uses none of
        // them.
        setHasOptionsMenu(true);
        context = getActivity();
        songFilter = new LocalSongStore(context);
        emptyContainer = view.findViewById(R.id.fl_empty);
        songList = view.findViewById(R.id.rv_recent);
        progressBar = view.findViewById(R.id.progressBar);
        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(() -> {
            // The swipe spinner stops at once; the progress bar shown by onPreExecute marks the
            // reload instead.
            swipeRefresh.setRefreshing(false);
            loadSongs();
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        loadSongs();
        return view;
    }
    /**
     * Reads recent songs off the main thread; onPostExecute makes them the fragment's list.
     * doInBackground always returns "1", so onPostExecute always rebinds while context is set.
     */
    private final class LoadRecentTask extends AsyncTask<String,String,String> {
        private List<Song> loaded;
        @Override
        protected String doInBackground(String... strings) {
            // Asks FavoriteStore for recent songs with AppConfig.pageSize. loaded is then read in
            // onPostExecute on the main thread after this returns.
            ArrayList<Song> items = FavoriteStore.getInstance(context).getRecentSongs(true,AppConfig.pageSize);
            loaded = songFilter.filterList(items);
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {

            // onDetach sets context to null, so a result that arrives after the fragment has left
            // is dropped.
            if(context != null) {

                // Send result to adapter
                if (result.equals("1")) {
                    songs = new ArrayList<>(loaded);
                    // Builds a new adapter over a copy, with the "online" tag where the favorites
                    // tab passes "favorite".
                    songAdapter = new SongAdapter(context, songClickListener, songs, "online");
                    songList.setAdapter(songAdapter);
                    updateEmptyState();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background read starts. updateEmptyState hides it again.
            progressBar.setVisibility(View.VISIBLE);
            if (songs != null)
                songs.clear();
        }
    }
}
