/*
 * Builds the frame that the app's activities share. onCreate inflates activity_base and keeps the
 * sliding panel, drawer and toolbar in package fields, so a subclass that calls super.onCreate
 * first can wire the drawer and fill content_frame.
 */
package com.syrarel.khmersong68;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The frame of the app's screens: the main toolbar as the action bar, the drawer, and the sliding
 * panel around R.id.content_frame, which each screen fills.
 */
public class BaseActivity extends AppCompatActivity {

    SlidingUpPanelLayout slidingPanel;
    /**
     * The dialog a screen has open, if any; back dismisses it.
     */
    Dialog activeDialog;
    DrawerLayout drawerLayout;
    Toolbar mainToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        slidingPanel = findViewById(R.id.sliding_layout);
        drawerLayout = findViewById(R.id.drawer_layout);
        mainToolbar = findViewById(R.id.main_toolbar);
        // After this, a subclass that calls getSupportActionBar gets the main toolbar, so the
        // titles it sets appear there.
        setSupportActionBar(mainToolbar);
    }
}
