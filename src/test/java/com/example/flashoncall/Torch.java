/*
 * Test helper that registers camera "0" with Robolectric's CameraManager and samples its torch
 * state. Create it before the code under test looks for a camera, then use togglesWithin to
 * advance time and count changes.
 */
package com.example.flashoncall;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Gives Robolectric's CameraManager a camera "0" and watches its torch while the main looper runs.
 */
final class Torch {

    private final ShadowCameraManager cameraManager;

    Torch(Context context) throws CameraAccessException {
        CameraManager manager = context.getSystemService(CameraManager.class);
        cameraManager = shadowOf(manager);
        cameraManager.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Sets a known starting state, so that isOn() reads false before any blinking.
        manager.setTorchMode("0", false);
    }

    boolean isOn() {
        return cameraManager.getTorchMode("0");
    }

    /**
     * Runs the main looper for the given time in 50 ms steps and counts the torch's changes.
     */
    int togglesWithin(long millis) {
        int toggles = 0;
        boolean last = isOn();
        // Sampling every 50 ms counts an on and off that both fall inside one step as no change;
        // for example, 3500 ms means 70 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (isOn() != last) {
                toggles++;
                // Tracks the sampled state, so each flip counts once however long the torch stays
                // in it.
                last = !last;
            }
        }
        return toggles;
    }
}
