/*
 * Shows online songs for the SearchParams passed as "item_key", fetching them page by page with
 * SongLoadTask. SongDetailCallback appends each page to songs, advances the page stored in
 * selectedItem, and calls updateAdapter or updateEmptyState. InfiniteScrollListener asks for more
 * pages while loading and allLoaded allow it. The first result creates the adapter and later
 * results only notify it. Tapping a song copies songs into the shared AppConfig queue and starts
 * PlayerService.
 */
package com.syrarel.khmersong68;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarel.khmersong68.services.PlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.adapter.SongAdapter;
import app.ads.AppConfig;
import app.ads.BusProvider;
import app.ads.FavoriteStore;
import app.ads.InfiniteScrollListener;
import app.ads.LocalSongStore;
import app.callback.SongActionListener;
import app.model.Album;
import app.model.SearchParams;
import app.model.Song;
import app.task.SongLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongDetailActivity extends BaseActivity {
    List<Song> songs;
    Context context;
    private SongAdapter adapter;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    LocalSongStore helper;
    /**
     * allLoaded is set once the server returns an empty page. loading blocks overlapping requests
     * and is reset by SongDetailCallback, or by loadSongs when offline.
     */
    Boolean allLoaded = false;
    Boolean loading = false;
    SearchParams selectedItem;
    /**
     * Stays false until the first scroll-triggered load, so the first page creates the adapter and
     * every later page only notifies it: the onCreate load builds it, and a scroll then sets this
     * flag before page 2 is requested.
     */
    private Boolean adapterCreated = false;
    /**
     * Matched against string resources in updateEmptyState to pick the error layout, so it must
     * hold one of those exact strings or be empty.
     */
    String errorMessage = "";

    private final SongActionListener songClickListener = new SongActionListener() {
        @Override
        public void onPlay(Song song, int songPosition) {
            String tabKey = getTabKey();
            AppConfig.adsEnabled = true;
            // Replace the player queue only when it holds another list
            if (!AppConfig.queueKey.equals(tabKey) || !AppConfig.songs.containsAll(songs)) {
                // Unlike the playlist screen, the queue is also rebuilt when it no longer contains
                // every loaded song, for example after more pages were appended under the same
                // key.
                AppConfig.songs.clear();
                AppConfig.songs.addAll(songs);
                AppConfig.queueKey = tabKey;
                AppConfig.isFirstLaunch = true;
            }
            AppConfig.songIndex = songPosition;
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction("action.ACTION_PLAY");
            startService(intent);
        }

        @Override
        public void onDownload(Song song, int songPosition) {

        }

        @Override
        public void onFavorite(Song song, int songPosition) {
            if (FavoriteStore.getInstance(context).isFavorite(song.getId())) {
                FavoriteStore.getInstance(context).removeFavorite(song.getId());
                Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
            } else {
                FavoriteStore.getInstance(context).addFavorite(song);
                Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Re-reads the search item from the intent and starts a load; onCreate and the retry button
     * both use it.
     */
    private void loadFromIntent() {
        selectedItem = (SearchParams) getIntent().getSerializableExtra("item_key");
        loadSongs();
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The page arguments are ignored; the page to fetch is kept in selectedItem and advanced
        // by the callback.
        recyclerView.addOnScrollListener(new InfiniteScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // loading is set here and cleared when a response arrives or no request can be
                // sent, so one request runs at a time.
                if (!allLoaded && !loading) {
                    loading = true;
                    // Queues the load on the main thread's message loop instead of running it
                    // inside the scroll callback.
                    new Handler().post(() -> {
                        adapterCreated = true;
                        loadSongs();
                    });
                }
            }
        });
    }

    private void loadSongs() {
        if (helper.isNetworkAvailable()) {
            // Each request gets a new callback bound to this activity, which receives the results
            // and clears loading.
            new Handler().post(() ->
                    new SongLoadTask(new SongDetailCallback(this), selectedItem).execute());
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // No answer will come to clear it, so scrolling can ask again once online.
            loading = false;
            updateEmptyState();
        }
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            filterSongs(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            filterSongs(query);
            return false;
        }
    };

    /**
     * Builds the queue key from the item type, so type "artist" gives "songByTab-detail-artist";
     * with no item the suffix is empty.
     */
    private String getTabKey() {
        return "songByTab-detail-" + (selectedItem == null ? "" : selectedItem.getType());
    }

    private void filterSongs(String query) {
        // Spaces become "%20" before filtering, so "love song" is passed to the filter as
        // "love%20song".
        query = query.replace(" ", "%20");
        if (adapter != null) {
            adapter.getSearchFilter().filter(query);
        }
    }

    /**
     * Called by the callback after new songs are appended to the shared list the adapter already
     * holds.
     */
    final void updateAdapter() {
        if (!adapterCreated) {
            adapter = new SongAdapter(context, songClickListener
                    , songs,
                    "online"
            );
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            // Posted to the RecyclerView so the refresh runs on its thread after any layout pass
            // in progress.
            recyclerView.post(() -> adapter.notifyDataSetChanged());
        }
    }

    /**
     * Chooses the error layout by matching errorMessage, falling back to the no-data layout for
     * any other text. Every layout used must contain tv_empty_msg and btn_empty_try.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView txtEmptyMsg = view.findViewById(R.id.tv_empty_msg);
            txtEmptyMsg.setText(errorMessage);
            View btnTry = view.findViewById(R.id.btn_empty_try);
            // Retry reloads from the intent, repeating the request for the page stored in
            // selectedItem.
            btnTry.setOnClickListener(v -> loadFromIntent());
            emptyContainer.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the views and the load, because the scroll listener, the adapter and the
        // callback all read context.
        context = this;
        songs = new ArrayList<>();
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_detail, frameLayout);
        helper = new LocalSongStore(context);
        mainToolbar.setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        setSupportActionBar(toolbar);
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recycler_view);
        // The layout manager and scroll listener are attached before the first load, so results
        // can be shown and paging works.
        setupRecyclerView();
        loadFromIntent();
        // The title is set after loadFromIntent because selectedItem is only assigned there.
        if (selectedItem != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(selectedItem.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home)
                .getActionView();
        searchView.setOnQueryTextListener(searchListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Redraws rows on an Album event, then removes the sticky copy so it is not delivered again
     * when the activity restarts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        BusProvider.getBus().removeStickyEvent(album);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
