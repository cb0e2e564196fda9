/*
 * Robolectric tests that drive the call and SMS receivers and NLService, and watch the emulated
 * torch through Torch. Each test writes keys to the "flashoncall" preferences, sends a broadcast
 * or posts a notification, then runs the main looper in steps and counts torch changes to check
 * the blink rate, how long it lasts and that the torch ends off. Keys that a test does not write
 * keep their defaults, which leave blinking switched on.
 */
package com.example.flashoncall;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.example.flashoncall.Helper.NLService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9, 10 and 11: the torch blinks for calls, SMS and notifications, through the receivers
 * and the service that the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashTest {

    private Application app;
    private SharedPreferences sp;
    private Torch torch;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("flashoncall", Context.MODE_PRIVATE);
        // Torch registers camera "0" before any broadcast, so the app's Helper has a camera whose
        // torch it can switch.
        torch = new Torch(app);
    }

    /**
     * Sends the state change as the system would, then idles the main looper so the receiver has
     * run before the caller checks the torch.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingCallBlinksInStoredStyleUntilTheCallEnds() {
        sp.edit().putInt("flash_style", 2).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Style 2 toggles every 300 ms, and a call pattern outlasts an SMS's 3 s.
        int toggles = torch.togglesWithin(6000);
        // 6000 ms / 300 ms gives 20 toggles; the range of 18 to 22 allows for where the 50 ms
        // sampling steps fall against the pattern.
        assertTrue("toggles: " + toggles, toggles >= 18 && toggles <= 22);

        // Ending the call must leave the torch off and still for 2 s, which shows the pattern's
        // scheduled steps were cancelled.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(torch.isOn());
        assertEquals(0, torch.togglesWithin(2000));
    }

    @Test
    public void smsBlinksInStoredStyleForAboutThreeSeconds() {
        sp.edit().putInt("flash_style", 3).commit();
        // No separate idle is needed: togglesWithin runs the main looper, which delivers the
        // broadcast.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // Style 3 toggles every 500 ms for 3 s.
        int toggles = torch.togglesWithin(3500);
        // 3000 ms / 500 ms gives 6 toggles, give or take one for sampling.
        assertTrue("toggles: " + toggles, toggles >= 5 && toggles <= 7);
        assertFalse(torch.isOn());
        assertEquals(0, torch.togglesWithin(1000));

        // Gated like notifications: the switch of the ringer mode in force is off.
        sp.edit().putBoolean("normal_mode", false).commit();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        assertEquals(0, torch.togglesWithin(3500));
    }

    /**
     * Posts a bare notification from the given package and reports whether the torch changed at
     * all within 3.5 s, the 3 s pattern plus some slack.
     */
    private boolean blinksFor(NLService service, String packageName) {
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, 0, new Notification(), Process.myUserHandle(), 0));
        return torch.togglesWithin(3500) > 0;
    }

    @Test
    public void notificationsFromListedAppsAndTheDefaultSmsAppBlink() {
        // This package is not among the per-app keys; it blinks only because it is registered as
        // the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        NLService service = Robolectric.buildService(NLService.class).create().get();
        assertTrue(blinksFor(service, "com.whatsapp"));
        assertTrue(blinksFor(service, "com.example.sms"));
        assertFalse(torch.isOn());
    }

    @Test
    public void notificationsAreGatedByTheirSwitches() {
        NLService service = Robolectric.buildService(NLService.class).create().get();
        // A package that no switch covers and that is not the default SMS app never blinks.
        assertFalse(blinksFor(service, "com.example.other"));

        sp.edit().putBoolean("on_skype", false).commit();
        assertFalse(blinksFor(service, "com.skype.raider"));

        // Setting the main "enabled" flag to false blocks even a package whose own switch is still
        // at its default.
        sp.edit().putBoolean("enabled", false).commit();
        assertFalse(blinksFor(service, "com.viber.voip"));

        sp.edit().putBoolean("enabled", true).putBoolean("vibrate_mode", false).commit();
        // vibrate_mode matters only while the ringer is in vibrate mode; back in normal mode, with
        // normal_mode unset, the same package blinks again.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(blinksFor(service, "com.viber.voip"));
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(blinksFor(service, "com.viber.voip"));
    }
}
