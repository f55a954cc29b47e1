/* Stand-in for the OneSignal SDK's OSNotificationReceivedEvent (see OneSignal.java). */
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    OSNotification completed;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    /** The notification to go on with; null drops the push. */
    public void complete(OSNotification notification) {
        completed = notification;
    }
}
