package com.syrarel.khmersong68.notification;

import android.content.Context;

import androidx.core.app.j_2;

import com.syrarel.khmersong68.R;

public final class NotificationColorizer implements j_2.f_2 {

    public final Context context;

    public NotificationColorizer(Context context) {
        this.context = context;
    }

    @Override
    public final j_2.e a(j_2.e builder) {
        // The builder it was given is returned, after being passed the app's colorPrimary value.
        builder.m(context.getResources().getColor(R.color.colorPrimary));
        return builder;
    }
}
