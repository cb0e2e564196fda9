/*
 * Shows a settings screen that reads notification and flash options from SharedPreferences, shows
 * them on switches, and writes each toggle back at once. The AdsHelper singleton is created if
 * needed and given this activity as its listener before the banner is placed, so ad callbacks
 * reach this screen. All switch states are set before any listener is attached, so restoring saved
 * values triggers no writes or flash tests. The three flash-style switches act as one exclusive
 * choice stored as the int 1, 2 or 3. Leaving the screen can wait on an interstitial ad.
 */
package com.example.flashoncall.Activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.flashoncall.Ads.AdsHelper;
import com.example.flashoncall.Helper.Helper;
import com.example.flashoncall.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, AdsHelper.AdEventsListener {


    ImageView back;
    /**
     * Switches 11 to 19 map to per-source keys from call through skype, 21 to 23 map to the
     * normal, vibrate and silent mode keys, and 31 to 33 are the exclusive flash-style choices.
     */
    SwitchCompat switch11, switch12, switch13,
            switch14, switch15, switch16,
            switch17, switch18, switch19,
            switch21, switch22, switch23,
            switch31, switch32, switch33;
    SharedPreferences sp;
    /**
     * Copies of the stored flags, read only once in onCreate to set the switches; later toggles
     * write straight to preferences and do not update these fields.
     */
    boolean callEnabled, smsEnabled,
            viberEnabled, whatsappEnabled,
            facebookEnabled, messengerEnabled,
            instagramEnabled, twitterEnabled,
            skypeEnabled, normalModeEnabled,
            vibrateModeEnabled, silentModeEnabled;
    /**
     * The stored flash style, where 1, 2 and 3 select switch31, switch32 and switch33.
     */
    int mode;
    /**
     * A shared editor field that each switch branch overwrites with a fresh editor before writing.
     */
    SharedPreferences.Editor spE;
    Helper helper;
    RelativeLayout bannerLayout;
    ConstraintLayout nativeLayout;
    /**
     * isNativeClicked is set when a native ad is clicked, so the next onResume skips one extra
     * native request because the click handler already made it.
     */
    private boolean isNativeLoaded = false,isNativeClicked=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);      // fullscreen, hides the status bar
        setContentView(R.layout.activity_settings);

        //Ads
        if (AdsHelper.getInstance() == null) {
            new AdsHelper(getApplicationContext(), false);
        }
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdListener(this);
        }
        bannerLayout = findViewById(R.id.BannerHolder);
        nativeLayout = findViewById(R.id.NativeHolder);
        // Runs after the holders are found and the listener is set, since the banner is added into
        // bannerLayout.
        initialiseBanner();

        sp = getSharedPreferences(getResources().getString(R.string.main_sp), MODE_PRIVATE);

        helper = new Helper(this);                          // helper object

        back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        switch11 = findViewById(R.id.switch_11);
        switch12 = findViewById(R.id.switch_12);
        switch13 = findViewById(R.id.switch_13);
        switch14 = findViewById(R.id.switch_14);
        switch15 = findViewById(R.id.switch_15);
        switch16 = findViewById(R.id.switch_16);
        switch17 = findViewById(R.id.switch_17);
        switch18 = findViewById(R.id.switch_18);
        switch19 = findViewById(R.id.switch_19);
        switch21 = findViewById(R.id.switch_21);
        switch22 = findViewById(R.id.switch_22);
        switch23 = findViewById(R.id.switch_23);
        switch31 = findViewById(R.id.switch_31);
        switch32 = findViewById(R.id.switch_32);
        switch33 = findViewById(R.id.switch_33);

        // Each flag defaults to true when its key has never been written, so on first launch every
        // source and ringer mode shows as enabled.
        callEnabled = sp.getBoolean(getResources().getString(R.string.on_call), true);
        smsEnabled = sp.getBoolean(getResources().getString(R.string.on_sms), true);
        viberEnabled = sp.getBoolean(getResources().getString(R.string.on_viber), true);
        whatsappEnabled = sp.getBoolean(getResources().getString(R.string.on_whatsapp), true);
        facebookEnabled = sp.getBoolean(getResources().getString(R.string.on_facebook), true);
        messengerEnabled = sp.getBoolean(getResources().getString(R.string.on_messenger), true);
        instagramEnabled = sp.getBoolean(getResources().getString(R.string.on_instagram), true);
        twitterEnabled = sp.getBoolean(getResources().getString(R.string.on_twitter), true);
        skypeEnabled = sp.getBoolean(getResources().getString(R.string.on_skype), true);
        normalModeEnabled = sp.getBoolean(getResources().getString(R.string.normal_mode), true);
        vibrateModeEnabled = sp.getBoolean(getResources().getString(R.string.vibrate_mode), true);
        silentModeEnabled = sp.getBoolean(getResources().getString(R.string.silent_mode), true);
        // With no stored style the default is 1, so switch31 starts checked.
        mode = sp.getInt(getResources().getString(R.string.flash_style), 1);

        switch11.setChecked(callEnabled);
        switch12.setChecked(smsEnabled);
        switch13.setChecked(viberEnabled);
        switch14.setChecked(whatsappEnabled);
        switch15.setChecked(facebookEnabled);
        switch16.setChecked(messengerEnabled);
        switch17.setChecked(instagramEnabled);
        switch18.setChecked(twitterEnabled);
        switch19.setChecked(skypeEnabled);
        switch21.setChecked(normalModeEnabled);
        switch22.setChecked(vibrateModeEnabled);
        switch23.setChecked(silentModeEnabled);


        // A stored value outside 1 to 3 matches no case and leaves all three style switches as the
        // layout set them.
        switch (mode) {
            case 1:
                switch31.setChecked(true);
                switch32.setChecked(false);
                switch33.setChecked(false);
                break;
            case 2:
                switch31.setChecked(false);
                switch32.setChecked(true);
                switch33.setChecked(false);
                break;
            case 3:
                switch31.setChecked(false);
                switch32.setChecked(false);
                switch33.setChecked(true);
                break;
        }

        // Listeners are attached only after the setChecked calls above; attached earlier,
        // restoring the state would re-save every value and run a flash test for the stored style.
        switch11.setOnCheckedChangeListener(this);  // set listener
        switch12.setOnCheckedChangeListener(this);
        switch13.setOnCheckedChangeListener(this);
        switch14.setOnCheckedChangeListener(this);
        switch15.setOnCheckedChangeListener(this);
        switch16.setOnCheckedChangeListener(this);
        switch17.setOnCheckedChangeListener(this);
        switch18.setOnCheckedChangeListener(this);
        switch19.setOnCheckedChangeListener(this);
        switch21.setOnCheckedChangeListener(this);
        switch22.setOnCheckedChangeListener(this);
        switch23.setOnCheckedChangeListener(this);
        switch31.setOnCheckedChangeListener(this);
        switch32.setOnCheckedChangeListener(this);
        switch33.setOnCheckedChangeListener(this);


    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // The branch is chosen by the view ID of the switch that changed; each branch rewrites
        // only its own key.
        switch (compoundButton.getId()) {

            case R.id.switch_11:

                if (isChecked) {
                    // apply() queues the write without blocking, so the new value is in the
                    // in-memory preferences at once and reaches disk later.
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_call), true);
                    spE.apply();
                    // The call, SMS and ringer-mode switches call helper.checkIsEnabled() after
                    // saving; the app switches 13 to 19 only save their flag.
                    helper.checkIsEnabled();          // let the helper re-check the changed setting

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_call), false);
                    spE.apply();
                    helper.checkIsEnabled();
                }
                break;

            case R.id.switch_12:
                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_sms), true);
                    spE.apply();
                    helper.checkIsEnabled();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_sms), false);
                    spE.apply();
                    helper.checkIsEnabled();
                }

                break;

            // The app switches from here to switch_19 only store true or false under their own
            // key.
            case R.id.switch_13:
                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_viber), true);
                    spE.apply();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_viber), false);
                    spE.apply();
                }

                break;

            case R.id.switch_14:
                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_whatsapp), true);
                    spE.apply();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_whatsapp), false);
                    spE.apply();
                }

                break;
            case R.id.switch_15:

                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_facebook), true);
                    spE.apply();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_facebook), false);
                    spE.apply();
                }

                break;

            case R.id.switch_16:

                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_messenger), true);
                    spE.apply();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_messenger), false);
                    spE.apply();
                }

                break;
            case R.id.switch_17:

                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_instagram), true);
                    spE.apply();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_instagram), false);
                    spE.apply();
                }

                break;
            case R.id.switch_18:

                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_twitter), true);
                    spE.apply();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_twitter), false);
                    spE.apply();
                }

                break;
            case R.id.switch_19:

                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_skype), true);
                    spE.apply();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.on_skype), false);
                    spE.apply();
                }

                break;

            // The ringer-mode switches are stored on their own, so any mix of normal, vibrate and
            // silent can be on at once.
            case R.id.switch_21:
                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.normal_mode), true);
                    spE.apply();
                    helper.checkIsEnabled();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.normal_mode), false);
                    spE.apply();
                    helper.checkIsEnabled();
                }
                break;

            case R.id.switch_22:
                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.vibrate_mode), true);
                    spE.apply();
                    helper.checkIsEnabled();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.vibrate_mode), false);
                    spE.apply();
                    helper.checkIsEnabled();
                }
                break;

            case R.id.switch_23:
                if (isChecked) {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.silent_mode), true);
                    spE.apply();
                    helper.checkIsEnabled();

                } else {
                    spE = sp.edit();
                    spE.putBoolean(getResources().getString(R.string.silent_mode), false);
                    spE.apply();
                    helper.checkIsEnabled();
                }
                break;

            // Only the change to checked is handled; turning the active style switch off writes
            // nothing, so the stored style stays 1 while none of the three is checked.
            case R.id.switch_31:
                if (isChecked) {

                    spE = sp.edit();
                    spE.putInt(getResources().getString(R.string.flash_style), 1);
                    spE.apply();
                    // Unchecking the other two calls this method again with isChecked false, which
                    // those branches ignore, so the group settles without a loop.
                    switch32.setChecked(false);
                    switch33.setChecked(false);
                    // On API levels below 23 (M) the helper opens the camera before the test; from
                    // 23 on, the test is called directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        helper.openCamera();
                    }
                    // Runs a preview of the chosen style right after it is saved, so the user sees
                    // the effect of the switch.
                    helper.testFlashStyleForSMS1();
                }
                break;

            case R.id.switch_32:
                if (isChecked) {
                    spE = sp.edit();
                    // Same steps as switch_31 with style 2: save, clear the other two, then
                    // preview.
                    spE.putInt(getResources().getString(R.string.flash_style), 2);
                    spE.apply();
                    switch31.setChecked(false);
                    switch33.setChecked(false);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        helper.openCamera();
                    }
                    helper.testFlashStyleForSMS2();
                }
                break;

            case R.id.switch_33:
                if (isChecked) {

                    spE = sp.edit();
                    // Same steps with style 3; the preview runs after switch31 and switch32 are
                    // cleared.
                    spE.putInt(getResources().getString(R.string.flash_style), 3);
                    spE.apply();
                    switch31.setChecked(false);
                    switch32.setChecked(false);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        helper.openCamera();
                    }
                    helper.testFlashStyleForSMS3();


                }
                break;

        }
    }


    /**
     * With an AdsHelper instance, its banner view is added to the holder. Otherwise the holder is
     * looked up again and cleared, and a banner is added only if an instance now exists.
     */
    private void initialiseBanner() {
        if (bannerLayout != null) {
            if (AdsHelper.getInstance() != null)
                bannerLayout.addView(AdsHelper.getInstance().getBanner(SettingsActivity
                        .this));
            else {
                bannerLayout = findViewById(R.id.BannerHolder);
                bannerLayout.removeAllViews();
                if (AdsHelper.getInstance() != null) {
                    bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground for AdsHelper; onPause clears it again.
        AdsHelper.isInApp = true;
        if (AdsHelper.getInstance() != null) {
            // The listener is set again on every resume so callbacks come back to this activity
            // after another screen used the shared helper.
            AdsHelper.getInstance().setAdListener(this);
            // Example: a native click calls getNativeAd and sets the flag, and the user returns;
            // this resume then skips a second request and only resets the flag to false.
            if (!isNativeClicked)
            AdsHelper.getInstance().getNativeAd();
            else
                isNativeClicked=false;
        }
        // Runs only when no holder was found in onCreate; it looks up the holder again and refills
        // it with a fresh banner.
        if (bannerLayout == null) {
            bannerLayout = findViewById(R.id.BannerHolder);
            bannerLayout.removeAllViews();
            if (AdsHelper.getInstance() != null) {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so the helper can tell the screen is no longer in front.
        AdsHelper.isInApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The first child of the holder is cast to AdView and destroyed, which assumes only banner
        // views are ever added there.
        if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
            AdView adView = (AdView) bannerLayout.getChildAt(0);
            adView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // showAd returning true means an interstitial is on screen, and finish is left to
        // isInterstitialClosed. A false result finishes at once. With no AdsHelper instance the
        // condition is false and the activity stays open.
        if (AdsHelper.getInstance() != null && !AdsHelper.getInstance().showAd(getString(R.string.Ad))) {
            finish();

        }
    }

    @Override
    public void isInterstitialShowed(String adName) {

    }

    @Override
    public void isInterstitialClosed(String adName) {
        // Closes the screen only for the interstitial named by R.string.Ad, so interstitials with
        // other names closing leave it open.
        if (adName.equalsIgnoreCase(getString(R.string.Ad))) {
            finish();
        }
    }

    @Override
    public void isNativeClicked() {
        // Asks for a replacement native ad right away and sets the flag that makes the next
        // onResume skip its own request.
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().getNativeAd();
            isNativeClicked=true;
        }
    }

    @Override
    public void isNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        // A null ad or a missing holder stops binding; the holder, if present, is hidden so no
        // empty ad space stays on screen.
        if (unifiedNativeAd == null || nativeLayout == null) {
            if (nativeLayout != null) {
                nativeLayout.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST", "object NOT received");
            return;
        }
        isNativeLoaded = true;
        // A loaded native ad replaces the banner, so the banner holder is hidden while the native
        // view is shown.
        bannerLayout.setVisibility(View.GONE);
        UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.native_ad_main, null);
        // The asset views are registered on the ad view first, so the getters below return these
        // views and the SDK can track clicks on them.
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.headline_view));
        unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById
                (R.id.media_image));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.body_view));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id
                .call_to_action));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(reformatText
                (unifiedNativeAd.getHeadline(), 30));
        ((TextView) unifiedNativeAdView.getBodyView()).setText(reformatText
                (unifiedNativeAd.getBody(), 90));
        ((TextView) unifiedNativeAdView.getCallToActionView()).setText(reformatText(unifiedNativeAd
                .getCallToAction(), 15));
        // The ad is attached after all asset views are set up, and any earlier native view is then
        // removed before the new one is added.
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
        nativeLayout.removeAllViews();
        nativeLayout.setVisibility(View.VISIBLE);
        nativeLayout.addView(unifiedNativeAdView);
        Log.v("NATIVE_TEST", "object received");
    }

    /**
     * Text longer than maxSize is cut to its first maxSize characters plus "...". For example,
     * "Download now" with maxSize 8 gives "Download..." (11 characters). Text of exactly maxSize
     * is kept as is, and null becomes "".
     */
    public CharSequence reformatText(CharSequence text, int maxSize) {
        if (text != null) {
            if (text.length() > maxSize) {
                text = text.subSequence(0, maxSize) + "...";
            }
        } else {
            text = "";
        }
        return text;
    }

    @Override
    public void isBannerClicked() {
        // A clicked banner is destroyed and replaced with a new one from the helper, so returning
        // to the screen shows a fresh banner. If the helper is gone the holder stays empty.
        if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
            AdView adView = (AdView) bannerLayout.getChildAt(0);
            adView.destroy();
            bannerLayout.removeAllViews();
            if (AdsHelper.getInstance() != null) {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void isBannerLoaded() {
        // The holder is shown only once a banner reports loaded; onCreate does not change its
        // visibility.
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void isBannerFailedToLoad() {
        // A failed load hides the holder so the layout does not keep blank space for the banner.
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.GONE);
    }
}
