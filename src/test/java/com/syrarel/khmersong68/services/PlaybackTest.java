package com.syrarel.khmersong68.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.syrarel.khmersong68.MainActivity;
import com.syrarel.khmersong68.R;
import com.syrarel.khmersong68.ScreenTest;

import app.ads.AppConfig;
import app.ads.BusProvider;
import app.model.Album;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

public class PlaybackTest extends ScreenTest {

    /**
     * Takes and removes the oldest start intent Robolectric recorded for the application. It gives
     * null when nothing was started since the last call.
     */
    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Calls create() and then one start command with flags 0 and start id 1, as a first start
     * would. Later commands in these tests count up from 2. It returns only once the player
     * reports playing.
     */
    private static ServiceController<PlayerService> startPlayer(Intent intent) {
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        waitFor(() -> player.get().player.isPlaying());
        return player;
    }

    private void assertPlaying(PlayerService service, String id) {
        waitFor(() -> service.player.isPlaying());
        assertEquals(DataSource.toDataSource(server.url() + "/files/" + id + ".wav"), shadowOf(service.player).getDataSource());
    }

    @Test
    public void playFromAListPlaysTheTappedSongTogglesAndShowsItInRecent() {
        MainActivity main = openScreen(2);
        RecyclerView songs = main.findViewById(R.id.recycler_view);
        waitFor(() -> songs.getChildCount() > 2);
        // A tap only queues a start intent, so the test starts the service with it. Here child 2
        // plays s22 and child 0 plays s17.
        songs.getChildAt(2).performClick();
        ServiceController<PlayerService> controller = startPlayer(nextService());
        PlayerService service = controller.get();
        // The service is reachable as the single instance while it exists; after destroy, the same
        // call gives null, as the end of the test checks.
        assertSame(service, PlayerService.getInstance());
        assertPlaying(service, "s22");

        songs.getChildAt(0).performClick();
        service.onStartCommand(nextService(), 0, 2);
        assertPlaying(service, "s17");
        // The toggle action pauses a playing player and resumes a paused one, so two sends bring
        // it back to playing.
        Intent toggle = new Intent(main, PlayerService.class).setAction("action.ACTION_TOGGLE");
        service.onStartCommand(toggle, 0, 3);
        assertFalse(service.player.isPlaying());
        service.onStartCommand(toggle, 0, 4);
        assertTrue(service.player.isPlaying());

        // The play order is now s22, s17, s22, so Recent lists each song once with the newest
        // first. That gives s22 as Village Lantern, then s17 as Night Bus Home.
        songs.getChildAt(2).performClick();
        service.onStartCommand(nextService(), 0, 5);
        // pageSize is a string. At 2 both recent entries still show. It is set back to 100 below
        // because AppConfig is static and other tests read it.
        AppConfig.pageSize = "2";
        openScreen(main, 4);
        RecyclerView recent = main.findViewById(R.id.rv_recent);
        waitFor(() -> recent.getChildCount() > 0);
        assertEquals(List.of("Village Lantern", "Night Bus Home"), rows(recent));
        recent.getChildAt(1).performClick();
        // Playing s17 from Recent moves it ahead of s22 when the screen is opened again, hence the
        // reversed order awaited below.
        service.onStartCommand(nextService(), 0, 6);
        assertPlaying(service, "s17");
        openScreen(main, 4);
        RecyclerView reloaded = main.findViewById(R.id.rv_recent);
        // This waits for the new order itself rather than for children to exist.
        waitFor(() -> rows(reloaded).equals(List.of("Night Bus Home", "Village Lantern")));
        AppConfig.pageSize = "100";
        // No start command follows this tap, so only the queue is checked: the tapped s17 sits at
        // AppConfig.songIndex.
        reloaded.getChildAt(0).performClick();
        assertEquals("s17", AppConfig.songs.get(AppConfig.songIndex).getId());
        controller.destroy();
        assertNull(PlayerService.getInstance());
    }

    @Test
    public void theHeadsetButtonTogglesPlaybackOnlyWhileTheServiceRuns() {
        Application app = RuntimeEnvironment.getApplication();
        // A headset hook key-down wrapped as a media button broadcast. The same intent is sent
        // before and after the service starts.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // With no PlayerService running, the press must start nothing, so no intent is recorded.
        app.sendOrderedBroadcast(press, null);
        waitFor(() -> true);
        assertNull(nextService());

        // ACTION_PLAY needs a song at index 0 to have something to play.
        AppConfig.songs.add(song("s01", "Moonlight Over the River", "Dara Kim"));
        AppConfig.songIndex = 0;
        ServiceController<PlayerService> controller = startPlayer(new Intent(app, PlayerService.class).setAction("action.ACTION_PLAY"));
        app.sendOrderedBroadcast(press, null);
        waitFor(() -> true);
        // With the service running, the press leaves a start intent. Delivered as the second
        // command, it pauses the player.
        controller.get().onStartCommand(nextService(), 0, 2);
        assertFalse(controller.get().player.isPlaying());
        controller.destroy();
    }

    @Test
    public void anOpenedPushPlaysItsSongAndOneWithoutDataChangesNothing() throws Exception {
        AppConfig.songs.add(song("s01", "Moonlight Over the River", "Dara Kim"));
        // A push whose additional data is null starts nothing and leaves the queue as it was.
        OneSignal.openNotification(new OSNotification("Hello", null, null));
        assertNull(nextService());
        assertEquals("s01", AppConfig.songs.get(0).getId());

        // The push data is the song itself, turned into JSON by Gson. Opening the push replaces
        // the queue with that one song at index 0 and starts the player on it.
        JSONObject data = new JSONObject(new Gson().toJson(song("s12", "Sea of Lotus", "Sokha Chan")));
        OneSignal.openNotification(new OSNotification("New song", data, null));
        assertEquals(1, AppConfig.songs.size());
        assertEquals(0, AppConfig.songIndex);
        ServiceController<PlayerService> controller = startPlayer(nextService());
        assertPlaying(controller.get(), "s12");
        controller.destroy();
    }

    @Test
    public void aReceivedPushIsColouredByTheExtensionAndShownByTheForegroundHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // receiveNotification passes the push through the manifest's extension and the foreground
        // handler, then posts whatever was completed. The stub's display sets only an icon and
        // text, so the primary colour can only come from an extender attached along that path.
        OneSignal.receiveNotification(new OSNotification("New album", new JSONObject().put("album", "a01"),
                List.of(new OSNotification.ActionButton("open", "Open"))));
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getColor(R.color.colorPrimary), shown.get(0).color);
    }

    @Test
    public void aListRefreshesOnceOnTheStickyAlbumAndRemovesIt() {
        MainActivity main = openScreen(2);
        RecyclerView songs = main.findViewById(R.id.recycler_view);
        waitFor(() -> songs.getChildCount() > 0);
        // A one-element array lets the anonymous observer count into a value the test reads
        // afterwards.
        int[] refreshes = {0};
        songs.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // The count is asserted right after postSticky with no wait, so the list's subscriber must
        // run on the posting thread during the post.
        BusProvider.getBus().postSticky(new Album("a01", "Golden Rice Fields", null));
        assertEquals(1, refreshes[0]);
        // The subscriber takes the sticky event off the bus, so it is not delivered again to later
        // registrations.
        assertNull(BusProvider.getBus().getStickyEvent(Album.class));
    }
}
