/*
 * Base for the screen tests. Before each test it starts a MusicApiServer, points AppConfig.baseUrl
 * at it and makes every media source report a length. After each test it waits for AsyncTask work,
 * stops the server, resets the app's static state and checks for crashes. Helpers open drawer
 * entries, type searches and read row titles. waitFor drives the main looper until a condition
 * holds, because the app's results come from background threads.
 */
package com.syrarel.khmersong68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppConfig;
import app.ads.BusProvider;
import app.ads.FavoriteStore;
import app.model.Song;
import musicapi.MusicApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The app against the music API stand-in on 127.0.0.1 (pages of 10), with the host's MediaPlayer
 * shadow as the device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Tests may stop it and assign a new one; stopServer stops whichever is current.
     */
    protected MusicApiServer server;
    /** What the app's other threads threw: on a device each stops the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Crashes are collected instead of being printed, so one on a background thread fails the
        // test in stopServer.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        server = new MusicApiServer(0, Paths.get(MusicApiServer.CATALOG), 10);
        AppConfig.baseUrl = server.url();
        // Every source reports a 1000 ms duration with no preparation delay, so MediaPlayer
        // preparation succeeds for any url.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Lets the app's tasks end first: the state the app keeps in statics outlives Robolectric's
     * per-test application.
     */
    @After
    public void stopServer() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Only an idle pool with an empty queue means no task can still touch the store or the
        // statics.
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        server.stop();
        // The singleton sits in a private static field. It is closed and nulled by reflection, so
        // the next test's getInstance opens a new store against that test's own application.
        Field store = FavoriteStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        if (store.get(null) != null) {
            ((FavoriteStore) store.get(null)).close();
            store.set(null, null);
        }
        // Otherwise the sticky Albums from PlayerService and the play queue would reach the next
        // test.
        BusProvider.getBus().removeAllStickyEvents();
        AppConfig.songs.clear();
        AppConfig.queueKey = "";
        // Checked last, so the cleanup above runs even when a background crash is reported.
        assertEquals(List.of(), crashes);
    }

    /** A song of the catalog, its url on the stand-in server. */
    protected Song song(String id, String title, String singer) {
        // The url points at the running server's files path, so playing or downloading the song
        // reads from that server.
        return new Song().setId(id).setTitle(title).setSinger(singer).setUrl(server.url() + "/files/" + id + ".wav");
    }

    /** MainActivity with the drawer entry's screen open. */
    public static MainActivity openScreen(int drawerEntry) {
        return openScreen(Robolectric.buildActivity(MainActivity.class).setup().get(), drawerEntry);
    }

    /** Opens the drawer entry's screen in main. */
    public static MainActivity openScreen(MainActivity main, int drawerEntry) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, drawerEntry, drawerEntry);
        // One looper pass, so the fragment transaction and its first callbacks run.
        waitFor(() -> true);
        return main;
    }

    /** Types the text into the search of the toolbar's menu; submit as the keyboard's search key would. */
    public static void search(Toolbar toolbar, String text, boolean submit) {
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search_home);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, submit);
    }

    /** Runs the main looper until the condition holds: the app's tasks answer from real threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time, because the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Advances the looper's clock by 20 ms and runs whatever comes due, including results
            // posted from background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A short real sleep gives background threads time to post before the next pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The titles of the rows the list shows (an album cell is its title). */
    public static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View title = row.findViewById(R.id.tv_song_title);
            // A row without tv_song_title is cast whole to TextView, so any other kind of row
            // fails here.
            titles.add(((TextView) (title != null ? title : row)).getText().toString());
        }
        return titles;
    }
}
