/*
 * Prints the app's first two screens as text. start() builds the splash and prints it, runs the
 * main looper for 6 s so the splash can start its successor, then builds that activity from the
 * splash's intent and prints it. print names the screen, walks its content view and adds a showing
 * dialog's title and positive button. printControls goes depth first and gives each visible view
 * with an id a line with its resource name, class, text and, for compound buttons, on or off;
 * words collects text from children without an id so that it shows on their parent's line.
 */
package com.example.flashoncall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.flashoncall.Activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's part, with Robolectric as the phone: starts LoadingActivity, lets the splash run
 * out, starts the activity that the app asked for and prints which screen is up, its visible
 * controls and any dialog. Run by README's start command (mvn -q test -Dtest=Start); the test
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        print(splash);
        // If the splash has started nothing by now, next is null and the following line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> nextClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        print(Robolectric.buildActivity(nextClass, next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printControls(activity.findViewById(android.R.id.content));
        // The most recent dialog of the whole run, so a dialog from the splash would be printed
        // again if it were still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
    }

    private static void printControls(View view) {
        // isShown() also checks the ancestors, so a hidden container hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // The content root has an id but is not a control, so it gets no line; its children are
        // still walked.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String line = "  " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")";
            String words = words(view).trim();
            if (!words.isEmpty()) {
                line += " \"" + words + "\"";
            }
            if (view instanceof CompoundButton) {
                line += ((CompoundButton) view).isChecked() ? " on" : " off";
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printControls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String words(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String words = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Children with their own id get their own line, so their text is left out here to
                // avoid printing it twice.
                if (child.isShown() && child.getId() == View.NO_ID) {
                    // Each part adds a leading space; printControls trims the result, and an empty
                    // result adds no text.
                    words += " " + words(child);
                }
            }
        }
        return words;
    }
}
