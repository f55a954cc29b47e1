/*
 * Runs the app once against the local music API server and prints what it shows. The server has to
 * be up and AppConfig.baseUrl set before MainActivity is built, so the activity's first requests
 * go to it. The album rows are printed only after the list has a child.
 */
package com.syrarel.khmersong68;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppConfig;
import musicapi.MusicApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * The start (./app.sh start): the music API stand-in on 127.0.0.1, AppConfig.baseUrl pointed at
 * it, and MainActivity in Robolectric, the app's host; prints the first screen's rows and the
 * drawer's entries. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free loopback port, and url() reads that port back. 10 is
        // the page size, so the first page holds at most ten albums.
        MusicApiServer server = new MusicApiServer(0, Paths.get(MusicApiServer.CATALOG), 10);
        AppConfig.baseUrl = server.url();
        System.out.println("music API stand-in at " + server.url());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView albums = main.findViewById(R.id.rv_albums);
        // The albums come from a request to the server, so the list is empty at first. Rows are
        // read only once it has laid out a child.
        ScreenTest.waitFor(() -> albums.getChildCount() > 0);
        System.out.println(main.getSupportActionBar().getTitle() + " (" + albums.getAdapter().getItemCount() + " loaded):");
        for (String row : ScreenTest.rows(albums)) {
            System.out.println("  " + row);
        }
        System.out.println("Drawer:");
        // The drawer is a ListView, so its entries are printed from the adapter's items rather
        // than from laid-out child views.
        ListAdapter drawer = ((ListView) main.findViewById(R.id.drawer_list)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("  " + drawer.getItem(i));
        }
        server.stop();
    }
}
