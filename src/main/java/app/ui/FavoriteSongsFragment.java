/*
 * Lists the user's favorite songs from FavoriteStore, with search, pull-to-refresh and play and
 * favorite actions. loadSongs runs LoadFavoritesTask, which reads and filters the favorites off
 * the main thread, then binds a new SongAdapter and calls updateEmptyState. Tapping a song copies
 * the list into the shared AppConfig queue when needed and starts PlayerService, and the search
 * box filters the adapter in place. Bus events are received only between onStart and onStop, and
 * onDetach clears context so that a late task result is dropped.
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

public class FavoriteSongsFragment extends Fragment {

    private ArrayList<Song> songs;
    private SongAdapter songAdapter;

    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView songList;
    private SwipeRefreshLayout swipeRefresh;
    private LocalSongStore songFilter;
    private Context context;
    private SearchView searchView;
    /**
     * Queue tag stored in AppConfig.queueKey. onPlay sets it to "songByTab-favorite" before it is
     * compared.
     */
    private String source = "favorite";

    /**
     * The play queue in AppConfig.songs is replaced when the last source tag differs from
     * "songByTab-favorite" or the queue differs from the list now shown.
     */
    private final SongActionListener songClickListener = new SongActionListener() {
        @Override
        public void onPlay(Song song, int position) {
            source = "songByTab-favorite";
            AppConfig.streaming = Boolean.TRUE;
            // Tapping another row after playing from this tab leaves AppConfig.songs as it is and
            // only moves songIndex. isFirstLaunch is set only when the queue is replaced.
            if (!AppConfig.queueKey.equals(source) || !AppConfig.songs.equals(songs)) {
                AppConfig.songs.clear();
                AppConfig.songs.addAll(songs);
                AppConfig.queueKey = source;
                AppConfig.isFirstLaunch = Boolean.TRUE;
            }
            // Start the service
            AppConfig.songIndex = position;
            // The intent carries no extras. PlayerService gets the start index only through
            // AppConfig.songIndex, so that field must be set before this start call.
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction("action.ACTION_PLAY");
            context.startService(intent);
        }

        @Override
        public void onDownload(Song song, int position) {

        }

        @Override
        public void onFavorite(Song song, int position) {
            // Switches the favorite state and confirms with a toast. songs is not changed here, so
            // the list shows the change only after the next load.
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

            // Both submitting and each text change filter the list, so the results follow the
            // typing.
            filterSongs(query);

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            filterSongs(newText);
            return true;
        }

    };

    private void setupRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
    }

    private void loadSongs(){
        // songs becomes an empty list at once, so updateEmptyState and onPlay see no songs until
        // the task finishes.
        songs = new ArrayList<>();
        Handler handler = new Handler();
        // Posting delays the task until the next pass of this thread's message loop.
        handler.post(() -> new LoadFavoritesTask().execute());
    }

    private void updateEmptyState(){
        // The empty view hides its retry button, since swiping down reloads favorites.
        if(songs.size()>0){
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        }else{
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewError = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            View button = viewError.findViewById(R.id.btn_empty_try);
            button.setVisibility(View.GONE);
            emptyContainer.addView(viewError);
        }
        // Runs in both branches and ends the spinner that onPreExecute showed.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Filters the adapter with the query, spaces encoded as %20.
     *
     * @param query search text
     */
    private void filterSongs(String query) {
        // Example: "slow song" becomes "slow%20song" before it is handed to the adapter's filter.
        String q = query.replace(" ", "%20");
        // Filtering is skipped before the first load has built an adapter and while the search
        // view is collapsed.
        if ((songAdapter != null) && !searchView.isIconified()) {
            songAdapter.getSearchFilter().filter(q);
            songAdapter.notifyDataSetChanged();
        }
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
        searchView = (SearchView) searchItem.getActionView();
        // The listener is attached only here, so searchView is set before filterSongs can run.
        searchView.setOnQueryTextListener(searchQueryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.activity_song_by_cat, viewGroup, false);
        context = getActivity();
        songFilter = new LocalSongStore(context);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Stays hidden until a load starts; onPreExecute shows it.
        progressBar.setVisibility(View.GONE);
        songList = rootView.findViewById(R.id.rv_song_by_cat);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(()-> {
            // The swipe spinner stops at once; the progress bar shown by onPreExecute marks the
            // reload instead.
            swipeRefresh.setRefreshing(false);
            loadSongs();
        });
        setupRecyclerView();
        loadSongs();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Reads favorites off the main thread. onPostExecute then makes them the fragment's list and
     * binds a new adapter to it. doInBackground always returns "1".
     */
    private final class LoadFavoritesTask extends AsyncTask<String,String,String> {
        private List<Song> loaded;
        @Override
        protected String doInBackground(String... strings) {
            // loaded is written here on the worker thread and read in onPostExecute, which
            // AsyncTask runs on the main thread after this returns.
            ArrayList<Song> items = FavoriteStore.getInstance(context).getFavorites();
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
                        // Builds a new adapter over a copy of the loaded list and passes it the
                        // "favorite" tag.
                        songAdapter = new SongAdapter(context, songClickListener, songs, "favorite");
                        songList.setAdapter(songAdapter);
                        updateEmptyState();
                    }
            }
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // loadSongs has already replaced songs, so this clears that new, empty list.
            if (songs != null)
                songs.clear();
        }
    }
}
