/*
 * Robolectric tests of SettingsActivity against the same "flashoncall" preferences. SWITCHES and
 * KEYS are parallel arrays: the switch at index i stores its state under KEYS[i], and every key
 * defaults to on. The tests check that the switches load and store their keys, that the call and
 * ringer-mode switches recompute the call receiver's component state, that the three style
 * switches act as one choice that stores flash_style and previews the pattern on Torch, and that
 * back goes through the interstitial.
 */
package com.example.flashoncall;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;

import com.example.flashoncall.Activity.SettingsActivity;
import com.example.flashoncall.Helper.IncomingCallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 6, 7 and 8: SettingsActivity's switches, flash styles and back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Must stay in the same order as KEYS; both arrays have 12 entries.
     */
    private static final int[] SWITCHES = {R.id.switch_11, R.id.switch_12, R.id.switch_13, R.id.switch_14,
            R.id.switch_15, R.id.switch_16, R.id.switch_17, R.id.switch_18, R.id.switch_19,
            R.id.switch_21, R.id.switch_22, R.id.switch_23};
    private static final String[] KEYS = {"on_call", "on_sms", "on_viber", "on_whatsapp", "on_facebook",
            "on_messenger", "on_instagram", "on_twitter", "on_skype", "normal_mode", "vibrate_mode", "silent_mode"};

    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("flashoncall", Context.MODE_PRIVATE);
    }

    private SwitchCompat switchOf(SettingsActivity settings, int id) {
        return (SwitchCompat) settings.findViewById(id);
    }

    private int callReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, IncomingCallReceiver.class));
    }

    @Test
    public void switchesLoadAndStoreTheirKeys() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < SWITCHES.length; i++) {
            // With empty preferences every switch starts checked; one click must store false under
            // its key.
            assertTrue(KEYS[i], switchOf(settings, SWITCHES[i]).isChecked());
            switchOf(settings, SWITCHES[i]).performClick();
            assertFalse(KEYS[i], sp.getBoolean(KEYS[i], true));
        }
        // Style 1 is the checked style when flash_style has never been stored.
        assertTrue(switchOf(settings, R.id.switch_31).isChecked());

        List<String> off = Arrays.asList("on_sms", "on_whatsapp", "on_messenger", "on_twitter", "normal_mode", "silent_mode");
        // clear() removes what the first loop stored, so only the keys in the list are false when
        // the activity is built again.
        SharedPreferences.Editor editor = sp.edit().clear();
        for (String key : off) {
            editor.putBoolean(key, false);
        }
        editor.commit();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(KEYS[i], !off.contains(KEYS[i]), switchOf(settings, SWITCHES[i]).isChecked());
        }
    }

    @Test
    public void callAndRingerModeSwitchesRecheckTheCallReceiver() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The ringer mode here is normal.
        switchOf(settings, R.id.switch_21).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, callReceiverState());
        switchOf(settings, R.id.switch_21).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, callReceiverState());
        switchOf(settings, R.id.switch_11).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, callReceiverState());
    }

    /**
     * Checks a style switch and returns how often the torch changes in the 5.5 s after.
     */
    private int preview(SettingsActivity settings, int id, int style, Torch torch) {
        // Also checks that exactly one of the three style switches is checked after the click.
        switchOf(settings, id).performClick();
        assertEquals(style, sp.getInt("flash_style", 0));
        for (int other : new int[]{R.id.switch_31, R.id.switch_32, R.id.switch_33}) {
            assertEquals(other == id, switchOf(settings, other).isChecked());
        }
        // 5.5 s covers the 5 s preview plus slack, after which the torch must be off.
        int toggles = torch.togglesWithin(5500);
        assertFalse(torch.isOn());
        return toggles;
    }

    @Test
    public void checkingAStyleStoresItAndPreviewsItOnTheTorch() throws Exception {
        Torch torch = new Torch(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Style 2 toggles every 300 ms and style 3 every 500 ms, each for 5 s.
        int toggles = preview(settings, R.id.switch_32, 2, torch);
        // 5000 ms / 300 ms is about 16.7 toggles, hence 15 to 18; for style 3, 5000 ms / 500 ms
        // gives 10, hence 9 to 11.
        assertTrue("toggles: " + toggles, toggles >= 15 && toggles <= 18);
        toggles = preview(settings, R.id.switch_33, 3, torch);
        assertTrue("toggles: " + toggles, toggles >= 9 && toggles <= 11);
        // Once both previews have run out, nothing is still switching the torch.
        assertEquals(0, torch.togglesWithin(1000));
    }

    @Test
    public void backShowsTheAdAndFinishesWhenItCloses() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        List<String> events = MainScreenTest.recordAdEvents(settings);
        settings.findViewById(R.id.btn_back).performClick();
        // Back shows the interstitial under the name "Ad", and the activity finishes only after
        // the ad's close event.
        assertEquals(Arrays.asList("isInterstitialShowed[Ad]", "isInterstitialClosed[Ad]"), events);
        assertTrue(settings.isFinishing());
    }
}
