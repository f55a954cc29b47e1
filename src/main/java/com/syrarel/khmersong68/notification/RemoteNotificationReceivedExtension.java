/*
 * Intercepts each OneSignal remote notification before it is displayed, using the context
 * OneSignal passes in. It logs the event, the additional data and, at verbose level, each action
 * button. It then completes the event with a mutable copy that carries a NotificationColorizer, so
 * the shown notification takes the app's primary colour.
 */
package com.syrarel.khmersong68.notification;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class RemoteNotificationReceivedExtension implements
        OneSignal.OSRemoteNotificationReceivedHandler {
    private static final String TAG = RemoteNotificationReceivedExtension.class.getSimpleName();

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        Log.i(TAG, "remoteNotificationReceived fired! with OSNotificationReceived: " + notificationReceivedEvent.toString());
        OSNotification notification = notificationReceivedEvent.getNotification();

        JSONObject data = notification.getAdditionalData();
        Log.i(TAG,"data form remoteNotificationReceived: " + data);

        // The null check skips the loop when the notification has no action buttons.
        if (notification.getActionButtons() != null) {
            for (OSNotification.ActionButton button : notification.getActionButtons()) {
                OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "ActionButton: " + button.toString());
            }
        }

        // The colorizer is set on the object returned by mutableCopy(), and that same object, not
        // the original, is passed to complete().
        OSMutableNotification mutableNotification = notification.mutableCopy();
        // The callback's context is handed to the colorizer, which uses it to read the colour
        // resource when the notification is built.
        mutableNotification.setExtender(new NotificationColorizer(context));
        notificationReceivedEvent.complete(mutableNotification);
    }
}
