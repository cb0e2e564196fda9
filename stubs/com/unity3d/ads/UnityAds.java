/*
 * Stand-in for the Unity Ads SDK, which is not served here. After initialize() one ad is ready;
 * show() uses it up, and the next initialize() makes another ready.
 */
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

    private static boolean ready;

    private UnityAds() {
    }

    public static void initialize(Activity activity) {
        // Ready within this call; the SDK readies ads asynchronously.
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        ready = false;
    }
}
