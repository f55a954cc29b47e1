/* Stand-in for the OneSignal SDK's OSNotificationOpenedResult (see OneSignal.java). */
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;

    /**
     * Carries only the notification; the real result also has getAction for the tapped button.
     */
    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
