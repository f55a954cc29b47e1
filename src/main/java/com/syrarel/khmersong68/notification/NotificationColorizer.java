/*
 * Notification extender that tints a notification with the app's primary colour, read from
 * resources through the stored context each time extend() runs.
 */
package com.syrarel.khmersong68.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.syrarel.khmersong68.R;

public final class NotificationColorizer implements NotificationCompat.Extender {

    public final Context context;

    public NotificationColorizer(Context context) {
        this.context = context;
    }

    @Override
    public final NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        return builder;
    }
}
