package com.example.flashoncall.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.example.flashoncall.R;

public class IncomingSMSReceiver extends BroadcastReceiver {

    private static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Flashes on an SMS broadcast with the saved style, 1 when unset, when the master switch,
        // the SMS switch and the switch of the ringer mode in force are on (each true when unset).
        // Any other stored style flashes nothing.
        if(intent.getAction().equals(SMS_RECEIVED)){
            Helper helper = new Helper(context);
            int style;
            SharedPreferences sp =  context.getSharedPreferences(context.getResources().getString(R.string.main_sp), Context.MODE_PRIVATE);
            style = sp.getInt(context.getResources().getString(R.string.flash_style), 1);
            int[] modeSwitches = {R.string.normal_mode, R.string.vibrate_mode, R.string.silent_mode};
            if (!sp.getBoolean(context.getResources().getString(R.string.enabled), true)
                    || !sp.getBoolean(context.getResources().getString(R.string.on_sms), true)
                    || !sp.getBoolean(context.getResources().getString(modeSwitches[helper.getModeOfPhone()]), true)) {
                return;
            }
            // Below API 23 the legacy torch path needs the camera opened before the pattern
            // starts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                helper.openCamera();

            }
                switch (style){
                    case 1:
                        helper.flashStyleForSMS1();
                        break;
                    case 2:
                        helper.flashStyleForSMS2();
                        break;
                    case 3:
                        helper.flashStyleForSMS3();
                        break;
                }

        }
    }
}
