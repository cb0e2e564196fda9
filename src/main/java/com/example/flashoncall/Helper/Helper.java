/*
 * Drives the camera torch in timed on/off patterns and decides whether the IncomingCallReceiver
 * component is active. checkIsEnabled reads switches from the shared preferences file and compares
 * them with the ringer mode from getModeOfPhone, then enables or disables that receiver. Three
 * families of CountDownTimer patterns (call, preview and SMS) toggle the torch through
 * turnFlashlightOn and turnFlashlightOff. Each family tracks the torch in its own flag and
 * releases the camera when it ends. Below Android M the torch needs an open, previewing camera
 * from openCamera before a pattern starts; from M on the torch is set through CameraManager and no
 * camera is opened.
 */
package com.example.flashoncall.Helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;

import com.example.flashoncall.R;

import java.io.IOException;

/**
 * An instance holds both the camera handle and the timers, so a pattern releases only a camera
 * that was opened through the same instance.
 */
public class Helper {
    /**
     * Legacy camera handle set by openCamera and cleared by releaseCamera; the pre-M torch calls
     * act on it and do nothing while it is null.
     */
    private Camera camera;
    private Camera.Parameters parameters;
    private CameraManager cameraManager;
    /**
     * Torch state seen by the call patterns; each tick flips it, and onFinish turns the torch off
     * only when it is true.
     */
    boolean flashOn = false;
    /**
     * Torch state of the previews; a call pattern also clears it and turns the torch off before it
     * starts.
     */
    boolean testOn = false;
    /**
     * Torch state of the SMS patterns, shared by all three.
     */
    boolean smsOn = false;
    /**
     * Running call-pattern timers, public so code outside this class can reach them; each
     * flashStyleForCall method replaces its own field with a new timer.
     */
    public CountDownTimer styleForCall1;
    public CountDownTimer styleForCall2;
    public CountDownTimer styleForCall3;
    /**
     * Preview timers; every preview and call-pattern method cancels all three before starting.
     */
    CountDownTimer testStyleForCall1;
    CountDownTimer testStyleForCall2;
    CountDownTimer testStyleForCall3;
    public CountDownTimer styleForSMS1;
    public CountDownTimer styleForSMS2;
    public CountDownTimer styleForSMS3;
    SharedPreferences sp;
    SharedPreferences.Editor spE;
    /**
     * Switch values cached by checkIsEnabled, where unset keys read as true.
     */
    boolean enabled;
    boolean call;
    boolean sms;
    boolean normal;
    boolean vibrate;
    boolean silent;
    /**
     * Last result of getModeOfPhone. It keeps its old value, starting at NORMAL (0), when the
     * ringer mode matches none of the three cases.
     */
    int mode;
    /**
     * Mode codes returned by getModeOfPhone. IncomingSMSReceiver indexes its ringer-mode switches
     * by them, so these must keep their numbers.
     */
    static final int NORMAL = 0;
    static final int VIBRATE = 1;
    static final int SILENT = 2;
    Context context;


    /**
     * The preferences file name comes from a string resource, so every class that resolves the
     * same resource reads the same file.
     */
    public Helper(Context context){
        this.context= context;
        sp = context.getSharedPreferences(context.getResources().getString(R.string.main_sp), Context.MODE_PRIVATE);
    }

    /**
     * Keeps IncomingCallReceiver enabled only when the master switch, the call switch and the
     * switch for the current ringer mode are all true; any false one disables it. Example: enabled
     * and call on, phone on vibrate, vibrate switch off, so the VIBRATE case runs
     * disableFlashForCall. The receiver keeps that state until the next call, so the result
     * reflects the ringer mode at the moment of the call.
     */
    public void checkIsEnabled(){
        call = sp.getBoolean(context.getResources().getString(R.string.on_call), true);
        sms = sp.getBoolean(context.getResources().getString(R.string.on_sms), true);
        enabled = sp.getBoolean(context.getResources().getString(R.string.enabled), true);
        normal = sp.getBoolean(context.getResources().getString( R.string.normal_mode), true);
        vibrate = sp.getBoolean(context.getResources().getString( R.string.vibrate_mode), true);
        silent = sp.getBoolean(context.getResources().getString( R.string.silent_mode), true);

        if(enabled){
            if (call){
                switch (getModeOfPhone()){
                    case NORMAL:
                        if(normal)
                            enableFlashForCall();
                        else
                            disableFlashForCall();
                        break;

                    case VIBRATE:
                        if(vibrate)
                            enableFlashForCall();
                        else
                            disableFlashForCall();
                        break;

                    case SILENT :
                        if(silent)
                            enableFlashForCall();
                        else
                            disableFlashForCall();
                        break;
                }
            }else{
                disableFlashForCall();
            }
        }else{
            disableFlashForCall();
        }
    }


    /**
     * Maps the AudioManager ringer modes to the NORMAL, VIBRATE and SILENT codes, storing the code
     * in mode as well as returning it.
     */
    public int getModeOfPhone(){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //Getting the user's ringtone mode
        switch (audioManager.getRingerMode()){
            case AudioManager.RINGER_MODE_SILENT:
                mode=SILENT;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                mode = VIBRATE;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                mode=NORMAL;
                break;
        }

        return mode;
    }


    /**
     * DEFAULT restores the state declared in the manifest rather than forcing enabled;
     * DONT_KILL_APP keeps the app process running across the change.
     */
    void enableFlashForCall(){
        ComponentName component = new ComponentName(context, IncomingCallReceiver.class);
        context.getPackageManager().setComponentEnabledSetting( component, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    /**
     * While the component is disabled, the system delivers no broadcasts to IncomingCallReceiver.
     */
    void disableFlashForCall(){
        ComponentName component = new ComponentName(context, IncomingCallReceiver.class);
        context.getPackageManager().setComponentEnabledSetting( component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    }






    /**
     * Fast call pattern: the torch toggles every 100 ms for 30 s, about 300 ticks and so about 150
     * on-phases.
     */
    public void flashStyleForCall1(){
        // Stops any preview first so that two timers do not drive the torch at once, then turns
        // off a torch the preview left on.
        if(testStyleForCall1 != null)
            testStyleForCall1.cancel();
        if(testStyleForCall2 != null)
            testStyleForCall2.cancel();
        if(testStyleForCall3 != null)
            testStyleForCall3.cancel();

        if(testOn){
            testOn = false;
            turnFlashlightOff();
        }

        styleForCall1 = new CountDownTimer(30000, 100) {
            public void onTick(long millisUntilFinished) {

                if (!flashOn) {
                    turnFlashlightOn();
                    flashOn = true;

                } else {
                    turnFlashlightOff();
                    flashOn = false;

                }
            }

            // Leaves the torch off whatever the parity of the tick count, then releases the
            // camera; releaseCamera does nothing when no camera is held, as on M and later.
            public void onFinish() {
                if(flashOn){
                    turnFlashlightOff();
                    flashOn = false;
                }
                releaseCamera();

            }


        };
        styleForCall1.start();
    }

    /**
     * Same as pattern 1 with 300 ms steps: about 100 ticks over 30 s.
     */
    public void flashStyleForCall2(){
        if(testStyleForCall1 != null)
            testStyleForCall1.cancel();
        if(testStyleForCall2 != null)
            testStyleForCall2.cancel();
        if(testStyleForCall3 != null)
            testStyleForCall3.cancel();

        if(testOn){
            testOn = false;
            turnFlashlightOff();
        }

        styleForCall2 = new CountDownTimer(30000, 300) {
            public void onTick(long millisUntilFinished) {
                if (!flashOn) {
                    turnFlashlightOn();
                    flashOn = true;
                } else {
                    turnFlashlightOff();
                    flashOn = false;
                }
            }

            public void onFinish() {
                if(flashOn){
                    turnFlashlightOff();
                    flashOn = false;
                }
                releaseCamera();
            }


        };
        styleForCall2.start();
    }

    /**
     * Same again with 500 ms steps: about 60 ticks over 30 s.
     */
    public void flashStyleForCall3(){
        if(testStyleForCall1 != null)
            testStyleForCall1.cancel();
        if(testStyleForCall2 != null)
            testStyleForCall2.cancel();
        if(testStyleForCall3 != null)
            testStyleForCall3.cancel();

        if(testOn){
            testOn = false;
            turnFlashlightOff();
        }

        styleForCall3 = new CountDownTimer(30000, 500) {
         public void onTick(long millisUntilFinished) {
                if (!flashOn) {
                    turnFlashlightOn();
                    flashOn = true;
                } else {
                    turnFlashlightOff();
                    flashOn = false;
                }
            }

            public void onFinish() {
                if(flashOn){
                    turnFlashlightOff();
                    flashOn = false;
                }
                releaseCamera();
            }


        };
        styleForCall3.start();
    }




    /**
     * Previews pattern 1 for 5 s. It first stops any running preview, its own included, and clears
     * a torch it left on.
     */
    public void testFlashStyleForSMS1(){

        if(testStyleForCall1 != null)
            testStyleForCall1.cancel();
        if(testStyleForCall2 != null)
            testStyleForCall2.cancel();
        if(testStyleForCall3 != null)
            testStyleForCall3.cancel();

        if(testOn){
            testOn = false;
            turnFlashlightOff();
        }
        // Five-second preview in 100 ms steps, about 50 ticks; it shares testOn with the other two
        // previews.
        testStyleForCall1 = new CountDownTimer(5000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!testOn) {
                    turnFlashlightOn();
                    testOn = true;
                } else {
                    turnFlashlightOff();
                    testOn = false;
                }
            }

            public void onFinish() {
                if(testOn){
                    turnFlashlightOff();
                    testOn = false;
                }

                releaseCamera();
            }

        };
        testStyleForCall1.start();
    }

    /**
     * Preview of pattern 2 in 300 ms steps for 5 s, about 17 ticks. It cancels the same three
     * preview timers as the other previews, only in a different order.
     */
    public void testFlashStyleForSMS2(){

        if(testStyleForCall2 != null)
            testStyleForCall2.cancel();
        if(testStyleForCall1 != null)
            testStyleForCall1.cancel();
        if(testStyleForCall3 != null)
            testStyleForCall3.cancel();

        if(testOn){
            testOn = false;
            turnFlashlightOff();
        }

        testStyleForCall2 = new CountDownTimer(5000, 300) {
            public void onTick(long millisUntilFinished) {
                if (!testOn) {
                    turnFlashlightOn();
                    testOn = true;
                } else {
                    turnFlashlightOff();
                    testOn = false;
                }
            }

            public void onFinish() {
                if(testOn){
                    turnFlashlightOff();
                    testOn = false;
                }

                releaseCamera();
            }

        };
        testStyleForCall2.start();
    }

    /**
     * Preview of pattern 3 in 500 ms steps for 5 s, about 10 ticks.
     */
    public void testFlashStyleForSMS3(){

        if(testStyleForCall3 != null)
            testStyleForCall3.cancel();
        if(testStyleForCall2 != null)
            testStyleForCall2.cancel();
        if(testStyleForCall1 != null)
            testStyleForCall1.cancel();

        if(testOn){
            testOn = false;
            turnFlashlightOff();
        }

        testStyleForCall3 = new CountDownTimer(5000, 500) {
            public void onTick(long millisUntilFinished) {
                if (!testOn) {
                    turnFlashlightOn();
                    testOn = true;
                } else {
                    turnFlashlightOff();
                    testOn = false;
                }
            }

            public void onFinish() {
                if(testOn){
                    turnFlashlightOff();
                    testOn = false;
                }

                releaseCamera();
            }

        };
        testStyleForCall3.start();
    }




    /**
     * SMS pattern 1 in 100 ms steps for 3 s, about 30 ticks. Unlike the call patterns it cancels
     * no other timer, so it can run alongside them while each one flips the torch by its own flag.
     */
    public void flashStyleForSMS1(){

        styleForSMS1 = new CountDownTimer(3000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!smsOn) {
                    turnFlashlightOn();
                    smsOn = true;
                } else {
                    turnFlashlightOff();
                    smsOn = false;
                }
            }

            public void onFinish() {
                if(smsOn){
                    turnFlashlightOff();
                    smsOn = false;
                }
                releaseCamera();
            }

        };
        styleForSMS1.start();
    }

    /**
     * 300 ms steps for 3 s: about 10 ticks, 5 of them turning the torch on.
     */
    public void flashStyleForSMS2(){
        styleForSMS2 = new CountDownTimer(3000, 300) {
            public void onTick(long millisUntilFinished) {
                if (!smsOn) {
                    turnFlashlightOn();
                    smsOn = true;
                } else {
                    turnFlashlightOff();
                    smsOn = false;
                }
            }

            public void onFinish() {
                if(smsOn){
                    turnFlashlightOff();
                    smsOn = false;
                }
                releaseCamera();
            }

        };
        styleForSMS2.start();
    }

    /**
     * 500 ms steps for 3 s: about 6 ticks.
     */
    public void flashStyleForSMS3(){
        styleForSMS3 = new CountDownTimer(3000, 500) {
            public void onTick(long millisUntilFinished) {
                if (!smsOn) {
                    turnFlashlightOn();
                    smsOn = true;
                } else {
                    turnFlashlightOff();
                    smsOn = false;
                }
            }

            public void onFinish() {
                if(smsOn){
                    turnFlashlightOff();
                    smsOn = false;
                }
                releaseCamera();
            }

        };
        styleForSMS3.start();
    }


    /**
     * Used for the pre-M torch path, where callers invoke it before starting a pattern. It does
     * nothing if a camera is already held or the probe reports the camera busy.
     */
    public void openCamera(){
        if(camera == null && !isCameraOpen()) {
            camera = Camera.open();
            try {
                // A failure here is only printed, and startPreview still runs.
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        }

    }

    // Probes the camera by opening and releasing it; a failure to open means it is in use
    boolean isCameraOpen(){
        try {
            // This writes the camera field, which openCamera then overwrites with a fresh open.
            camera = Camera.open();

        } catch (RuntimeException e) {
            return true;
        }finally {
            if (camera != null) {
                camera.release();
            }
        }

        return false;
    }

    /**
     * Stops the preview before releasing, then clears the field so that a later openCamera can
     * open again.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


   /**
    * On M and later it sets torch mode on the first camera id through CameraManager and needs no
    * open camera. Below M it sets FLASH_MODE_TORCH on the open camera and does nothing without
    * one. Errors are printed and swallowed, so a pattern keeps ticking.
    */
   private void turnFlashlightOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

                if (cameraManager != null) {
                    String cameraId = cameraManager.getCameraIdList()[0];
                    try {
                        cameraManager.setTorchMode(cameraId, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

        } else {

            if (camera != null) {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        }
    }


   /**
    * Mirror of turnFlashlightOn: it sets torch mode false, or FLASH_MODE_OFF below M.
    */
   public void turnFlashlightOff(){
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           try {
               cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
               if (cameraManager != null) {
                   String cameraId = cameraManager.getCameraIdList()[0];
                   try {
                       cameraManager.setTorchMode(cameraId, false);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           } catch (CameraAccessException e) {
               e.printStackTrace();
           }
       }
       else  {
           if(camera != null ) {
               parameters = camera.getParameters();
               parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
               camera.setParameters(parameters);
           }
       }
   }
}
