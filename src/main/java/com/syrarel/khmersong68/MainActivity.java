/*
 * Wires a drawer toggle to the inherited drawer and toolbar, and fills the drawer list with the
 * labels from resources. Each tap goes through showScreen, which closes the drawer, swaps the
 * fragment in content_frame and sets the toolbar title to the tapped label. Entry 6 starts
 * SuggestionActivity instead of swapping the fragment.
 */
package com.syrarel.khmersong68;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;

import app.ui.AlbumProductionFragment;
import app.ui.AlbumsFragment;
import app.ui.FavoriteSongsFragment;
import app.ui.MyPlaylistFragment;
import app.ui.RecentSongsFragment;
import app.ui.SongByFragment;

/**
 * The launcher: its drawer lists the app's screens (R.array.drawer_items, in the order of
 * showScreen) and opens each; Albums shows first.
 */
public class MainActivity extends BaseActivity {

    /**
     * Read once in onCreate. showScreen indexes it by the tapped position, both for the title and
     * for the name passed to the Songs screen, so its order must match the switch.
     */
    private String[] screens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, mainToolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current closed state.
        toggle.syncState();
        screens = getResources().getStringArray(R.array.drawer_items);
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, screens));
        drawerList.setOnItemClickListener((parent, view, position, id) -> showScreen(position));
        // On recreation the fragment manager restores the screen that was open, so Albums is added
        // only on a fresh start. Adding it again would replace the restored screen.
        if (savedInstanceState == null) {
            showScreen(0);
        }
    }

    /**
     * Position 0 and any position not listed below fall to Albums. Position 6 starts
     * SuggestionActivity and returns before the swap, so the content and the title stay as they
     * were.
     */
    private void showScreen(int position) {
        drawerLayout.closeDrawers();
        Fragment screen;
        switch (position) {
            case 1:
                screen = new AlbumProductionFragment();
                break;
            case 2:
                // the songs most viewed first
                screen = SongByFragment.newInstance(screens[position], "view", "sort");
                break;
            case 3:
                screen = new FavoriteSongsFragment();
                break;
            case 4:
                screen = new RecentSongsFragment();
                break;
            case 5:
                screen = new MyPlaylistFragment();
                break;
            case 6:
                startActivity(new Intent(this, SuggestionActivity.class));
                return;
            default:
                screen = new AlbumsFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commit();
        getSupportActionBar().setTitle(screens[position]);
    }
}
