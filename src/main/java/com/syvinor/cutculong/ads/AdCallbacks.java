/*
 * Only holds the Callback interface that AdLoader.loadInterstitial reports through.
 */
package com.syvinor.cutculong.ads;

public class AdCallbacks {
    /**
     * Hears how an ad load ended: msg is the SDK's message or a status, extra names the id.
     */
    public interface Callback {
        void onError(String msg, String extra);

        void onResult(String msg, String extra);
    }
}
