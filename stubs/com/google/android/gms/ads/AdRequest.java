/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which is not served here. It carries no
 * targeting: every request asks for a blank ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
