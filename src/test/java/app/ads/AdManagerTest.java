/*
 * Checks how AdManager.showAd paces interstitials over 2 × AppConfig.adFrequency + 1 calls inside
 * a Robolectric activity. It records the call numbers at which an ad object first appears and
 * those at which a "The ad was shown." log line is written.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void actsAtMultiplesOfTheFrequencyAndAtFourShowingTheAdLoadedBefore() {
        AdManager ads = new AdManager(Robolectric.buildActivity(Activity.class).setup().get());
        // adCounter is static, so it is reset here to make the counts start from zero whatever
        // earlier tests did.
        AppConfig.adCounter = 0;
        List<Integer> loads = new ArrayList<>();
        List<Integer> shows = new ArrayList<>();
        for (int count = 0; count <= 2 * AppConfig.adFrequency; count++) {
            boolean hadAd = ads.interstitialAd != null;
            int shown = ShadowLog.getLogsForTag("TAG").size();
            ads.showAd();
            if (!hadAd && ads.interstitialAd != null) {
                loads.add(count);
            }
            // Only log lines added during this call count, because the lines present before it are
            // skipped.
            if (ShadowLog.getLogsForTag("TAG").stream().skip(shown).anyMatch(log -> log.msg.equals("The ad was shown."))) {
                shows.add(count);
            }
        }
        assertEquals(List.of(0, AppConfig.adFrequency), loads);
        assertEquals(List.of(4, 2 * AppConfig.adFrequency), shows);
        // The counter ends one higher per call, so showAd increments it on every call.
        assertEquals(2 * AppConfig.adFrequency + 1, AppConfig.adCounter);
    }
}
