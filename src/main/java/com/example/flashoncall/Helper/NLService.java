/*
 * Listens to posted notifications and flashes the torch in the stored style for those from a fixed
 * set of messaging app packages or from the default SMS app. onNotificationPosted checks the
 * master switch and the switch for the current ringer mode. allowFlash checks the package and that
 * app's own switch, and flashInStoredStyle starts the matching SMS pattern of the Helper created
 * in onCreate. Patterns are started through a main-looper Handler, so each CountDownTimer is
 * created and ticks on the main thread.
 */
package com.example.flashoncall.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.example.flashoncall.R;

public class NLService extends NotificationListenerService {

    Helper helper;
    SharedPreferences sp;
    String defaultSmsApp;

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }


    /**
     * helper and sp are set here, and the callbacks below read both.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        helper = new Helper(this);
        sp= getSharedPreferences(getResources().getString(R.string.main_sp), Context.MODE_PRIVATE);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Any exception is printed and dropped, so one failing notification does not stop the
        // listener.
        try {

            String pack = sbn.getPackageName();
            // Read again on every notification so that a change of default SMS app takes effect.
            // If it is null, equalsIgnoreCase returns false and the SMS branch never matches.
            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
            if (sp.getBoolean(getResources().getString(R.string.enabled), true)) {
                // Every switch defaults to true when unset.
                switch (helper.getModeOfPhone()) {
                    case Helper.NORMAL:
                        if (sp.getBoolean(getResources().getString(R.string.normal_mode), true)) {
                            allowFlash(pack);
                        }
                        break;
                    case Helper.VIBRATE:
                        if (sp.getBoolean(getResources().getString(R.string.vibrate_mode), true)) {
                            allowFlash(pack);
                        }
                        break;
                    case Helper.SILENT:
                        if (sp.getBoolean(getResources().getString(R.string.silent_mode), true)) {
                            allowFlash(pack);
                        }
                        break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The first matching package wins. A listed app whose switch is off falls through to the
     * default SMS check, so it still flashes if it is also the default SMS app and the SMS switch
     * is on.
     */
    void allowFlash(String packageName){
        if (packageName.equalsIgnoreCase("com.whatsapp") && sp.getBoolean(getResources().getString(R.string.on_whatsapp), true)) {
            flashInStoredStyle();

        } else if (packageName.equalsIgnoreCase("com.viber.voip") && sp.getBoolean(getResources().getString(R.string.on_viber), true)) {
            flashInStoredStyle();

        } else if (packageName.equalsIgnoreCase("com.facebook.katana") && sp.getBoolean(getResources().getString(R.string.on_facebook), true)) {
            flashInStoredStyle();

        } else if (packageName.equalsIgnoreCase("com.facebook.orca") && sp.getBoolean(getResources().getString(R.string.on_messenger), true)) {
            flashInStoredStyle();

        } else if (packageName.equalsIgnoreCase("com.instagram.android") && sp.getBoolean(getResources().getString(R.string.on_instagram), true)) {
            flashInStoredStyle();

        } else if (packageName.equalsIgnoreCase("com.twitter.android") && sp.getBoolean(getResources().getString(R.string.on_twitter), true)) {
            flashInStoredStyle();

        } else if (packageName.equalsIgnoreCase("com.skype.raider") && sp.getBoolean(getResources().getString(R.string.on_skype), true)) {
            flashInStoredStyle();

        } else if (packageName.equalsIgnoreCase(defaultSmsApp) && sp.getBoolean(getResources().getString(R.string.on_sms), true)) {
            flashInStoredStyle();
        }
    }


    void flashInStoredStyle(){
        // Below M the camera is opened here, on the callback's thread, before the pattern is
        // posted. A style other than 1, 2 or 3 starts no pattern.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){ helper.openCamera(); }
        int style = sp.getInt(getResources().getString(R.string.flash_style), 1);

        switch (style){
            case 1:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        helper.flashStyleForSMS1();
                    }
                });

                break;
            case 2:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        helper.flashStyleForSMS2();
                    }
                });


                break;
            case 3:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        helper.flashStyleForSMS3();
                    }
                });

                break;
        }
    }


    /**
     * Removal needs no action, and a running pattern runs to its end.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }



}
