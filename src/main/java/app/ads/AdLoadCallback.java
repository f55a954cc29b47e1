/*
 * Receives the result of an interstitial load started by AdManager.loadAd and writes it into that
 * manager's interstitialAd field, which is the state the two classes share. A loaded ad is stored
 * and given a full-screen callback. A failed load, a dismissal or a failed show sets the field
 * back to null, so the next eligible AdManager.showAd call finds no ad and starts a new load.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdLoadCallback extends InterstitialAdLoadCallback {
    /**
     * The manager whose interstitialAd field this callback overwrites.
     */
    final AdManager owner;

    AdLoadCallback(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        owner.interstitialAd = null;
        Log.i("AdUtils",loadAdError.getMessage());
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        owner.interstitialAd = interstitialAd;
        // The callback is attached before any show, so both a dismissal and a show failure clear
        // the stored ad.
        owner.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                owner.interstitialAd = null;
                Log.d("TAG", "The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                owner.interstitialAd = null;
                Log.d("TAG", "The ad failed to show.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Log.d("TAG", "The ad was shown.");
            }
        });
    }
}
