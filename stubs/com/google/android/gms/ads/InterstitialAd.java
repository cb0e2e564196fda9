/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which is not served here. loadAd()
 * succeeds at once; show() opens a loaded ad and closes it at once, through its listener, and the
 * ad is used up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // The SDK calls onAdClosed only after the user dismisses the ad.
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
