/*
 * Checks MainActivity's drawer. Launch shows Albums, and entries 0 to 5 each put their fragment
 * class into content_frame with the entry's label as the title. Entry 6 starts SuggestionActivity
 * instead. Two more tests leave screens while page loads or searches are still pending. They
 * expect the late answers to change nothing and no thread to crash.
 */
package com.syrarel.khmersong68;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AlbumProductionFragment;
import app.ui.AlbumsFragment;
import app.ui.FavoriteSongsFragment;
import app.ui.MyPlaylistFragment;
import app.ui.RecentSongsFragment;
import app.ui.SongByFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MainActivityTest extends ScreenTest {

    @Test
    public void launchShowsTheAlbumsAndTheDrawerOpensEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView albums = main.findViewById(R.id.rv_albums);
        waitFor(() -> albums.getChildCount() > 0);
        // Albums appear without any drawer click, because onCreate shows entry 0 on a fresh start.
        assertEquals(List.of("Golden Rice Fields", "Monsoon Nights"), rows(albums).subList(0, 2));

        ListView drawer = main.findViewById(R.id.drawer_list);
        List<Class<?>> screens = List.of(AlbumsFragment.class, AlbumProductionFragment.class, SongByFragment.class,
                FavoriteSongsFragment.class, RecentSongsFragment.class, MyPlaylistFragment.class);
        for (int entry = 0; entry < screens.size(); entry++) {
            drawer.performItemClick(null, entry, entry);
            waitFor(() -> true);
            assertEquals(screens.get(entry), main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            // The title is the drawer's own label at that position.
            assertEquals(drawer.getAdapter().getItem(entry), main.getSupportActionBar().getTitle());
        }
        // Entry 6 replaces no fragment, so only the started intent is checked.
        drawer.performItemClick(null, 6, 6);
        assertEquals(SuggestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Productions and Songs are left before their pages answer (the server is down): the answers change nothing. */
    @Test
    public void pagesThatAnswerAfterTheirScreenWasLeftAreDropped() throws Exception {
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the server down, Albums' failed load has filled its empty message before any
        // switch.
        waitFor(() -> main.findViewById(R.id.tv_empty_msg) != null);
        ListView drawer = main.findViewById(R.id.drawer_list);
        for (int entry = 1; entry <= 3; entry++) {
            drawer.performItemClick(null, entry, entry);
            // Runs each replace at once, so every screen is left before its load can answer.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Favourites' own task runs after both pages, on the same serial executor.
        waitFor(() -> main.findViewById(R.id.tv_empty_msg) != null);
        // Only Favourites, opened last, may sit in content_frame. A late page from Productions or
        // Songs must not replace or alter it.
        assertEquals(FavoriteSongsFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }

    /** Albums, Productions and Songs are each left within a second of a typed search; ScreenTest fails on a crash. */
    @Test
    public void aSearchStillWaitingWhenItsScreenIsLeftIsDropped() {
        MainActivity main = openScreen(0);
        for (int entry = 1; entry <= 3; entry++) {
            // Typed but not submitted, so the screen's search is still waiting when the next entry
            // replaces the screen.
            search(main.mainToolbar, "ri", false);
            openScreen(main, entry);
        }
        long searched = System.currentTimeMillis() + 1500;
        // Runs the looper past the searches' due time. A crash on the main looper fails here;
        // ScreenTest's handler collects one on any other thread.
        waitFor(() -> System.currentTimeMillis() > searched);
    }
}
