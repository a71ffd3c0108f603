/*
 * Starts the app's launcher activity under Robolectric, follows each activity it starts in turn,
 * then prints the texts on the last screen and saves that screen as a PNG. The single test method
 * builds each activity through its full lifecycle, optionally clicks the confirm button, and runs
 * queued main-looper work before looking for the next started activity. Once no activity is
 * started, the final activity's decor view is walked recursively for visible texts and drawn into
 * a bitmap.
 */
package com.selrono.compasoidfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's launcher activity,
 * then each activity that it starts. -Dlaunch.taps=N taps the screen's confirm button N times
 * first. Prints the texts on screen and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher entry for this package from the manifest, so the run begins where
        // a home-screen launch would.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Defaults to 0 when the property is absent or not a number, so no taps are made.
        int taps = Integer.getInteger("launch.taps", 0);
        Activity activity = null;
        // Each pass handles one screen, and the loop ends on the first activity that starts no
        // other; activity then holds that last screen.
        while (intent != null) {
            // setup() drives the activity through create, start, resume and visible, so its views
            // are laid out before they are searched.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            View confirm = activity.findViewById(R.id.button_confirm);
            // Tapping stops as soon as a click has started an activity, so any remaining taps
            // carry over to the next screen. For example, with 3 taps, if the second click starts
            // an activity, the new screen receives 1 tap.
            while (confirm != null && taps > 0
                    && Shadows.shadowOf(activity).peekNextStartedActivity() == null) {
                confirm.performClick();
                taps--;
            }
            // Runs work posted to the main looper, so activities started from posted callbacks are
            // recorded before they are checked.
            ShadowLooper.idleMainLooper();
            // Takes and removes the recorded intent; null when nothing was started, which ends the
            // loop.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + " \"" + activity.getTitle() + "\"");
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        if (tabs != null) {
            // Robolectric's TabHost keeps the tabs but draws no tab bar.
            System.out.println("  [tab " + tabs.getCurrentTabTag() + "]");
        }
        // Only the decor view of the final activity is printed.
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view as laid out, with an alpha channel.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/screen.png");
        // The target directory must already exist, or FileOutputStream throws; try-with-resources
        // closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    /**
     * Prints depth-first in child order; an invisible or gone view is skipped together with its
     * whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print their labels here too; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
