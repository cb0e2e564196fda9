/*
 * Stand-in for the Google Mobile Ads SDK's AdListener, which is not served here. The stand-in ads
 * call these as their real counterparts would; every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
