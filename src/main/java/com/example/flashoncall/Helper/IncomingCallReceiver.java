/*
 * Turns phone-state broadcasts into torch blinking. A ringing state builds a Helper, reads the
 * flash style from the app's preferences and starts the matching pattern; below Android M the
 * camera is opened first. A later off-hook or idle state stops whichever of the Helper's style
 * patterns are set, turns the torch off, releases the camera and clears the stored Helper. If no
 * ringing broadcast came first, the Helper is null and off-hook or idle change nothing.
 */
package com.example.flashoncall.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.example.flashoncall.R;

public class IncomingCallReceiver extends BroadcastReceiver {

    // Android makes a new receiver for each broadcast, so the Helper whose pattern the ringing
    // started is kept here for the broadcast that ends the call.
    private static Helper helper;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Each ringing broadcast stores a new Helper, and the broadcast that ends the call
            // stops the one stored here.
            helper = new Helper(context);
            // Flashes with the saved style, 1 when unset. Any other stored value flashes nothing.
            SharedPreferences sp = context.getSharedPreferences(context.getResources().getString(R.string.main_sp), Context.MODE_PRIVATE);
            int style = sp.getInt(context.getResources().getString(R.string.flash_style), 1);
            // openCamera is called only below API 23, but releaseCamera is called at the end on
            // every version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                helper.openCamera();
            }
            switch (style) {
                case 1:
                    helper.flashStyleForCall1();
                    break;
                case 2:
                    helper.flashStyleForCall2();
                    break;
                case 3:
                    helper.flashStyleForCall3();
                    break;
            }
        } else if (helper != null && (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)
                || TelephonyManager.EXTRA_STATE_IDLE.equals(state))) {
            // Answered, ended or missed: the blinking stops and the torch is left off.
            if (helper.styleForCall1 != null)
                helper.styleForCall1.cancel();
            if (helper.styleForCall2 != null)
                helper.styleForCall2.cancel();
            if (helper.styleForCall3 != null)
                helper.styleForCall3.cancel();
            // The patterns are cancelled before the torch is switched off, so no step still
            // scheduled by a pattern can turn it back on.
            helper.turnFlashlightOff();
            helper.releaseCamera();
            // With the Helper cleared, a repeated off-hook or idle broadcast falls through both
            // branches and does nothing.
            helper = null;
        }
    }
}
