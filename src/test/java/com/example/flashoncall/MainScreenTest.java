/*
 * Robolectric tests of the splash, MainActivity and PrivacyPolicyActivity as the user meets them:
 * which screen follows which, which permissions and dialogs appear, where each button leads, how
 * the flash button sets the stored "enabled" flag and the call receiver's component state, and
 * where the ads go. Ad traffic is observed through recordAdEvents, which SettingsScreenTest also
 * uses, or fed in directly by calling an activity's listener methods. Steps that depend on time
 * advance the main looper by fixed durations.
 */
package com.example.flashoncall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.flashoncall.Activity.LoadingActivity;
import com.example.flashoncall.Activity.MainActivity;
import com.example.flashoncall.Activity.PrivacyPolicyActivity;
import com.example.flashoncall.Activity.SettingsActivity;
import com.example.flashoncall.Ads.AdsHelper;
import com.example.flashoncall.Helper.IncomingCallReceiver;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 5 and 12: the splash, MainActivity's switch, permissions, links and ads.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Puts a listener before the activity in front that records each ad event, then hands it on.
     */
    static List<String> recordAdEvents(final Activity activity) {
        // The events in the order the helper delivered them.
        final List<String> events = new ArrayList<>();
        // The proxy takes the activity's place as listener, and forwarding with method.invoke
        // keeps the activity's own reactions, so the screen behaves as usual while the events are
        // recorded. The activity must implement AdEventsListener, and an AdsHelper must already
        // exist, here made by the activity's setup.
        AdsHelper.getInstance().setAdListener((AdsHelper.AdEventsListener) Proxy.newProxyInstance(
                AdsHelper.AdEventsListener.class.getClassLoader(),
                new Class<?>[]{AdsHelper.AdEventsListener.class},
                (proxy, method, args) -> {
                    // For example, isInterstitialShowed called with "start" is recorded as
                    // "isInterstitialShowed[start]"; calls without arguments are recorded by name
                    // alone.
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return method.invoke(activity, args);
                }));
        return events;
    }

    /**
     * DEFAULT means no override of the manifest's setting has been made; the flash button and the
     * settings switches set DISABLED when flashing for calls is off.
     */
    private int callReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, IncomingCallReceiver.class));
    }

    @Test
    public void splashShowsTheStartAdThenOpensMain() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        List<String> events = recordAdEvents(splash);
        // Pressing back during the splash neither finishes it nor skips its wait.
        splash.onBackPressed();
        // At 4.9 s the splash is still showing its loading indicator.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(splash.isFinishing());
        assertTrue(splash.findViewById(R.id.avi).isShown());

        // By 5.6 s the start ad has opened and closed, MainActivity has been started, and the
        // splash has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(Arrays.asList("isInterstitialShowed[start]", "isInterstitialClosed[start]"), events);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartAsksForPermissionsAndNotificationAccess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is granted on a first start, so both permissions are requested in a single
        // request.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
                request.requestedPermissions);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button opens the system screen that grants notification access.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void grantedAccessIsNotAskedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Lists NLService in the secure setting in its flattened-component form, so MainActivity
        // sees notification access as granted and shows no dialog.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, "com.example.flashoncall.Helper.NLService").flattenToString());
        // The SMS permission is still missing, so it is asked for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shadowOf(main).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both permissions granted and access enabled, no permission request and no dialog is
        // produced.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The intent the click started, or null when the click started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreensAndLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SettingsActivity.class.getName(), click(main, R.id.btn_settings).getComponent().getClassName());
        // Links are compared with their string resources, so changing a resource moves the test
        // with it.
        assertEquals(main.getString(R.string.account_link), click(main, R.id.btn_acc).getDataString());
        Intent rate = click(main, R.id.btn_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(main.getString(R.string.rate_app_link), rate.getDataString());
        Intent share = click(main, R.id.btn_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps its send intent in a chooser; the text inside must contain this build's
        // store page.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID));

        Intent privacy = click(main, R.id.btn_privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        // The policy screen is built from the same intent MainActivity produced, so any extras it
        // reads come from that intent.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        Intent link = click(policy, R.id.link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(policy.getString(R.string.privacy_policy_link_text), link.getDataString());
    }

    @Test
    public void flashButtonSwitchesTheCallReceiver() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences sp = app.getSharedPreferences("flashoncall", Context.MODE_PRIVATE);
        // A fresh install shows the "on" image, because "enabled" defaults to true.
        assertTrue(main.findViewById(R.id.img_on).isShown());

        main.findViewById(R.id.btn_flash).performClick();
        assertTrue(main.findViewById(R.id.img_off).isShown());
        assertFalse(main.findViewById(R.id.img_on).isShown());
        assertFalse(sp.getBoolean("enabled", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, callReceiverState());

        main.findViewById(R.id.btn_flash).performClick();
        assertTrue(sp.getBoolean("enabled", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, callReceiverState());

        // With silent_mode false and the ringer silent, switching off and on again still leaves
        // the receiver DISABLED, so the ringer-mode switch is checked on every click.
        sp.edit().putBoolean("silent_mode", false).commit();
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        main.findViewById(R.id.btn_flash).performClick();
        main.findViewById(R.id.btn_flash).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, callReceiverState());
    }

    @Test
    public void bannerGivesWayToNativeAdAndIsReplacedWhenClicked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup banner = main.findViewById(R.id.BannerHolder);
        ViewGroup nativeHolder = main.findViewById(R.id.NativeHolder);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // onResume loaded a native ad, which takes the banner's place.
        assertFalse(banner.isShown());
        assertTrue(nativeHolder.isShown());

        // Calls the listener directly with a stub ad; only the three getters the layout reads are
        // overridden.
        main.isNativeLoaded(new UnifiedNativeAd(null) {
            public String getHeadline() {
                return "Headline that runs well past thirty characters";
            }

            public String getBody() {
                return "short body";
            }

            public String getCallToAction() {
                return "Install this app now";
            }
        });
        UnifiedNativeAdView adView = (UnifiedNativeAdView) nativeHolder.getChildAt(0);
        assertEquals(1, nativeHolder.getChildCount());
        // The 46-character headline keeps its first 30 characters plus "...", the 20-character
        // call to action keeps 15 plus "...", and the short body is shown unchanged.
        assertEquals("Headline that runs well past t...", ((TextView) adView.getHeadlineView()).getText().toString());
        assertEquals("short body", ((TextView) adView.getBodyView()).getText().toString());
        assertEquals("Install this ap...", ((TextView) adView.getCallToActionView()).getText().toString());

        AdView first = (AdView) banner.getChildAt(0);
        // A clicked banner is removed and a fresh AdView is put in its place, so the holder still
        // has exactly one child.
        first.performClick();
        assertEquals(1, banner.getChildCount());
        assertNotSame(first, banner.getChildAt(0));
    }

    @Test
    public void backShowsAReadyUnityAdElseFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the test's ad setup, the first back press does not finish the activity and the
        // second one does.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
