/*
 * Shows the songs of one saved playlist in a list. A background task reads them from FavoriteStore
 * and passes them through helper.filterList, then builds the SongAdapter on the main thread.
 * Tapping a song loads this list into the shared AppConfig player queue and starts PlayerService.
 * The search box filters the adapter, and sticky Album events on the bus refresh the rows while
 * the activity is started.
 */
package com.syrarel.khmersong68;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.syrarel.khmersong68.services.PlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.adapter.SongAdapter;
import app.ads.AppConfig;
import app.ads.BusProvider;
import app.ads.FavoriteStore;
import app.ads.LocalSongStore;
import app.callback.SongActionListener;
import app.model.Album;
import app.model.Song;
import app.model.TagGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByMyPlaylistActivity extends BaseActivity {
    private TagGroup playlist;
    private SongAdapter adapter;
    private ProgressBar progressBar;
    private ArrayList<Song> songs;
    /**
     * Identifies this list as the player queue source; onCreate appends the playlist category, so
     * category "Rock" gives "songByMyPlaylistRock".
     */
    private String tabKey = "songByMyPlaylist";

    private FrameLayout emptyContainer;
    private LocalSongStore helper;
    private Context context;

    private RecyclerView recyclerView;

    /**
     * Switches between the list and a no-data layout, removing any earlier message view first so
     * repeated calls never stack views. The retry button is hidden because a playlist is read
     * locally, and the progress bar is hidden in both branches.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
        progressBar.setVisibility(View.GONE);
    }

    private final SongActionListener songClickListener = new SongActionListener() {
        @Override
        public void onPlay(Song song, int songPosition) {
            AppConfig.adsEnabled = true;
            // Replace the player queue only when it holds another list
            if (!AppConfig.queueKey.equals(tabKey)) {
                // Only the key is compared, so a queue already built for this playlist is kept as
                // it is, even if songs has been reloaded since.
                AppConfig.songs.clear();
                AppConfig.songs.addAll(songs);
                AppConfig.queueKey = tabKey;
                AppConfig.isFirstLaunch = true;
            }
            // The tapped index is stored on every tap, including when the existing queue is kept.
            AppConfig.songIndex = songPosition;
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction("action.ACTION_PLAY");
            startService(intent);
        }

        @Override
        public void onDownload(Song s, int songPosition) {

        }

        // Toggles the favourite by song id; adding stores the whole Song, while removing needs
        // only its id.
        @Override
        public void onFavorite(Song s, int songPosition) {
            if (FavoriteStore.getInstance(context).isFavorite(s.getId())) {
                FavoriteStore.getInstance(context).removeFavorite(s.getId());
                Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
            } else {
                FavoriteStore.getInstance(context).addFavorite(s);
                Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            filterSongs(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            filterSongs(query);
            return true;
        }
    };

    /**
     * Filters only once the task has created the adapter and only while the search view is
     * expanded; searchView is assigned before this listener is attached, so it is set here.
     */
    private void filterSongs(String query) {
        if (adapter != null) {
            if (!searchView.isIconified()) {
                adapter.getSearchFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private SearchView searchView;


    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes an open inherited dialog, and
        // only then leaves the activity.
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
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_detail, frameLayout);
        // The navigation drawer stays closed on this screen and cannot be swiped open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        context = this;
        // The "item" extra must be a TagGroup; its category is used for the queue key and title,
        // and its name for the playlist lookup.
        playlist = (TagGroup) getIntent().getSerializableExtra("item");
        tabKey += playlist.getCategory();
        helper = new LocalSongStore(context);
        helper.applyWindowStyle(getWindow());
        mainToolbar.setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(playlist.getCategory());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        songs = new ArrayList<>();
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.progressBar);
        // Hidden from the start because the playlist is read locally and no load callback shows
        // it.
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Started last, because onPostExecute needs songs, helper and recyclerView, which are all
        // set above.
        new LoadPlaylistTask().execute();
    }

    private AppBarLayout appBarLayout;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Collapsing the action view lets the search box shrink back to an icon, which filterSongs
        // checks through isIconified.
        menu.findItem(R.id.menu_search_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search_home)
                .getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(false);
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started; sticky events posted while the activity was stopped are
        // delivered when it registers again.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Redraws rows when an Album event arrives, then removes the sticky event so the next onStart
     * does not deliver it again.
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
        // The toolbar up arrow goes through onBackPressed so the panel and dialog rules above
        // apply to it too.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * doInBackground fills songs off the main thread before any adapter holds the list;
     * onPostExecute then wraps it in a new SongAdapter on the main thread.
     */
    private final class LoadPlaylistTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
            if (songs != null) {
                songs.clear();
            }
            ArrayList<Song> playlistSongs = FavoriteStore.getInstance(context).getPlaylistSongs(playlist.getName());
            songs.addAll(helper.filterList(playlistSongs));
            return null;
        }

        protected void onPostExecute(String result) {
            // Skips building the adapter if context was never set.
            if (context != null) {
                adapter = new SongAdapter(context, songClickListener, songs
                        , "playlist");
                recyclerView.setAdapter(adapter);
                updateEmptyState();
            }
            super.onPostExecute(result);
        }
    }
}
