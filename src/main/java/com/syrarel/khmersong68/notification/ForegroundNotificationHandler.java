package com.syrarel.khmersong68.notification;

import android.util.Log;

import com.onesignal.d1;
import com.onesignal.l1;
import com.onesignal.n2;

import org.json.JSONObject;

public class ForegroundNotificationHandler implements n2.e0 {
    private static final String TAG = "c";

    @Override
    public void a(l1 notificationReceivedEvent) {
        Log.i(TAG, "NotificationWillShowInForegroundHandler fired! with notification event: " + notificationReceivedEvent.toString());
        d1 notification = notificationReceivedEvent.c();

        JSONObject data = notification.c();
        Log.i(TAG,"data form notification: " + data);

        // The same notification the event supplied is passed back unchanged, with no colorizer,
        // unlike in the remote received extension.
        notificationReceivedEvent.b(notification);
    }
}
