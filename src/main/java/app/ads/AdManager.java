/*
 * Decides when to show a full-screen interstitial ad and loads one when needed. showAd counts its
 * calls in the shared AppConfig.adCounter. On an eligible call it shows the stored ad, or, if none
 * is held, starts MobileAds initialization followed by an interstitial load whose result
 * AdLoadCallback writes back into interstitialAd. Because the load finishes later, the ad it
 * fetches is never shown in the call that started it; it waits for the next eligible call.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.syrarel.khmersong68.R;

import java.util.Map;

public class AdManager {

   final Activity activity;

   /**
    * Null until AdLoadCallback stores a loaded ad, and null again after a show, a dismissal or a
    * failure.
    */
   InterstitialAd interstitialAd;

   public AdManager(Activity activity) {
      this.activity = activity;
   }

   private void loadAd() {
      try {
         MobileAds.initialize(activity, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
               AdapterStatus status = statusMap.get(adapterClass);
               Log.i("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d",
                       adapterClass, status.getDescription(),
                       status.getLatency()));
            }

            // Load an ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            // The callback receives this manager, so the loaded ad lands in this instance's
            // interstitialAd field.
            InterstitialAd.load(activity, activity.getString(R.string.admob_interstitial), adRequest, new AdLoadCallback(this));

         });

      } catch (Exception e) {
         Log.i("AdUtils", "error " + e.getMessage());
      }
   }

   public void showAd() {
      // Show (or load) only on every adFrequency-th call or when the counter is 4
      if (AppConfig.adCounter % AppConfig.adFrequency == 0 || AppConfig.adCounter == 4) {
         if (interstitialAd!= null) {
            interstitialAd.show(activity);
            interstitialAd= null;
         }else {
            loadAd();
         }
         
      }
      // Every call advances the counter, whether or not it showed or loaded an ad.
      AppConfig.adCounter= AppConfig.adCounter + 1;

   }

}
