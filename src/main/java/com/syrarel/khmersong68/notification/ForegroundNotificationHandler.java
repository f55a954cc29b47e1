/*
 * Handles a OneSignal notification that arrives while the app is in the foreground. It logs the
 * event and its additional data, then passes the unchanged notification to complete() so it is
 * displayed as received.
 */
package com.syrarel.khmersong68.notification;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class ForegroundNotificationHandler implements OneSignal.OSNotificationWillShowInForegroundHandler {
    private static final String TAG = ForegroundNotificationHandler.class.getSimpleName();

    @Override
    public void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent) {
        Log.i(TAG, "NotificationWillShowInForegroundHandler fired! with notification event: " + notificationReceivedEvent.toString());
        OSNotification notification = notificationReceivedEvent.getNotification();

        // The data is only logged here, so a null value just prints as null.
        JSONObject data = notification.getAdditionalData();
        Log.i(TAG,"data form notification: " + data);

        notificationReceivedEvent.complete(notification);
    }
}
