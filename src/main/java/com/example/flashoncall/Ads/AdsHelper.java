/*
 * Wraps the Google Mobile Ads and Unity Ads calls behind one process-wide object that activities
 * reach through getInstance(). The constructor has to run before getInstance() returns anything:
 * it records itself, wires the interstitial's open and close callbacks and starts the first load.
 * The single listener field is read when each SDK callback fires, not when the ad was requested,
 * so a load started by one activity reports to whichever listener is current when it finishes. The
 * name passed to showAd reaches the open and close callbacks through shownAdName. loadUnityAds has
 * to come before showUnityAd, which shows on the activity stored then.
 */
package com.example.flashoncall.Ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.unity3d.ads.UnityAds;

/**
 * Loads and shows the app's ads: banners, native ads, one interstitial (also used as the start ad)
 * and Unity ads. Every callback goes to the listener set last, the activity in front. No ad is
 * shown while isInApp is false.
 */
public class AdsHelper {

    /**
     * Set by the activities: true between their onResume and onPause.
     */
    public static boolean isInApp = false;

    /**
     * The name showStartAd passes, so a listener can tell the start ad's events from other uses of
     * the same interstitial.
     */
    private static final String START_AD = "start";

    /**
     * Static so activities need no reference to the helper; each constructor call replaces it and
     * exit() clears it.
     */
    private static AdsHelper instance;

    private Context context;
    private AdEventsListener listener;
    private InterstitialAd interstitialAd;
    /**
     * Written by showAd just before show() and read back in onAdOpened and onAdClosed; nothing
     * resets it after a close.
     */
    private String shownAdName;
    /**
     * Null until loadUnityAds runs and again after exit(); showUnityAd passes it to UnityAds.show.
     */
    private Activity unityActivity;

    /**
     * Makes the instance that getInstance() returns and starts loading the interstitial. Every
     * caller passes false for the flag, which changes nothing here.
     */
    public AdsHelper(Context context, boolean flag) {
        this.context = context;
        instance = this;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.isInterstitialShowed(shownAdName);
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.isInterstitialClosed(shownAdName);
                }
                // A shown interstitial is loaded again as soon as it closes, so isLoaded() can
                // turn true again for the next showAd; until that load completes, showAd returns
                // false.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // The first request; showAd and showStartAd return false until it has loaded.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static AdsHelper getInstance() {
        return instance;
    }

    public void setAdListener(AdEventsListener listener) {
        this.listener = listener;
    }

    /**
     * A new banner, already loading. Its load, failure and clicks reach the listener.
     */
    public AdView getBanner(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.isBannerLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.isBannerFailedToLoad();
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.isBannerClicked();
                }
            }
        });
        // Loading starts before the caller places the view, so the load and failure callbacks can
        // fire at any point after this returns.
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Loads one native ad and hands it to isNativeLoaded, or null when the load fails.
     */
    public void getNativeAd() {
        // A new loader is built on every call, so each call asks for one more native ad and each
        // success produces a separate isNativeLoaded call.
        AdLoader adLoader = new AdLoader.Builder(context)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        if (listener != null) {
                            listener.isNativeLoaded(ad);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (listener != null) {
                            // A failure uses the same callback with null, so isNativeLoaded
                            // implementations must handle a null ad.
                            listener.isNativeLoaded(null);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) {
                            listener.isNativeClicked();
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded interstitial under this name and returns true, or returns false when the
     * app is not in front or none is loaded. Its closing is reported as isInterstitialClosed(name).
     */
    public boolean showAd(String name) {
        // Either gate returns false without changing shownAdName, so no callback reports this
        // name.
        if (!isInApp || !interstitialAd.isLoaded()) {
            return false;
        }
        // Set before show() so that onAdOpened, which the show can trigger, already sees this
        // name.
        shownAdName = name;
        interstitialAd.show();
        return true;
    }

    public boolean showStartAd() {
        return showAd(START_AD);
    }

    public void loadUnityAds(Activity activity) {
        unityActivity = activity;
        // Only initialises the SDK; whether an ad is ready is checked later through
        // UnityAds.isReady().
        UnityAds.initialize(activity);
    }

    /**
     * Shows a Unity ad and returns true when one is ready, else returns false.
     */
    public boolean showUnityAd() {
        // The same isInApp gate as the interstitial, with readiness taken from the Unity SDK
        // instead of a load callback.
        if (!isInApp || !UnityAds.isReady()) {
            return false;
        }
        UnityAds.show(unityActivity);
        return true;
    }

    /**
     * Lets the instance go; getInstance() returns null until a new AdsHelper is made.
     */
    public void exit() {
        // Each callback checks the listener for null, so loads that are still pending after this
        // are dropped silently.
        listener = null;
        unityActivity = null;
        instance = null;
    }

    /**
     * Every event goes through one listener; isInterstitialShowed and isInterstitialClosed receive
     * the name given to showAd as their type.
     */
    public interface AdEventsListener {
        void isBannerClicked();

        void isBannerLoaded();

        void isBannerFailedToLoad();

        void isInterstitialShowed(String type);

        void isInterstitialClosed(String type);

        void isNativeClicked();

        void isNativeLoaded(UnifiedNativeAd object);
    }
}
