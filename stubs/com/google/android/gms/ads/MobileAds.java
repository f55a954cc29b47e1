/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an ad service that
 * can't be had or rebuilt here. No ad network: initialize completes at once with no adapters,
 * every load hands its callback an ad, and showing one reports it shown and then dismissed;
 * nothing is drawn. Only the members the app calls, under their real names.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The context is ignored and the listener runs before initialize returns; the real SDK
        // reports completion later.
        listener.onInitializationComplete(Collections::emptyMap);
    }
}
