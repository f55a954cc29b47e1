/*
 * Covers the local library kept by FavoriteStore. It tests favourites toggled from the Songs tab
 * and from the Favourites screen, and favourites filtered and played as a queue. It also tests a
 * download saved to a file and deleted after confirmation, and playlists read from the playlist
 * table. Tests either click through the screens or write to the store directly, then reopen the
 * screen to see what it reads back.
 */
package com.syrarel.khmersong68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import app.ads.AppConfig;
import app.ads.FavoriteStore;
import app.model.Song;
import app.model.TagGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class LibraryTest extends ScreenTest {

    /**
     * The store bound to this test's application. ScreenTest closes and clears the instance after
     * each test, so every test gets a new one.
     */
    private static FavoriteStore store() {
        return FavoriteStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSongFavouritedInTheSongsTabShowsInFavouritesUntilToggledThere() {
        MainActivity main = openScreen(2);
        RecyclerView songs = main.findViewById(R.id.recycler_view);
        waitFor(() -> songs.getChildCount() > 0);
        songs.getChildAt(0).findViewById(R.id.btn_favorite).performClick();
        // One looper pass, so the click's work completes before the button state is read.
        waitFor(() -> true);
        assertTrue(songs.getChildAt(0).findViewById(R.id.btn_favorite).isSelected());

        openScreen(main, 3);
        RecyclerView favourites = main.findViewById(R.id.rv_song_by_cat);
        // Night Bus Home is the first row of the Songs tab, the one favourited above.
        waitFor(() -> rows(favourites).equals(List.of("Night Bus Home")));
        assertTrue(favourites.getChildAt(0).findViewById(R.id.btn_favorite).isSelected());

        favourites.getChildAt(0).findViewById(R.id.btn_favorite).performClick();
        // Reopening makes the screen read the store again, so the empty list shows the removal was
        // stored.
        openScreen(main, 3);
        RecyclerView reloaded = main.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> reloaded.getAdapter() != null);
        assertEquals(0, reloaded.getAdapter().getItemCount());
    }

    @Test
    public void favouritesFilterAndPlayTheTappedSongOfTheirQueue() {
        List<Song> favourites = List.of(song("s05", "The Last Ferry", "Rithy Heng"),
                song("s09", "Blue Mountain Wind", "Sokha Chan"), song("s17", "Night Bus Home", "Bopha Meas"));
        // Written straight to the store before the screen opens, so they show on its first load.
        favourites.forEach(store()::addFavorite);
        MainActivity main = openScreen(3);
        RecyclerView list = main.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rows(list).size() == 3);

        search(main.mainToolbar, "night bus", false);
        waitFor(() -> rows(list).equals(List.of("Night Bus Home")));
        list.getChildAt(0).performClick();

        // The tap starts PlayerService with the play action. Robolectric records the intent
        // without running the service.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        // The queue is the whole favourites list of three songs, not the single filtered row.
        // songIndex points at the tapped song within that list.
        assertEquals(3, AppConfig.songs.size());
        assertEquals("s17", AppConfig.songs.get(AppConfig.songIndex).getId());

        // After s05 is removed and the screen reopened, tapping the first row must select that
        // same song in the new two-song queue.
        store().removeFavorite("s05");
        openScreen(main, 3);
        RecyclerView reloaded = main.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rows(reloaded).size() == 2);
        reloaded.getChildAt(0).performClick();
        assertEquals(rows(reloaded).get(0), AppConfig.songs.get(AppConfig.songIndex).getTitle());
    }

    @Test
    public void aDownloadIsStoredAndShownThenDeletedOnConfirmation() throws Exception {
        MainActivity main = openScreen(2);
        RecyclerView songs = main.findViewById(R.id.recycler_view);
        waitFor(() -> songs.getChildCount() > 0);
        songs.getChildAt(0).performClick();
        songs.getChildAt(0).findViewById(R.id.btn_download).performClick();
        // The button's selected state marks a finished download.
        waitFor(() -> songs.getChildAt(0).findViewById(R.id.btn_download).isSelected());

        // s17 is Night Bus Home, the first row; the store maps its id to the path of the saved
        // file.
        File file = new File(store().getDownloadPath("s17"));
        // The song urls end in .wav, and a WAV file begins with the ASCII bytes RIFF.
        assertEquals("RIFF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));

        // Clicking a downloaded song's button again asks for confirmation; the dialog's positive
        // button confirms the delete.
        songs.getChildAt(0).findViewById(R.id.btn_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(file.exists());
        assertNull(store().getDownloadPath("s17"));
        // The deleted song also leaves the Songs list: nine rows remain, and The Last Ferry moves
        // up to first.
        assertEquals(9, songs.getAdapter().getItemCount());
        assertEquals("The Last Ferry", rows(songs).get(0));
        songs.getChildAt(0).performClick();
        // The queue is rebuilt from the shorter list, so the first row now plays s05.
        assertEquals("s05", AppConfig.songs.get(AppConfig.songIndex).getId());
    }

    @Test
    public void myPlaylistsListTheStoredPlaylistsAndOpenTheirSongs() {
        Gson gson = new Gson();
        // Rows go in as raw SQL. Each row holds one song as Gson JSON together with the playlist's
        // name and category.
        String insert = "INSERT INTO playlist (name, category, song) VALUES (?, ?, ?)";
        store().getWritableDatabase().execSQL(insert, new Object[]{"Road trip", "Travel", gson.toJson(song("s05", "The Last Ferry", "Rithy Heng"))});
        store().getWritableDatabase().execSQL(insert, new Object[]{"Evening", "Calm", gson.toJson(song("s06", "Jasmine Evening", "Sokha Chan"))});
        store().getWritableDatabase().execSQL(insert, new Object[]{"Road trip", "Travel", gson.toJson(song("s17", "Night Bus Home", "Bopha Meas"))});
        MainActivity main = openScreen(5);
        ListView playlists = main.findViewById(R.id.lv_playlist);
        // Three rows under two names give two playlists, with Road trip first.
        assertEquals(2, playlists.getAdapter().getCount());
        assertEquals("Road trip", ((TagGroup) playlists.getAdapter().getItem(0)).getName());

        playlists.performItemClick(null, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        SongByMyPlaylistActivity playlist = Robolectric.buildActivity(SongByMyPlaylistActivity.class, opened).setup().get();
        RecyclerView list = playlist.findViewById(R.id.recycler_view);
        waitFor(() -> rows(list).size() == 2);
        assertEquals(List.of("The Last Ferry", "Night Bus Home"), rows(list));
        // The screen's title is the playlist's category, not its name.
        assertEquals("Travel", playlist.getSupportActionBar().getTitle());

        search(playlist.findViewById(R.id.toolbar_detail), "ferry", false);
        waitFor(() -> rows(list).equals(List.of("The Last Ferry")));
    }
}
