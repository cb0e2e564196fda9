/*
 * Shows a full-screen splash with a loading spinner for about five and a half seconds, then moves
 * on to MainActivity. It creates the shared AdsHelper if none exists and registers itself as its
 * listener in onCreate and again in onResume. When the countdown ends it calls showStartAd: on
 * false, or with no helper, MainActivity opens at once; on true, isInterstitialClosed opens it
 * later. AdsHelper.isInApp is true while this screen is resumed.
 */
package com.example.flashoncall.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.example.flashoncall.Ads.AdsHelper;
import com.example.flashoncall.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingActivity extends AppCompatActivity implements AdsHelper.AdEventsListener {

    CountDownTimer timer;

    AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        // The new object is not kept; the instance is read back through getInstance, so listener
        // setup is skipped if it is still null.
        if (AdsHelper.getInstance() == null) {
            new AdsHelper(getApplicationContext(),false);
        }

        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdListener(this);
        }

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.show();
        openMain();
    }

    void openMain() {
        // Counts down 5500 ms with a tick every 500 ms; onTick receives the milliseconds left, so
        // the spinner is hidden on the tick that comes with 500 or fewer remaining, just before
        // onFinish.
        timer = new CountDownTimer(5500, 500) {
            @Override
            public void onTick(long l) {
                if (l < 501) {
                    avi.hide();
                }
            }

            @Override
            public void onFinish() {
                // The null check runs first so showStartAd is never called on a missing instance.
                if (AdsHelper.getInstance()==null || !AdsHelper.getInstance().showStartAd()) {
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }.start();
    }

    /**
     * Back is swallowed so the splash cannot be left before the timer or the start ad hands over.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsHelper.isInApp =true;
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsHelper.isInApp =false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed before its delay ends, as on rotation, opens nothing.
        timer.cancel();
    }

    @Override
    public void isBannerClicked() {

    }


    @Override
    public void isBannerLoaded() {

    }


    @Override
    public void isBannerFailedToLoad() {

    }

    /**
     * Second way to MainActivity, taken when showStartAd returned true in onFinish; the type
     * argument is not read.
     */
    @Override
    public void isInterstitialClosed(String type) {
        avi.hide();
        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void isNativeClicked() {

    }

    @Override
    public void isNativeLoaded(UnifiedNativeAd object) {

    }

    @Override
    public void isInterstitialShowed(String type) {

    }
}
