/* Stand-in for the OneSignal SDK's OSMutableNotification (see OneSignal.java). */
package com.onesignal;

import androidx.core.app.NotificationCompat;

public class OSMutableNotification extends OSNotification {

    OSMutableNotification(OSNotification notification) {
        super(notification.getBody(), notification.getAdditionalData(), notification.getActionButtons());
        extender = notification.extender;
    }

    public void setExtender(NotificationCompat.Extender extender) {
        this.extender = extender;
    }
}
