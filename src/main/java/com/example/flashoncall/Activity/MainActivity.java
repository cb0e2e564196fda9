/*
 * Main screen that switches the call-flash feature on or off, asks for phone-state and SMS
 * permissions and for notification-listener access, and hosts banner and native ads. The on/off
 * choice lives under the "enabled" key of the "flashoncall" preferences, read in onCreate with a
 * default of true; every change is followed by helper.checkIsEnabled. init must run first, because
 * it binds the views, the preferences and the Helper that the rest of onCreate uses. Ad events
 * arrive through the AdEventsListener callbacks: a loaded native ad hides the banner, and back may
 * first show an ad from AdsHelper.
 */
package com.example.flashoncall.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.flashoncall.Ads.AdsHelper;
import com.example.flashoncall.BuildConfig;
import com.example.flashoncall.Helper.Helper;
import com.example.flashoncall.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdsHelper.AdEventsListener {

    /**
     * The same two permissions are checked one by one in onCreate before this list is requested.
     */
    private static String[] PERMISSION_LIST = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS};
    /**
     * Request code passed with the permission request.
     */
    private final int PERMISSION_REQUEST = 1234;
    ConstraintLayout btnAcc;
    ConstraintLayout btnShare;
    ConstraintLayout btnRate;
    ConstraintLayout btnPrivacy;
    ConstraintLayout btnFlash;
    ImageView btnSettings;
    ImageView imgFlashOn;
    ImageView imgFlashOff;
    SharedPreferences sp;
    SharedPreferences.Editor spE;

    /**
     * Mirrors the stored "enabled" value and decides which of the two images is visible; onClick
     * flips it and writes it back.
     */
    boolean isOn;

    Helper helper;

    RelativeLayout bannerLayout;
    ConstraintLayout nativeLayout;
    private boolean isNativeLoaded = false;
    /**
     * Set by a native ad click, which already requested a fresh ad, so the next onResume skips its
     * request once and clears the flag.
     */
    private boolean isNativeClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);


        init();

        // Permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                        != PackageManager.PERMISSION_GRANTED) {
            // The request is made when either permission is missing. Only when both are granted
            // is nothing asked.
            askForPermission();
        }

        // The dialog is shown on every creation while this package is missing from the
        // enabled-listener setting.
        if (!isNotificationServiceRunning())
            askForNotifications();

        // With nothing stored, as on first run, the feature counts as on; only the matching image
        // is made visible here, the other keeps its layout visibility.
        isOn = sp.getBoolean("enabled", true);
        if (isOn) {
            imgFlashOn.setVisibility(View.VISIBLE);
            helper.checkIsEnabled();
        } else {
            imgFlashOff.setVisibility(View.VISIBLE);
            helper.checkIsEnabled();

        }

        // Whichever screen runs first creates the shared AdsHelper; the second check reads back
        // the instance that now exists.
        if (AdsHelper.getInstance() == null) {
            new AdsHelper(getApplicationContext(), false);
        }

        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdListener(this);
            AdsHelper.getInstance().loadUnityAds(this);
        }

        // Looked up before initialiseBanner, which returns without adding anything when
        // bannerLayout is null.
        bannerLayout = (RelativeLayout) findViewById(R.id.BannerHolder);
        nativeLayout = (ConstraintLayout) findViewById(R.id.NativeHolder);
        initialiseBanner();

    }

    /**
     * A substring test: passes when the package name appears anywhere in the setting's text; a
     * null setting counts as not running.
     */
    private boolean isNotificationServiceRunning() {
        ContentResolver contentResolver = getContentResolver();
        String enabledNotificationListeners =
                Settings.Secure.getString(contentResolver, "enabled_notification_listeners");
        String packageName = getPackageName();
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName);
    }

    /**
     * The dialog has only a positive button, so dismissing it any other way opens nothing.
     */
    private void askForNotifications() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.notifications_request_title));
        builder.setMessage(getString(R.string.notifications_request_message));

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                allowNotifications();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens the system screen where notification-listener access is granted; NEW_TASK puts it in a
     * task of its own.
     */
    private void allowNotifications() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Routes every clickable view to onClick and opens the preferences and Helper; nothing may
     * read sp, helper or the images before this runs.
     */
    void init() {
        btnFlash = (ConstraintLayout) findViewById(R.id.btn_flash);
        imgFlashOn = (ImageView) findViewById(R.id.img_on);
        imgFlashOff = (ImageView) findViewById(R.id.img_off);
        btnPrivacy = (ConstraintLayout) findViewById(R.id.btn_privacy);
        btnAcc = (ConstraintLayout) findViewById(R.id.btn_acc);
        btnRate = (ConstraintLayout) findViewById(R.id.btn_rate);
        btnShare = (ConstraintLayout) findViewById(R.id.btn_share);
        btnSettings = findViewById(R.id.btn_settings);

        btnFlash.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnAcc.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        sp = getSharedPreferences("flashoncall", MODE_PRIVATE);
        helper = new Helper(MainActivity.this);
    }

    void askForPermission() {
        // One request asks for the whole permission list; a second one made while the first is
        // pending would be dropped by the system.
        ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Each branch swaps the two images, flips isOn and stores it with apply, which updates
            // the in-memory preferences at once and writes to disk later, before
            // helper.checkIsEnabled is called.
            case R.id.btn_flash: {
                if (isOn) {
                    imgFlashOff.setVisibility(View.VISIBLE);
                    imgFlashOn.setVisibility(View.GONE);
                    isOn = false;
                    spE = sp.edit();
                    spE.putBoolean("enabled", isOn);
                    spE.apply();
                    helper.checkIsEnabled();
                } else {
                    imgFlashOff.setVisibility(View.GONE);
                    imgFlashOn.setVisibility(View.VISIBLE);
                    isOn = true;
                    spE = sp.edit();
                    spE.putBoolean("enabled", isOn);
                    spE.apply();
                    helper.checkIsEnabled();
                }
            }
            break;
            case R.id.btn_privacy: {
                startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
            }
            break;
            // The target address comes from string resources and opens in whatever app handles
            // ACTION_VIEW for it.
            case R.id.btn_acc: {
                Uri uri = Uri.parse(getResources().getString(R.string.account_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            break;
            case R.id.btn_rate: {
                Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            break;

            // Builds a plain-text message ending in the store page address made from
            // BuildConfig.APPLICATION_ID and lets the user choose the app; any exception is only
            // printed.
            case R.id.btn_share: {
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Flash On Call");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "\n" +
                            "Let me recommend you this application" + "\n" +
                            "\n" +
                            "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID + "\n" +
                            "\n");
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.btn_settings: {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
            break;
        }

    }

    /**
     * With an instance, the banner from AdsHelper is added to the holder; without one, the holder
     * is only looked up again and emptied.
     */
    private void initialiseBanner() {
        if (bannerLayout != null) {
            if (AdsHelper.getInstance() != null) {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            } else {
                bannerLayout = (RelativeLayout) findViewById(R.id.BannerHolder);
                bannerLayout.removeAllViews();

                if (AdsHelper.getInstance() != null) {
                    bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
                }
            }
        }
    }

    /**
     * Re-registers this screen as the listener on every resume, since the splash also sets itself
     * as the listener. A native ad is requested on each resume except the one right after a native
     * click.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdsHelper.isInApp =true;

        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdListener(this);
            if (!isNativeClicked) {
                AdsHelper.getInstance().getNativeAd();
            } else
                isNativeClicked = false;
        }

        if (bannerLayout ==null) {
            bannerLayout = (RelativeLayout) findViewById(R.id.BannerHolder);
            bannerLayout.removeAllViews();

            if (AdsHelper.getInstance() != null) {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }
        }



    }



    @Override
    protected void onPause() {
        super.onPause();
        AdsHelper.isInApp =false;

    }

    /**
     * The holder's first child is taken to be the banner AdView and destroyed before
     * AdsHelper.exit is called.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
            ((AdView) bannerLayout.getChildAt(0)).destroy();
        }
        if(AdsHelper.getInstance()!=null)
            AdsHelper.getInstance().exit();
    }

    /**
     * Back finishes the screen only when AdsHelper exists and showUnityAd returns false; with no
     * instance, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if(AdsHelper.getInstance()!=null) {
            if(! AdsHelper.getInstance().showUnityAd()) {
                finish();
            }
        }
    }

    /**
     * A click requests a new native ad at once and sets the flag so the onResume after returning
     * does not request another.
     */
    @Override
    public void isNativeClicked() {
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().getNativeAd();
            isNativeClicked = true;

        }

    }

    /**
     * A non-null ad hides the banner and is shown in a native_ad_main view: the asset views are
     * registered, their texts are clipped by reformatText (headline 30, body 90, button 15
     * characters), setNativeAd binds the ad, and the view replaces the holder's old content. A
     * null ad only hides the native holder.
     */
    @Override
    public void isNativeLoaded(UnifiedNativeAd object) {
        if (object != null && nativeLayout != null) {
            isNativeLoaded = true;
            bannerLayout.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.native_ad_main, null);


            adView.setHeadlineView(adView.findViewById(R.id.headline_view));
            adView.setMediaView((MediaView) adView.findViewById(R.id.media_image));
            adView.setBodyView(adView.findViewById(R.id.body_view));
            adView.setCallToActionView(adView.findViewById(R.id.call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(object.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(object.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(object.getCallToAction(), 15));

            adView.setNativeAd(object);


            nativeLayout.removeAllViews();
            nativeLayout.setVisibility(View.VISIBLE);
            nativeLayout.addView(adView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (nativeLayout != null)
                nativeLayout.setVisibility(View.GONE);

            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Text longer than max becomes its first max characters plus "...", so a 40-character headline
     * with max 30 comes back as 33 characters; text of max characters or fewer is returned as is,
     * and null becomes an empty string.
     */
    public CharSequence reformatText(CharSequence text, int max) {

        if (text != null) {
            if (text.length() > max) {
                text = text.subSequence(0, max) + "...";
            }
            return text;

        } else {
            text = "";
        }
        return text;
    }

    /**
     * After a click the current banner is destroyed and replaced by a fresh one from AdsHelper; an
     * empty holder is left as it is.
     */
    @Override
    public void isBannerClicked() {
        if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
            ((AdView) bannerLayout.getChildAt(0)).destroy();
            bannerLayout.removeAllViews();
            if (AdsHelper.getInstance() != null) {
                bannerLayout.addView(AdsHelper.getInstance().getBanner(this));
            }
        }

    }

    /**
     * The holder's visibility follows the banner's load result: shown on load, hidden on failure.
     */
    @Override
    public void isBannerLoaded() {
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void isBannerFailedToLoad() {
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.GONE);
    }

    @Override
    public void isInterstitialClosed(String type) {

    }

    @Override
    public void isInterstitialShowed(String type) {

    }
}
