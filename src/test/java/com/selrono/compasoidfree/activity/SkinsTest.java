/*
 * Opens the skin dialog from the activity's menu and picks a skin by list position. It then checks
 * which gauge view class lands in each gauge layout and whether the purchase layout shows. Skin 7
 * is free: it is saved on pause, and the Calibrate menu opens the calibration screen. Skin 3 is a
 * premium blue one: its gauges appear, but the readout stays at 0 and Calibrate opens nothing. Its
 * purchase button hands the blue SKU to the fragment's purchase listener, which the test replaces
 * by reflection to catch the result.
 */
package com.selrono.compasoidfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.hardiron.HardIronLSFCalibratorActivity;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeBearingBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeDigitalBearingBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeRotationBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeTeslaBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeBearingFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeDigitalBearingFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeRotationFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeTeslaFlatTextureView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BillingResult;
import unnamed.Purchase;
import unnamed.PurchaseCompletedListener;

/** Jobs: the skin dialog and its skins, premium ones locked; the Calibrate menu. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {

    /**
     * The View menu item opens the latest alert dialog, whose list must hold eight skins.
     */
    private static void chooseSkin(CompassScreen screen, int position) {
        Shadows.shadowOf(screen.activity).clickMenuItem(R.id.menu_view);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) Shadows.shadowOf(dialog).getView();
        assertEquals(8, list.getAdapter().getCount());
        // The row view is built from the adapter, so the click carries a real view along with its
        // position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Class<?> gaugeIn(CompassScreen screen, int layout) {
        // Each layout holds the skin's gauge view as its first child.
        return ((ViewGroup) screen.view(layout)).getChildAt(0).getClass();
    }

    private static Intent calibrateMenu(CompassScreen screen) {
        Shadows.shadowOf(screen.activity).clickMenuItem(R.id.menu_compass);
        // Null when the menu item started no activity.
        return Shadows.shadowOf(screen.activity).getNextStartedActivity();
    }

    @Test
    public void freeSkinPutsItsFiveGaugesInTheLayoutIsKeptAndCalibrates() {
        CompassScreen screen = new CompassScreen(false).start();
        chooseSkin(screen, 7);
        assertEquals(GaugeBearingFlatTextureView.class, gaugeIn(screen, R.id.gauge_layout));
        assertEquals(GaugeRotationFlatTextureView.class, gaugeIn(screen, R.id.gauge_device_tilt_layout));
        assertEquals(GaugeTeslaFlatTextureView.class, gaugeIn(screen, R.id.gauge_device_tesla_layout));
        assertEquals(GaugeDigitalBearingFlatTextureView.class, gaugeIn(screen, R.id.gauge_magnetic_bearing_layout));
        assertEquals(GaugeDigitalBearingFlatTextureView.class, gaugeIn(screen, R.id.gauge_gps_bearing_layout));
        // A free skin shows no purchase offer.
        assertEquals(View.INVISIBLE, screen.view(R.id.purchase_layout).getVisibility());

        Intent calibration = calibrateMenu(screen);
        assertEquals(HardIronLSFCalibratorActivity.class.getName(), calibration.getComponent().getClassName());

        screen.controller.pause();
        // The default is 1, so only a saved 7 passes.
        assertEquals(7, screen.app.getSharedPreferences("skins_preferences", 0).getInt("skin_mode", 1));
    }

    @Test
    public void premiumSkinStaysLockedAndItsButtonAsksTheStoreForItsSku() {
        CompassScreen screen = new CompassScreen(false).start();
        // Resuming set up billing and asked the store for the inventory: nothing is owned.
        assertTrue((Boolean) ReflectionHelpers.getField(screen.fragment(), "subscribed"));
        chooseSkin(screen, 3);
        assertEquals(GaugeBearingBlueTextureView.class, gaugeIn(screen, R.id.gauge_layout));
        assertEquals(GaugeRotationBlueTextureView.class, gaugeIn(screen, R.id.gauge_device_tilt_layout));
        assertEquals(GaugeTeslaBlueTextureView.class, gaugeIn(screen, R.id.gauge_device_tesla_layout));
        assertEquals(GaugeDigitalBearingBlueTextureView.class, gaugeIn(screen, R.id.gauge_magnetic_bearing_layout));
        assertEquals(View.VISIBLE, screen.view(R.id.purchase_layout).getVisibility());

        screen.send(Sensor.TYPE_ACCELEROMETER, CompassScreen.FLAT);
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 20f, 0f, -40f);
        // On a free skin this field reads 270; while the premium skin is locked, the readout stays
        // at 0.
        assertEquals("0\u00b0", screen.text(R.id.value_y_axis));
        // Calibrate starts nothing while a premium skin is locked.
        assertNull(calibrateMenu(screen));

        final List<Purchase> purchases = new ArrayList<Purchase>();
        final List<BillingResult> results = new ArrayList<BillingResult>();
        // Swapped in by reflection so the test records each completed purchase and its result.
        ReflectionHelpers.setField(screen.fragment(), "purchaseListener", new PurchaseCompletedListener() {
            @Override
            public void onPurchaseCompleted(BillingResult result, Purchase purchase) {
                results.add(result);
                purchases.add(purchase);
            }
        });
        screen.view(R.id.button_purchase).performClick();
        assertEquals("sku_compass_geek_skin_blue", purchases.get(0).getSku());
        // The purchase fails, so the blue skin stays unowned.
        assertTrue(results.get(0).isFailure());
        assertFalse((Boolean) ReflectionHelpers.getField(screen.fragment(), "ownsBlue"));
    }
}
