package com.syrarel.khmersong68;

import android.app.Application;

import com.onesignal.OneSignal;
import com.syrarel.khmersong68.notification.ForegroundNotificationHandler;
import com.syrarel.khmersong68.notification.NotificationOpenedHandler;

/**
 * Hands the push handlers to OneSignal; the service extension it finds in the manifest.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.initWithContext(this);
        OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler(this));
        OneSignal.setNotificationWillShowInForegroundHandler(new ForegroundNotificationHandler());
    }
}
