/*
 * Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd, which is not served here: a blank
 * native ad with no headline, body or call to action (a subclass may give them). performClick()
 * reports a click to the listener of the AdLoader that made it.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {

    private final AdListener listener;

    public UnifiedNativeAd(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always null here; the SDK returns the loaded ad's headline text.
     */
    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public void performClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
