/*
 * Stand-in for the OneSignal push SDK (com.onesignal:OneSignal 4): its push service and the
 * Firebase libraries it needs can't be had here. Only the members the app calls, under their real
 * names, plus the plain way a push reaches the app: receiveNotification (a push arrives) and
 * openNotification (the user opens one), the two calls the push service would make.
 */
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public final class OneSignal {

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent event);
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event);
    }

    static final String EXTENSION_META_DATA = "com.onesignal.NotificationServiceExtension";
    private static final String CHANNEL_ID = "onesignal";

    private static Context appContext;
    private static OSRemoteNotificationReceivedHandler extension;
    private static OSNotificationOpenedHandler openedHandler;
    private static OSNotificationWillShowInForegroundHandler foregroundHandler;
    private static int shown;

    private OneSignal() {
    }

    /** Reads the manifest's notification service extension and creates it, as the SDK does. */
    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
        try {
            Bundle metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData == null ? null : metaData.getString(EXTENSION_META_DATA);
            extension = name == null ? null
                    : (OSRemoteNotificationReceivedHandler) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("cannot create " + EXTENSION_META_DATA, e);
        }
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }

    public static void onesignalLog(LOG_LEVEL level, String message) {
        Log.println(level == LOG_LEVEL.VERBOSE ? Log.VERBOSE : Log.INFO, "OneSignal", message);
    }

    /**
     * A push arrives: the service extension may change or drop it, then the foreground handler
     * decides whether it shows; what is left is posted to the status bar.
     */
    public static void receiveNotification(OSNotification notification) {
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(notification);
        if (extension != null) {
            extension.remoteNotificationReceived(appContext, event);
            if (event.completed == null) {
                return;
            }
            event = new OSNotificationReceivedEvent(event.completed);
        }
        // Here the foreground handler runs for every push; the real SDK calls it only while the
        // app is in focus.
        if (foregroundHandler != null) {
            foregroundHandler.notificationWillShowInForeground(event);
        } else {
            event.complete(notification);
        }
        if (event.completed != null) {
            display(event.completed);
        }
    }

    /** The user opened a push. */
    public static void openNotification(OSNotification notification) {
        // Only the handler is called; the real SDK by default also opens the app's launcher
        // activity.
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
        }
    }

    private static void display(OSNotification notification) {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentText(notification.getBody());
        if (notification.extender != null) {
            builder = notification.extender.extend(builder);
        }
        manager.notify(++shown, builder.build());
    }
}
