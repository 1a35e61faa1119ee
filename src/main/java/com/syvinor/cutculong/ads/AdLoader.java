/*
 * Wraps two ad steps: a connectivity check through ConnectionHelper, and an Audience Network
 * interstitial that shows itself as soon as it loads. The listener is the only way back to the
 * caller: the callback hears from onInterstitialDismissed or from onError, and each destroys the
 * ad first.
 */
package com.syvinor.cutculong.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.syvinor.cutculong.network.ConnectionHelper;

public class AdLoader {

    public static boolean isNetworkAvailable(Context context) {
        // Initialising here means callers need not call ConnectionHelper.init themselves.
        ConnectionHelper.init(context);
        return ConnectionHelper.isConnected();
    }

    /**
     * Loads an Audience Network interstitial and shows it once loaded. The callback hears onResult
     * when it is dismissed, or onError with the SDK's message; the extra is "Id: " + id.
     */
    public static void loadInterstitial(Context context, final String id, final AdCallbacks.Callback callback) {
        // Final so that the anonymous listener can show and destroy the same ad it listens to.
        final InterstitialAd interstitialAd = new InterstitialAd(context, id);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Shown as soon as it loads, so the caller needs no further call.
                interstitialAd.show();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.destroy();
                callback.onResult(StatusMessages.adDismissed, "Id: " + id);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialAd.destroy();
                callback.onError(adError.getErrorMessage(), "Id: " + id);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // The listener is attached before loadAd, so no load event can come before it.
        interstitialAd.loadAd();
    }
}
