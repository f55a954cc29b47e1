package com.syrarel.khmersong68.notification;

import android.content.Context;
import android.util.Log;

import com.onesignal.c1;
import com.onesignal.d1;
import com.onesignal.l1;
import com.onesignal.n2;

import org.json.JSONObject;

public class RemoteNotificationReceivedExtension implements
        n2.g0 {
    private static final String TAG = RemoteNotificationReceivedExtension.class.getSimpleName();

    @Override
    public void remoteNotificationReceived(Context context, l1 notificationReceivedEvent) {
        Log.i(TAG, "remoteNotificationReceived fired! with OSNotificationReceived: " + notificationReceivedEvent.toString());
        d1 notification = notificationReceivedEvent.c();

        JSONObject data = notification.c();
        Log.i(TAG,"data form remoteNotificationReceived: " + data);

        // The button list can be null, so it is checked before iterating; the buttons are only
        // logged.
        if (notification.b() != null) {
            for (d1.a button : notification.b()) {
                n2.Z0(n2.z.VERBOSE, "ActionButton: " + button.toString());
            }
        }

        // The colorizer is set on the object returned by m(), and that same object, not the
        // original, is passed to b().
        c1 mutableNotification = notification.m();
        mutableNotification.O(new NotificationColorizer(context));
        notificationReceivedEvent.b(mutableNotification);
    }
}
