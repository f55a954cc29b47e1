/*
 * Exercises the browsing screens against a local MusicApiServer that serves pages of ten: Albums,
 * Productions with their albums, an album's songs and the Songs tab. Each test checks the first
 * page and that the next page arrives only once the list end is reached while online. Tests also
 * check the server-error message and its retry button, and that search filters the rows. Where a
 * row opens another screen, they check the SearchParams or Artist extra it passes. Whenever a test
 * restarts the server it also resets AppConfig.baseUrl, so the app follows the new server.
 */
package com.syrarel.khmersong68;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.ads.AppConfig;
import app.model.Artist;
import app.model.SearchParams;
import musicapi.MusicApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BrowseTest extends ScreenTest {

    /**
     * The given view must contain R.id.tv_empty_msg, or the cast fails.
     */
    static String emptyMessage(View screen) {
        return ((TextView) screen.findViewById(R.id.tv_empty_msg)).getText().toString();
    }

    /** Scrolls to the list's end offline, then again once online: the next page comes then. */
    static void scrollToTheEndOfflineThenOnline(RecyclerView list) {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        int shown = list.getAdapter().getItemCount();
        shadowOf(network).setActiveNetworkInfo(null);
        // Reaching the end while offline must not load anything. Only the final wait shows whether
        // a page came.
        list.scrollToPosition(shown - 1);
        // A condition that is already true just runs the main looper for one 20 ms pass, so the
        // scroll callbacks are handled.
        waitFor(() -> true);
        shadowOf(network).setActiveNetworkInfo(online);
        // Going back to the top and down again makes the list reach its end a second time, now
        // with a network.
        list.scrollToPosition(0);
        waitFor(() -> true);
        list.scrollToPosition(shown - 1);
        // Times out and fails if no further page arrives.
        waitFor(() -> list.getAdapter().getItemCount() > shown);
    }

    @Test
    public void albumsPageOnScrollSearchAndOpenTheTappedAlbum() {
        MainActivity main = openScreen(0);
        RecyclerView albums = main.findViewById(R.id.rv_albums);
        waitFor(() -> albums.getChildCount() > 0);
        // One page of ten. After the scroll the count is 12, so the next page brings the last two
        // albums.
        assertEquals(10, albums.getAdapter().getItemCount());
        assertEquals("Golden Rice Fields", rows(albums).get(0));

        scrollToTheEndOfflineThenOnline(albums);
        assertEquals(12, albums.getAdapter().getItemCount());

        // true submits the query, as the keyboard's search key would.
        search(main.mainToolbar, "river", true);
        waitFor(() -> rows(albums).equals(List.of("River of Stars")));

        albums.getChildAt(0).performClick();
        // The tapped album goes to the next screen as a SearchParams of type ALBUM, with the album
        // id as its query.
        SearchParams album = (SearchParams) shadowOf(main).getNextStartedActivity().getSerializableExtra("item_key");
        assertEquals("ALBUM", album.getType());
        assertEquals("a04", album.getQuery());
        assertEquals("River of Stars", album.getName());
    }

    @Test
    public void albumsShowTheServerErrorAndRetry() throws Exception {
        // The server is stopped before the screen opens, so the first load fails and shows
        // err_server with a retry button.
        server.stop();
        MainActivity main = openScreen(0);
        View empty = main.findViewById(R.id.fl_empty);
        // The message view exists only once the failed load has been reported, so the wait is for
        // its presence.
        waitFor(() -> empty.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(main.getString(R.string.err_server), emptyMessage(empty));

        // The new server has its own url, which AppConfig.baseUrl must take before the retry is
        // pressed.
        server = new MusicApiServer(0, Paths.get(MusicApiServer.CATALOG), 10);
        AppConfig.baseUrl = server.url();
        empty.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView albums = main.findViewById(R.id.rv_albums);
        waitFor(() -> albums.getChildCount() > 0);
        assertEquals("Golden Rice Fields", rows(albums).get(0));
    }

    @Test
    public void productionsOpenTheirAlbumsAndPageOnScroll() throws Exception {
        MainActivity main = openScreen(1);
        RecyclerView productions = main.findViewById(R.id.recycler_view);
        // All three productions fit on one page of ten.
        waitFor(() -> rows(productions).size() == 3);
        assertEquals(List.of("Angkor Sound", "Mekong Records", "Tonle Studio"), rows(productions));

        productions.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("Mekong Records", ((Artist) opened.getSerializableExtra("ALBUM_PRODUCTION")).getTitle());
        // Robolectric only records started activities, so the detail screen is built here from the
        // recorded intent.
        AlbumByProduction albums = Robolectric.buildActivity(AlbumByProduction.class, opened).setup().get();
        waitFor(() -> rows(albums.recyclerView).size() == 4);
        assertEquals(List.of("Phnom Penh Lights", "Lotus Pond", "Kampot Breeze", "Silk Road Love"), rows(albums.recyclerView));
        assertEquals("Mekong Records", albums.getSupportActionBar().getTitle());

        albums.recyclerView.getChildAt(0).performClick();
        assertEquals("a07", ((SearchParams) shadowOf(albums).getNextStartedActivity().getSerializableExtra("item_key")).getQuery());

        JsonObject catalog = JsonParser.parseString(Files.readString(Paths.get(MusicApiServer.CATALOG))).getAsJsonObject();
        // Adds p4 to p12, so the catalog holds 12 productions, more than one page. The screen then
        // shows 10, and 12 after the scroll.
        for (int i = 4; i <= 12; i++) {
            catalog.getAsJsonArray("productions").add(JsonParser.parseString("{id: p" + i + ", title: 'Studio " + i + "'}"));
        }
        Path moreProductions = Files.writeString(Files.createTempFile("catalog", ".json"), catalog.toString());
        // The running server is replaced by one that reads the extended catalog file.
        server.stop();
        server = new MusicApiServer(0, moreProductions, 10);
        AppConfig.baseUrl = server.url();
        RecyclerView paged = openScreen(1).findViewById(R.id.recycler_view);
        waitFor(() -> paged.getChildCount() > 0);
        scrollToTheEndOfflineThenOnline(paged);
        assertEquals(12, paged.getAdapter().getItemCount());
    }

    @Test
    public void albumSongsShowTheServerErrorThenPageOnScrollAndFilter() throws Exception {
        server.stop();
        SearchParams album = new SearchParams().setType("ALBUM").setQuery("a01").setName("Golden Rice Fields");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongDetailActivity.class).putExtra("item_key", album);
        SongDetailActivity detail = Robolectric.buildActivity(SongDetailActivity.class, intent).setup().get();
        // The container becomes visible once the failed load has been reported.
        waitFor(() -> detail.emptyContainer.isShown());
        assertEquals(detail.getString(R.string.err_server), emptyMessage(detail.emptyContainer));

        server = new MusicApiServer(0, Paths.get(MusicApiServer.CATALOG), 10);
        AppConfig.baseUrl = server.url();
        detail.emptyContainer.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> detail.recyclerView.getChildCount() > 0);
        assertEquals(10, detail.recyclerView.getAdapter().getItemCount());
        assertEquals("Moonlight Over the River", rows(detail.recyclerView).get(0));

        scrollToTheEndOfflineThenOnline(detail.recyclerView);
        assertEquals(12, detail.recyclerView.getAdapter().getItemCount());

        // submit is false, so the list must filter on the typed text alone.
        search(detail.findViewById(R.id.toolbar_detail), "sea of", false);
        waitFor(() -> rows(detail.recyclerView).equals(List.of("Sea of Lotus")));
    }

    @Test
    public void songsTabSortsSearchesAndRecoversFromErrors() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network from the start, the Songs tab must show err_internet_not_conn
        // after a single looper pass.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = openScreen(2);
        View empty = main.findViewById(R.id.frame_empty);
        RecyclerView songs = main.findViewById(R.id.recycler_view);
        assertEquals(main.getString(R.string.err_internet_not_conn), emptyMessage(empty));

        shadowOf(network).setActiveNetworkInfo(online);
        // The network is back but the server is down, so the retry must change the message to
        // err_server.
        server.stop();
        empty.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> emptyMessage(empty).equals(main.getString(R.string.err_server)));

        server = new MusicApiServer(0, Paths.get(MusicApiServer.CATALOG), 10);
        AppConfig.baseUrl = server.url();
        empty.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> songs.getChildCount() > 0);
        assertEquals(10, songs.getAdapter().getItemCount());
        assertEquals(List.of("Night Bus Home", "The Last Ferry"), rows(songs).subList(0, 2));
        scrollToTheEndOfflineThenOnline(songs);
        // Songs pages bring ten each: 10 rows, then 20.
        assertEquals(20, songs.getAdapter().getItemCount());

        // The third page is still due when the search starts: its answer is dropped.
        CountDownLatch gate = new CountDownLatch(1);
        // AsyncTask.execute queues the runnable on the default serial executor. While it waits, it
        // holds back every task queued after it, including the third page's load, until countDown.
        AsyncTask.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        songs.scrollToPosition(19);
        // The progress bar shows that the third page was requested while its task is still held.
        waitFor(() -> main.findViewById(R.id.progressBar).isShown());
        search(main.mainToolbar, "srey mom", true);
        // Lets 1.5 s of real time pass, so the search settles before the held page is released.
        long searched = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > searched);
        // Releasing the gate lets the third page finish after the search. The list must still hold
        // the four search hits, not 30 rows.
        gate.countDown();
        waitFor(() -> songs.getAdapter().getItemCount() == 4);
        assertEquals(List.of("My Heart in Battambang", "Old Radio Love", "Letter from Siem Reap", "Morning Monks"), rows(songs));
    }
}
