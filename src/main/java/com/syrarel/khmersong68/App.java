/*
 * Runs once per process before any screen opens. It first opens the local library store with the
 * application context, then initialises OneSignal. It then registers one handler for notifications
 * the user opens and another for notifications that arrive while the app is in the foreground.
 */
package com.syrarel.khmersong68;

import android.app.Application;

import com.onesignal.OneSignal;
import com.syrarel.khmersong68.notification.ForegroundNotificationHandler;
import com.syrarel.khmersong68.notification.NotificationOpenedHandler;

import app.ads.FavoriteStore;

/**
 * Hands the push handlers to OneSignal; the service extension it finds in the manifest. Opens the
 * local library first, so a screen's task that reads it after the screen let go of its context
 * finds it.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FavoriteStore.getInstance(this);
        OneSignal.initWithContext(this);
        OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler(this));
        OneSignal.setNotificationWillShowInForegroundHandler(new ForegroundNotificationHandler());
    }
}
