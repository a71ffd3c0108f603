/*
 * Drives the hard-iron calibration activity with magnetometer readings taken from a sphere of
 * known centre and radius. It checks the hints dialog, the sample count, the save dialog and the
 * saved offsets. Each reading is followed by idling the main looper, so the activity's handlers
 * have run before a check. A run goes like this: settle on the first spiral point, press
 * Calibrate, send 400 points, press Stop, then one more reading opens the save dialog. Offsets are
 * read back from hard_iron_alpha, hard_iron_beta and hard_iron_gama.
 */
package com.selrono.compasoidfree.hardiron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.activity.CompassTabbedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job: the calibration screen, its hints, sampling, sphere fit, save and reset. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationScreenTest {
    /** The field's centre, the hard-iron offset that the fit should find, and its strength. */
    private static final float[] CENTRE = {12f, -7f, 25f};
    /**
     * The tests check only the fitted centre, never this radius.
     */
    private static final float RADIUS = 45f;

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = Shadows.shadowOf(
            (SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private final SharedPreferences offsets = context.getSharedPreferences("hard_iron_offset_preferences", 0);

    private ActivityController<HardIronLSFCalibratorActivity> start() {
        // Registered before setup() builds the activity.
        sensors.addSensor(magnetometer);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return Robolectric.buildActivity(HardIronLSFCalibratorActivity.class).setup();
    }

    private void send(float x, float y, float z) {
        // Unlike CompassScreen.send, no timestamp is set on these events.
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetometer, new float[] {x, y, z}).build(), magnetometer);
        ShadowLooper.idleMainLooper();
    }

    /** Point i of a spiral over the sphere from near one pole to near the other, in small steps. */
    private void sendSpiralPoint(int i) {
        // t runs from 0 at point 0 to 1 at point 399.
        double t = i / 399.0;
        // Latitude runs from -0.45π to 0.45π, about 81 degrees either side of the equator, so the
        // points never reach a pole.
        double latitude = Math.PI * 0.9 * (t - 0.5);
        // Six full turns of longitude over the 400 points.
        double longitude = t * 12 * Math.PI;
        send(CENTRE[0] + (float) (RADIUS * Math.cos(latitude) * Math.cos(longitude)),
                CENTRE[1] + (float) (RADIUS * Math.cos(latitude) * Math.sin(longitude)),
                CENTRE[2] + (float) (RADIUS * Math.sin(latitude)));
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling the looper lets the click's handler run before the test checks anything.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Held at the spiral's start until the magnetometer's filter has only that point, then
     * Calibrate, turn through the spiral, Stop; the next reading brings the save dialog.
     */
    private AlertDialog calibrate(HardIronLSFCalibratorActivity activity) {
        // Ten equal readings of point 0, so the filtered value settles on that point before
        // sampling starts.
        for (int i = 0; i < 10; i++) {
            sendSpiralPoint(0);
        }
        // The Calibrate button has the id button_purchase; it reads Stop while sampling and
        // Restart afterwards.
        Button calibrate = (Button) activity.findViewById(R.id.button_purchase);
        calibrate.performClick();
        assertEquals("Stop", calibrate.getText().toString());
        for (int i = 0; i < 400; i++) {
            sendSpiralPoint(i);
        }
        calibrate.performClick();
        // The save dialog appears only on the first reading after Stop.
        sendSpiralPoint(399);
        assertEquals("Restart", calibrate.getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save offset to vehicle preferences?", Shadows.shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void hintsShowUntilTheirCheckBoxIsTicked() {
        ActivityController<HardIronLSFCalibratorActivity> controller = start();
        // Shown as soon as the activity starts.
        Dialog hints = ShadowDialog.getLatestDialog();
        assertTrue(hints.isShowing());
        ((CheckBox) hints.findViewById(R.id.check_box_show_hints)).setChecked(true);
        hints.findViewById(R.id.button_finished).performClick();
        assertFalse(hints.isShowing());
        controller.pause().stop();
        // The default is true, so only a saved false passes.
        assertFalse(context.getSharedPreferences("hints_preferences", 0)
                .getBoolean("calibration_hints_enabled", true));

        controller.start();
        // No new hints dialog appears after starting again; the latest dialog is still the first
        // one.
        assertTrue(ShadowDialog.getLatestDialog() == hints);
    }

    @Test
    public void fitsTheSphereCentreSavesOnYesNotOnNoAndResetZeroes() {
        HardIronLSFCalibratorActivity activity = start().get();
        TextView samples = (TextView) activity.findViewById(R.id.value_y_axis);
        sendSpiralPoint(0);
        assertEquals("", samples.getText().toString());

        AlertDialog dialog = calibrate(activity);
        // Not every reading has to become a sample, but more than 300 must.
        assertTrue(Integer.parseInt(samples.getText().toString()) > 300);
        // Pressing No shows a toast and saves nothing.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("The offset was not saved.", ShadowToast.getTextOfLatestToast());
        assertFalse(offsets.contains("hard_iron_alpha"));

        // Each later run on the same field, without Reset, after No and after Yes, saves its centre.
        for (int run = 0; run < 2; run++) {
            AlertDialog next = calibrate(activity);
            // Each run opens a fresh save dialog.
            assertNotSame(dialog, next);
            dialog = next;
            press(next, DialogInterface.BUTTON_POSITIVE);
            // Each axis must be within 0.1 of the true centre.
            assertEquals(CENTRE[0], offsets.getFloat("hard_iron_alpha", 0f), 0.1f);
            assertEquals(CENTRE[1], offsets.getFloat("hard_iron_beta", 0f), 0.1f);
            assertEquals(CENTRE[2], offsets.getFloat("hard_iron_gama", 0f), 0.1f);
            assertTrue(offsets.getBoolean("hard_iron_calibrated", false));
            assertTrue(offsets.getBoolean("hard_iron_enabled", false));
        }

        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_reset);
        // Reset asks for confirmation; Yes zeroes the offset and clears the calibrated flag.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The default is -1, so a removed key fails; reset must write 0.
        assertEquals(0f, offsets.getFloat("hard_iron_alpha", -1f), 0f);
        assertFalse(offsets.getBoolean("hard_iron_calibrated", true));
    }

    @Test
    public void stoppingBeforeFourSamplesKeepsTheOffsetAndOffersNoSave() {
        HardIronLSFCalibratorActivity activity = start().get();
        // The hints dialog shown on start; it stays the latest only if no save dialog opens.
        AlertDialog hints = ShadowAlertDialog.getLatestAlertDialog();
        Button calibrate = (Button) activity.findViewById(R.id.button_purchase);
        calibrate.performClick();
        sendSpiralPoint(0);
        // Stopped after a single sample, fewer than the four unknowns of a sphere: three centre
        // coordinates and a radius.
        calibrate.performClick();
        sendSpiralPoint(0);
        // The reading after Stop ends sampling without opening a save dialog.
        assertFalse(activity.isCalibrating());
        assertSame(hints, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Restart", calibrate.getText().toString());
    }

    @Test
    public void belowApi14EachSkinsSurfaceViewGaugeStartsACalibration() {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to be API 13 by reflection; the real value is put back in finally so later
        // tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
        try {
            for (int skin = 0; skin < 8; skin++) {
                // Committed before start(), so each activity is built with this skin.
                context.getSharedPreferences("skins_preferences", 0).edit().putInt("skin_mode", skin).commit();
                HardIronLSFCalibratorActivity activity = start().get();
                activity.findViewById(R.id.button_purchase).performClick();
                // Every skin must start sampling.
                assertTrue(activity.isCalibrating());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void compassMenuReturnsToTheTabbedScreen() {
        HardIronLSFCalibratorActivity activity = start().get();
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_compass);
        assertEquals(CompassTabbedFragment.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
