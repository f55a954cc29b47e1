/*
 * Lists songs for a category, a sort order or a search, loaded page by page through a SongLoadTask
 * and shown with a SongAdapter. One SearchParams holds the type, query text and page:
 * loadFirstPage fills it from the fragment arguments, searchSongs from the debounced search box,
 * and loadListener advances its page after each non-empty answer. Row actions play through the
 * shared AppConfig queue and PlayerService, download or delete, or toggle favourites, each
 * followed by an ad. Bus events arrive only between onStart and onStop, and onDetach clears
 * context so late answers are ignored.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrarel.khmersong68.R;
import com.syrarel.khmersong68.services.PlayerService;

import app.adapter.SongAdapter;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.BusProvider;
import app.ads.FavoriteStore;
import app.ads.InfiniteScrollListener;
import app.ads.LocalSongStore;
import app.callback.SongActionListener;
import app.callback.SongLoadListener;
import app.model.Album;
import app.model.SearchParams;
import app.model.Song;
import app.task.SongLoadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByFragment extends Fragment {


    public SongByFragment() {
        // Required empty public constructor
    }


    /**
     * Final but changed in place: type, query and page change with each reset or answer, and every
     * SongLoadTask is built with this same object.
     */
    private final SearchParams query = new SearchParams();
    private String errorMessage = "";

    private ProgressBar progressBar;
    private FrameLayout emptyView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced by each first-page reset. The adapter reads the list it was given, so a new list
     * shows only after the next non-appending answer builds an adapter over it.
     */
    private ArrayList<Song> songs;
    private SongAdapter adapter;
    /**
     * endReached stops scroll loading after an empty page; loading blocks a second request while
     * one is in flight; appending chooses between a new adapter and a refresh in updateList.
     */
    private Boolean endReached = false;
    private Boolean loading = false;
    private Boolean appending = false;
    private RecyclerView recyclerView;
    private LocalSongStore repository;
    private AdManager adManager;
    /**
     * Set in onCreateView and cleared in onDetach; loadListener checks it to drop answers that
     * arrive after the fragment has gone.
     */
    private Context context;
    private String searchText = "";
    /**
     * Replaced after every cancel, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer searchTimer = new Timer();
    /**
     * The most recently started load, kept so that a first-page load can cancel it.
     */
    private SongLoadTask loadTask;
    private final String tag = SongByFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_by, container, false);

        setHasOptionsMenu(true);

        adManager = new AdManager(getActivity());
        context = requireContext();
        repository = new LocalSongStore(context);
        songs = new ArrayList<Song>();
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.frame_empty);

        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setRefreshing(false);
        // The swipe spinner is hidden at once; the progress bar marks the load started by retry.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
            retry();
        });

        setupRecyclerView();
        loadFirstPage();

        return view;
    }

    private void updateList() {
        // Non-appending answer: a new adapter over songs in "online" mode, then the empty check.
        // Appending answer: the adapter already holds songs, so a refresh is posted to the
        // RecyclerView queue.
        if (appending == false) {
            adapter = new SongAdapter(context, actionListener, songs, "online");
            recyclerView.setAdapter(adapter);
            updateEmptyState();

        } else {
            recyclerView.post(() -> adapter.notifyDataSetChanged());
        }
    }

    /**
     * Runs after empty, error and offline results and after a first page. With songs present it
     * only toggles visibility, so a later-page error leaves the list showing.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Clearing intermediate views
            emptyView.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService
                            (Context.
                                    LAYOUT_INFLATER_SERVICE);

            // The no-data layout is the default. The lookups below expect every chosen layout to
            // contain tv_empty_msg and btn_empty_try.
            View emptyMsgView = layoutInflater.inflate
                    (R.layout.
                            layout_err_nodata, null);

            // Pick the layout matching the current error
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyMsgView = layoutInflater.inflate
                        (R.layout.
                                layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyMsgView = layoutInflater.inflate
                        (R.layout.
                                layout_err_internet, null);
            }

            if (errorMessage.equals(getString(R.string.err_server))) {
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
                            // Try again reruns the last kind of load from page 1, as swipe refresh
                            // does.
                            retry();
                        }
                    }));

            // Adding msg on frame layout
            emptyView.addView(emptyMsgView);

        }
    }

    /**
     * Row callbacks. onFavorite toggles the favourite state, and onDownload either confirms
     * deletion or starts a download.
     */
    private final SongActionListener actionListener = new SongActionListener() {
        @Override
        public void onPlay(Song item, int position) {
            // The key ties the shared queue to this tab through the "layout_tab" argument.
            String songTabKey = getSongTabKey();

            AppConfig.adsEnabled = true;


            // The shared queue is replaced only when it belongs to another tab or differs from the
            // list now shown. Otherwise it is kept and playback just moves to the tapped position.
            if (!AppConfig.queueKey.equals(songTabKey) || !AppConfig.songs.equals(songs)) {
                // List.equals compares songs one by one in order, so a list that gained a page
                // since the last tap counts as different and replaces the queue. isFirstLaunch is
                // raised only on such a replacement, not when playback just moves within the same
                // queue.
                AppConfig.songs.clear();
                AppConfig.songs.addAll(songs);
                AppConfig.queueKey = songTabKey;
                AppConfig.isFirstLaunch = true;
            }
            // The tapped row index. It matches the queue because the queue holds songs in the same
            // order.
            AppConfig.songIndex = position;
            // The play action goes to PlayerService only after the queue and index above are set.
            Intent startIntent = new Intent(context, PlayerService.class);
            startIntent.setAction("action.ACTION_PLAY");
            context.startService(startIntent);

            adManager.showAd();
        }

        @Override
        public void onDownload(Song item, int position) {
            // When item.isEnabled() is true, a delete is confirmed first; otherwise the repository
            // downloads the song.
            if (item.isEnabled()) {
                confirmDelete(position, item);

            } else {
                repository.download(item);
            }

            // The row is refreshed at once, before any answer to the delete dialog.
            if (adapter != null) {
                adapter.refreshItem(position);
            }

            adManager.showAd();
        }

        @Override
        public void onFavorite(Song item, int position) {
            Log.i(tag, "onFavoriteOrRemove: " + position);
            // The favourite store decides the direction: a stored id is removed and the item's
            // hidden flag set false; otherwise the item is added with hidden set true. The row
            // then redraws from the changed item.
            if (FavoriteStore.getInstance(context).isFavorite(item.getId())) {
                item.setHidden(false);
                FavoriteStore.getInstance(context).removeFavorite(item.getId());
                Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
            } else {
                item.setHidden(true);
                FavoriteStore.getInstance(context).addFavorite(item);
                Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
            }
            if (adapter != null) {
                adapter.updateItem(position, item);
            }
            adManager.showAd();
        }
    };


    private void loadSongs() {

        // A first page drops the answer still due for the list that it replaces.
        if (!appending && loadTask != null) {
            loadTask.cancel(false);
        }
        if (repository.isNetworkAvailable()) {
            // loadTask is assigned only when the posted runnable runs, so it names the last task
            // actually started.
            new Handler().post(() ->
                    (loadTask = new SongLoadTask(loadListener, query)).execute());
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // No answer will come to clear it, so scrolling can ask again once online.
            loading = false;
            updateEmptyState();
        }
    }

    private void retry() {

        // An empty searchText reloads the argument-based list; otherwise the current search
        // restarts from page 1.
        if (searchText.equals("")) {
            loadFirstPage();
        } else {
            searchSongs();
        }
    }


    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnScrollListener(new InfiniteScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Keeps one request at a time and none after the end; loading is set before
                // loadSongs so further scroll events are ignored.
                if (!endReached && !loading) {
                    loading = true;
                    appending = true;
                    loadSongs();
                }
            }
        });
    }

    private final SongLoadListener loadListener = new SongLoadListener() {


        @Override
        public void onStart() {
            // Set for first-page loads too, so scrolling cannot start a second request while the
            // first is in flight.
            loading = true;
            // An empty list hides both the list and the error panel, so only the progress bar
            // shows.
            if (songs.size() == 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onSongsLoaded(String code, List<Song> data) {


            // With context null after onDetach, a late answer changes nothing, not even the
            // progress bar or the loading flag.
            if (context != null) {

                // "1" with data appends and advances the page; "1" with no data sets endReached;
                // "0" reports no songs without ending paging; "-1" shows the server error. Any
                // other code only hides the progress bar and clears loading.
                if (code.equals("1")) {
                    if (data.isEmpty()) {

                        endReached = true;
                        errorMessage = getString(R.string.err_no_songs_found);
                        updateEmptyState();


                    } else {
                        // Only what filterList returns is added, but the page advances regardless:
                        // if it returns 15 of 20 songs, 15 are added and the next request is page
                        // 2.
                        songs.addAll(repository.filterList(data));
                        query.setPage(query.getPage() + 1);
                        updateList();
                    }
                } else if (code.equals("0")) {
                    errorMessage = getString(R.string.err_no_songs_found);
                    updateEmptyState();

                } else if (code.equals("-1")) {
                    errorMessage = getString(R.string.err_server);
                    updateEmptyState();
                }

                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        }


    };


    private void loadFirstPage() {
        // Any exception in the reset is caught and only logged, leaving the fields as they were at
        // that point.
        try {
            if (getArguments() != null) {
                String label = getArguments().getString("label");
                String searchQuery = getArguments().getString("query");
                String type = getArguments().getString("type");
                query.setQuery(searchQuery);
                // "category" maps to CATEGORY and "sort" to SORT; any other or missing type leaves
                // the query's type as it was.
                if (type != null) {
                    switch (type) {
                        case "category":
                            query.setType("CATEGORY");
                            break;
                        case "sort":
                            query.setType("SORT");
                            break;
                    }
                }
            }


            // The list, the page and the flags are reset before loadSongs, so the next answer
            // builds a fresh adapter starting from page 1.
            songs = new ArrayList<>();
            query.setPage(1);//first page
            endReached = false;

            loading = false;
            appending = false;
            loadSongs();
        } catch (Exception e) {
            Log.d(tag, "loadFirstPage not working " + e.getMessage());
        }
    }

    /**
     * Switches the query to SEARCH_MUSIC with the current searchText and restarts paging from page
     * 1 with a new list.
     */
    private void searchSongs() {
        query.setType("SEARCH_MUSIC");
        query.setQuery(searchText);
        query.setPage(1);

        songs = new ArrayList<>();
        appending = false;
        endReached = false;

        loadSongs();
    }

    /**
     * Stores title, id and type under "label", "query" and "type", the keys loadFirstPage reads;
     * "layout_tab" is not set here.
     */
    public static SongByFragment newInstance(String title, String id, String type) {
        SongByFragment f = new SongByFragment();

        Bundle bundle = new Bundle();
        bundle.putString("label", title);
        bundle.putString("query", id);
        bundle.putString("type", type);
        f.setArguments(bundle);

        return f;
    }


    private void confirmDelete(int position, Song song) {
        AlertDialog.Builder dialog;
        // ThemeDialog is applied only from Lollipop (API 21) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(context, R.style.ThemeDialog);
        } else {
            dialog = new AlertDialog.Builder(context);
        }
        dialog.setTitle(context.getString(R.string.delete));
        dialog.setMessage(context.getString(R.string.sure_delete));
        // Deleting removes the song through FavoriteStore, then drops it from both songs and the
        // adapter at the position captured when the dialog was built.
        dialog.setPositiveButton(context.getString(R.string.delete), (dialog1, which) -> {
            FavoriteStore.getInstance(context).deleteSong(song.getId());
            songs.remove(position);
            adapter.removeItem(position);
            Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), (dialog12, which) -> {
        });
        dialog.show();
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
                // Collapsing cancels any pending search and, after 800 ms, clears searchText and
                // reloads the argument-based list.
                searchTimer.cancel();
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                                         @Override
                                         public void run() {
                                             // TimerTask.run executes on the timer's thread, so
                                             // the reload is sent back to the UI thread.
                                             getActivity().runOnUiThread(() -> {
                                                 searchText = "";
                                                 loadFirstPage();
                                             });
                                         }
                                     },
                        800
                );
                return true; // Return true to collapse action view
            }
        });
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    // Both callbacks restart a debounced search
    private final SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(final String text) {
            // Each call cancels the pending search and schedules a new one, so only text left
            // unchanged for 800 ms is searched. An empty string schedules nothing, so clearing the
            // box keeps the results until the search is collapsed.
            if (!text.equals("")) {
                searchTimer.cancel();
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                                         @Override
                                         public void run() {
                                             getActivity().runOnUiThread(() -> {
                                                 // Only spaces are encoded: "love song" becomes
                                                 // "love%20song", and other characters pass
                                                 // unchanged.
                                                 searchText = text.replace(" ", "%20");
                                                 searchSongs();
                                             });
                                         }
                                     },
                        800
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
                                                 searchText = text.replace(" ", "%20");
                                                 searchSongs();
                                             });
                                         }
                                     },
                        800
                );

            }


            return true;
        }
    };

    /**
     * Identifies this tab in AppConfig.queueKey. Without a "layout_tab" argument,
     * Bundle.getString returns null and the key becomes "songByTab-null".
     */
    private String getSongTabKey() {
        return "songByTab-" + getLayoutTab();
    }

    /**
     * With no arguments at all this returns "", giving the key "songByTab-".
     */
    private String getLayoutTab() {
        if (getArguments() != null) {
            return getArguments().getString("layout_tab");
        }
        return "";
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so events are delivered only between these two calls.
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
        // A search still waiting to run would find no activity.
        searchTimer.cancel();
    }

    /**
     * As a sticky subscriber this also gets an Album event posted before registration, delivered
     * on the main thread. The payload serves only to remove that sticky event, so it is not
     * delivered again at the next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album mAlbum) {
        // Any exception from the refresh is swallowed, and the sticky event is still removed
        // afterwards.
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
        BusProvider.getBus().removeStickyEvent(mAlbum);
    }

}
