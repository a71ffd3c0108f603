/*
 * Builds the five gauges of the chosen skin mode and places them into fixed containers of a given
 * view. setupGauges stores the mode and calls attachGauges, which empties the containers, picks
 * one create method by mode to fill the five Gauge fields, then adds them as SurfaceViews or as
 * TextureViews. That choice comes from useTextureView, fixed once per manager. The result is a new
 * GaugeSet holding those same five objects. The fields are replaced on every call, so earlier
 * gauges stay reachable only through an earlier GaugeSet.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.airplane.GaugeBearingAirplaneSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.airplane.GaugeDigitalAirplaneSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.airplane.GaugeRotationAirplaneSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeBearingBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeDigitalBearingBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeRotationBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeTeslaBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeBearingClassicSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeDigitalBearingClassicSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeRotationClassicSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeTeslaClassicSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.flat.GaugeBearingFlatSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.flat.GaugeDigitalBearingFlatSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.flat.GaugeRotationFlatSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.flat.GaugeTeslaFlatSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.holo.GaugeBearingHoloSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.holo.GaugeDigitalBearingHoloSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.holo.GaugeRotationHoloSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.holo.GaugeTeslaHoloSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.orange.GaugeBearingOrangeSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.orange.GaugeDigitalBearingOrangeSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.orange.GaugeRotationOrangeSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.orange.GaugeTeslaOrangeSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.ship.GaugeBearingShipSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.ship.GaugeDigitalShipSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.ship.GaugeRotationShipSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.walker.GaugeBearingWalkerSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.walker.GaugeDigitalWalkerSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.walker.GaugeRotationWalkerSurfaceView;
import com.selrono.compasoidfree.textureview.gauge.airplane.GaugeBearingAirplaneTextureView;
import com.selrono.compasoidfree.textureview.gauge.airplane.GaugeDigitalAirplaneTextureView;
import com.selrono.compasoidfree.textureview.gauge.airplane.GaugeRotationAirplaneTextureView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeBearingBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeDigitalBearingBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeRotationBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeTeslaBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.classic.GaugeBearingClassicTextureView;
import com.selrono.compasoidfree.textureview.gauge.classic.GaugeDigitalBearingClassicTextureView;
import com.selrono.compasoidfree.textureview.gauge.classic.GaugeRotationClassicTextureView;
import com.selrono.compasoidfree.textureview.gauge.classic.GaugeTeslaClassicTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeBearingFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeDigitalBearingFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeRotationFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeTeslaFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.holo.GaugeBearingHoloTextureView;
import com.selrono.compasoidfree.textureview.gauge.holo.GaugeDigitalBearingHoloTextureView;
import com.selrono.compasoidfree.textureview.gauge.holo.GaugeRotationHoloTextureView;
import com.selrono.compasoidfree.textureview.gauge.holo.GaugeTeslaHoloTextureView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeBearingOrangeTextureView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeDigitalBearingOrangeTextureView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeRotationOrangeTextureView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeTeslaOrangeTextureView;
import com.selrono.compasoidfree.textureview.gauge.ship.GaugeBearingShipTextureView;
import com.selrono.compasoidfree.textureview.gauge.ship.GaugeDigitalShipTextureView;
import com.selrono.compasoidfree.textureview.gauge.ship.GaugeRotationShipTextureView;
import com.selrono.compasoidfree.textureview.gauge.walker.GaugeBearingWalkerTextureView;
import com.selrono.compasoidfree.textureview.gauge.walker.GaugeDigitalWalkerTextureView;
import com.selrono.compasoidfree.textureview.gauge.walker.GaugeRotationWalkerTextureView;

/**
 * 
 * Manages the attachment for gauges and mode changes.
 * 
 * Depending on the device, the gauges are backed either by SurfaceViews or
 * by TextureViews.
 * 
 */
public class GaugeManager {
	/**
	 * Passed to every gauge constructor and kept for the manager's lifetime.
	 */
	private Context context;
	private GaugeSet gaugeSet;
	/**
	 * Skin index set by setupGauges; 0 to 7 each select a skin in attachGauges, and any other
	 * value falls back to classic.
	 */
	private int mode = 0;
	/**
	 * Every create method branches on this, and the add methods cast to the matching view type, so
	 * a gauge built for one choice is only ever attached by the same choice.
	 */
	private boolean useTextureView = DeviceCapabilities.shouldUseTextureView();

	/**
	 * The five current gauges, replaced together by whichever create method runs; each object is
	 * both a Gauge and a SurfaceView or TextureView according to useTextureView.
	 */
	private Gauge bearingGauge;
	private Gauge rotationGauge;
	private Gauge teslaGauge;
	private Gauge magneticGauge;
	private Gauge gpsGauge;

	public GaugeManager(Context context) {
		this.context = context;
	}

	/**
	 * Classic gauges take no premium flag, unlike the orange, blue, airplane, ship and walker
	 * sets.
	 */
	private void createClassicGauges() {
		if (!useTextureView) {
			bearingGauge = new GaugeBearingClassicSurfaceView(context);
			rotationGauge = new GaugeRotationClassicSurfaceView(context);
			teslaGauge = new GaugeTeslaClassicSurfaceView(context);
			magneticGauge = new GaugeDigitalBearingClassicSurfaceView(context);
			// Magnetic and GPS share one digital class and differ only by the titles set after the
			// branch, which serve both view kinds.
			gpsGauge = new GaugeDigitalBearingClassicSurfaceView(context);
		} else {
			bearingGauge = new GaugeBearingClassicTextureView(context);
			rotationGauge = new GaugeRotationClassicTextureView(context);
			teslaGauge = new GaugeTeslaClassicTextureView(context);
			magneticGauge = new GaugeDigitalBearingClassicTextureView(context);
			gpsGauge = new GaugeDigitalBearingClassicTextureView(context);
		}

		magneticGauge.setTitle("Magnetic");
		gpsGauge.setTitle("GPS");
	}

	/**
	 * Empties every container before new gauges are created so the old views leave the layout
	 * first, then builds and attaches the new set.
	 */
	private void attachGauges(View view, boolean skinPremiumEnabled) {
		RelativeLayout gaugeLayout = (RelativeLayout) view
				.findViewById(R.id.gauge_layout);

		// The bearing container is optional; a view without it still gets the four smaller gauges.
		if (gaugeLayout != null) {
			gaugeLayout.removeAllViews();
		}

		RelativeLayout rotationLayout = (RelativeLayout) view
				.findViewById(R.id.gauge_device_tilt_layout);
		// Unlike the bearing container, this one and the next three are used without a null check,
		// so the view has to contain all four.
		rotationLayout.removeAllViews();

		// Tesla
		RelativeLayout teslaLayout = (RelativeLayout) view
				.findViewById(R.id.gauge_device_tesla_layout);
		teslaLayout.removeAllViews();

		// Magnetic Bearing
		RelativeLayout magneticLayout = (RelativeLayout) view
				.findViewById(R.id.gauge_magnetic_bearing_layout);
		magneticLayout.removeAllViews();

		// GPS Bearing
		RelativeLayout gpsLayout = (RelativeLayout) view
				.findViewById(R.id.gauge_gps_bearing_layout);
		gpsLayout.removeAllViews();

		// Example: mode 3 builds the blue set with skinPremiumEnabled passed through; mode 9
		// matches no case and builds the classic set.
		switch (mode) {
		case 0:
			createClassicGauges();
			break;
		// Holo (1), like classic (0) and flat (7), ignores skinPremiumEnabled; the other modes
		// hand it to their constructors.
		case 1:
			createHoloGauges();
			break;
		case 2:
			createOrangeGauges(skinPremiumEnabled);
			break;
		case 3:
			createBlueGauges(skinPremiumEnabled);
			break;
		case 4:
			createAirplaneGauges(skinPremiumEnabled);
			break;
		case 5:
			createShipGauges(skinPremiumEnabled);
			break;
		case 6:
			createWalkerGauges(skinPremiumEnabled);
			break;
		case 7:
			createFlatGauges();
			break;
		default:
			createClassicGauges();
		}

		// Listeners are set before the views are added, so each gauge's start is wired up before
		// its surface can become available.
		if (useTextureView) {
			attachTextureListeners();
			makeTexturesTransparent();

			addTextureGauges(gaugeLayout, rotationLayout, teslaLayout,
					magneticLayout, gpsLayout);

		} else {
			addSurfaceGauges(gaugeLayout, rotationLayout, teslaLayout,
					magneticLayout, gpsLayout);

		}
	}

	/**
	 * Every gauge gets a translucent surface format before it is added. The four smaller ones are
	 * also placed on top of the window, while the bearing gauge is not.
	 */
	private void addSurfaceGauges(RelativeLayout gaugeLayout,
			RelativeLayout rotationLayout, RelativeLayout teslaLayout,
			RelativeLayout magneticLayout, RelativeLayout gpsLayout) {
		((SurfaceView) bearingGauge).getHolder().setFormat(
				PixelFormat.TRANSLUCENT);
		// With no bearing container, the bearing gauge is still created and returned in the
		// GaugeSet but is never added to the layout.
		if (gaugeLayout != null) {
			gaugeLayout.addView((SurfaceView) bearingGauge);
		}

		((SurfaceView) rotationGauge).setZOrderOnTop(true);
		((SurfaceView) rotationGauge).getHolder().setFormat(
				PixelFormat.TRANSLUCENT);
		// The cast holds only because the create method built SurfaceView gauges while
		// useTextureView was false.
		rotationLayout.addView((SurfaceView) rotationGauge);

		((SurfaceView) teslaGauge).setZOrderOnTop(true);
		((SurfaceView) teslaGauge).getHolder().setFormat(
				PixelFormat.TRANSLUCENT);
		teslaLayout.addView((SurfaceView) teslaGauge);

		((SurfaceView) magneticGauge).setZOrderOnTop(true);
		((SurfaceView) magneticGauge).getHolder().setFormat(
				PixelFormat.TRANSLUCENT);
		magneticLayout.addView((SurfaceView) magneticGauge);

		((SurfaceView) gpsGauge).setZOrderOnTop(true);
		((SurfaceView) gpsGauge).getHolder().setFormat(
				PixelFormat.TRANSLUCENT);
		gpsLayout.addView((SurfaceView) gpsGauge);
	}

	/**
	 * The airplane skin has no dedicated tesla class, so the tesla slot reuses the digital
	 * airplane gauge. It gets the title µT and units code 2, while magnetic and GPS get only
	 * titles.
	 */
	private void createAirplaneGauges(boolean skinPremiumEnabled) {
		if (!useTextureView) {
			bearingGauge = new GaugeBearingAirplaneSurfaceView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationAirplaneSurfaceView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeDigitalAirplaneSurfaceView(context,
					skinPremiumEnabled);
			teslaGauge.setTitle("µT");
			// Set right after construction, before the gauge is attached, so it holds before the
			// gauge starts.
			teslaGauge.setUnitsOfMeasure(2);
			magneticGauge = new GaugeDigitalAirplaneSurfaceView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalAirplaneSurfaceView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		} else {
			bearingGauge = new GaugeBearingAirplaneTextureView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationAirplaneTextureView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeDigitalAirplaneTextureView(context,
					skinPremiumEnabled);
			teslaGauge.setTitle("µT");
			teslaGauge.setUnitsOfMeasure(2);
			magneticGauge = new GaugeDigitalAirplaneTextureView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalAirplaneTextureView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		}
	}

	/**
	 * Same slot pattern as classic and holo: dedicated bearing, rotation and tesla classes, and
	 * one digital bearing class for both magnetic and GPS.
	 */
	private void createFlatGauges() {
		if (!useTextureView) {
			bearingGauge = new GaugeBearingFlatSurfaceView(context);
			rotationGauge = new GaugeRotationFlatSurfaceView(context);
			teslaGauge = new GaugeTeslaFlatSurfaceView(context);
			magneticGauge = new GaugeDigitalBearingFlatSurfaceView(context);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalBearingFlatSurfaceView(context);
			gpsGauge.setTitle("GPS");
		} else {
			bearingGauge = new GaugeBearingFlatTextureView(context);
			rotationGauge = new GaugeRotationFlatTextureView(context);
			teslaGauge = new GaugeTeslaFlatTextureView(context);
			magneticGauge = new GaugeDigitalBearingFlatTextureView(context);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalBearingFlatTextureView(context);
			gpsGauge.setTitle("GPS");
		}
	}

	/**
	 * No z-order or pixel format is set on this path; transparency and start/stop handling were
	 * already applied by makeTexturesTransparent and attachTextureListeners.
	 */
	private void addTextureGauges(RelativeLayout gaugeLayout,
			RelativeLayout rotationLayout, RelativeLayout teslaLayout,
			RelativeLayout magneticLayout, RelativeLayout gpsLayout) {
		if (gaugeLayout != null) {
			gaugeLayout.addView((TextureView) bearingGauge);
		}

		// Like the surface path, the four smaller containers are required while only the bearing
		// container may be missing.
		rotationLayout.addView((TextureView) rotationGauge);

		teslaLayout.addView((TextureView) teslaGauge);

		magneticLayout.addView((TextureView) magneticGauge);

		gpsLayout.addView((TextureView) gpsGauge);
	}

	/**
	 * Create the blue gauges.
	 */
	private void createBlueGauges(boolean skinPremiumEnabled) {
		if (!useTextureView) {
			bearingGauge = new GaugeBearingBlueSurfaceView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationBlueSurfaceView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeTeslaBlueSurfaceView(context,
					skinPremiumEnabled);
			magneticGauge = new GaugeDigitalBearingBlueSurfaceView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalBearingBlueSurfaceView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		} else {
			bearingGauge = new GaugeBearingBlueTextureView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationBlueTextureView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeTeslaBlueTextureView(context,
					skinPremiumEnabled);
			magneticGauge = new GaugeDigitalBearingBlueTextureView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalBearingBlueTextureView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		}
	}

	/**
	 * Holo takes no premium flag; magnetic and GPS are told apart only by their titles.
	 */
	private void createHoloGauges() {
		if (!useTextureView) {
			bearingGauge = new GaugeBearingHoloSurfaceView(context);
			rotationGauge = new GaugeRotationHoloSurfaceView(context);
			teslaGauge = new GaugeTeslaHoloSurfaceView(context);
			magneticGauge = new GaugeDigitalBearingHoloSurfaceView(context);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalBearingHoloSurfaceView(context);
			gpsGauge.setTitle("GPS");
		} else {
			bearingGauge = new GaugeBearingHoloTextureView(context);
			rotationGauge = new GaugeRotationHoloTextureView(context);
			teslaGauge = new GaugeTeslaHoloTextureView(context);
			magneticGauge = new GaugeDigitalBearingHoloTextureView(context);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalBearingHoloTextureView(context);
			gpsGauge.setTitle("GPS");
		}
	}

	/**
	 * Create the orange gauges.
	 */
	private void createOrangeGauges(boolean skinPremiumEnabled) {
		if (!useTextureView) {
			bearingGauge = new GaugeBearingOrangeSurfaceView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationOrangeSurfaceView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeTeslaOrangeSurfaceView(context,
					skinPremiumEnabled);
			magneticGauge = new GaugeDigitalBearingOrangeSurfaceView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalBearingOrangeSurfaceView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		} else {
			bearingGauge = new GaugeBearingOrangeTextureView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationOrangeTextureView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeTeslaOrangeTextureView(context,
					skinPremiumEnabled);
			magneticGauge = new GaugeDigitalBearingOrangeTextureView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalBearingOrangeTextureView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		}
	}

	@TargetApi(14)
	private void makeTexturesTransparent() {
		((TextureView) bearingGauge).setOpaque(false);
		((TextureView) rotationGauge).setOpaque(false);
		((TextureView) teslaGauge).setOpaque(false);
		((TextureView) magneticGauge).setOpaque(false);
		((TextureView) gpsGauge).setOpaque(false);
	}

	/**
	 * The ship skin, like airplane and walker, fills the tesla slot with its digital gauge titled
	 * µT and units code 2.
	 */
	private void createShipGauges(boolean skinPremiumEnabled) {
		if (!useTextureView) {
			bearingGauge = new GaugeBearingShipSurfaceView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationShipSurfaceView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeDigitalShipSurfaceView(context,
					skinPremiumEnabled);
			teslaGauge.setTitle("µT");
			teslaGauge.setUnitsOfMeasure(2);
			magneticGauge = new GaugeDigitalShipSurfaceView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalShipSurfaceView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		} else {
			bearingGauge = new GaugeBearingShipTextureView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationShipTextureView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeDigitalShipTextureView(context,
					skinPremiumEnabled);
			teslaGauge.setTitle("µT");
			teslaGauge.setUnitsOfMeasure(2);
			magneticGauge = new GaugeDigitalShipTextureView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalShipTextureView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		}
	}

	/**
	 * Each listener is bound to its own gauge, so a gauge starts and stops with its own surface;
	 * the next setup replaces gauges and listeners together.
	 */
	@TargetApi(14)
	private void attachTextureListeners() {
		((TextureView) bearingGauge)
				.setSurfaceTextureListener(new GaugeSurfaceTextureListener(
						bearingGauge));
		((TextureView) rotationGauge)
				.setSurfaceTextureListener(new GaugeSurfaceTextureListener(
						rotationGauge));
		((TextureView) teslaGauge)
				.setSurfaceTextureListener(new GaugeSurfaceTextureListener(
						teslaGauge));
		((TextureView) magneticGauge)
				.setSurfaceTextureListener(new GaugeSurfaceTextureListener(
						magneticGauge));
		((TextureView) gpsGauge)
				.setSurfaceTextureListener(new GaugeSurfaceTextureListener(
						gpsGauge));
	}

	/**
	 * Same slot pattern as airplane and ship: a digital walker gauge covers tesla, magnetic and
	 * GPS, told apart by titles and, for tesla, units code 2.
	 */
	private void createWalkerGauges(boolean skinPremiumEnabled) {
		if (!useTextureView) {
			bearingGauge = new GaugeBearingWalkerSurfaceView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationWalkerSurfaceView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeDigitalWalkerSurfaceView(context,
					skinPremiumEnabled);
			teslaGauge.setTitle("µT");
			teslaGauge.setUnitsOfMeasure(2);
			magneticGauge = new GaugeDigitalWalkerSurfaceView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalWalkerSurfaceView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		} else {
			bearingGauge = new GaugeBearingWalkerTextureView(context,
					skinPremiumEnabled);
			rotationGauge = new GaugeRotationWalkerTextureView(context,
					skinPremiumEnabled);
			teslaGauge = new GaugeDigitalWalkerTextureView(context,
					skinPremiumEnabled);
			teslaGauge.setTitle("µT");
			teslaGauge.setUnitsOfMeasure(2);
			magneticGauge = new GaugeDigitalWalkerTextureView(context,
					skinPremiumEnabled);
			magneticGauge.setTitle("Magnetic");
			gpsGauge = new GaugeDigitalWalkerTextureView(context,
					skinPremiumEnabled);
			gpsGauge.setTitle("GPS");
		}
	}

	/**
	 * Stores the mode first because attachGauges reads the field rather than a parameter. Example:
	 * setupGauges(view, 4, true) empties the five containers, builds airplane gauges with premium
	 * on, and returns a set whose tesla gauge is titled µT.
	 */
	public GaugeSet setupGauges(View view, int mode, boolean skinPremiumEnabled) {
		this.mode = mode;

		attachGauges(view, skinPremiumEnabled);

		// A new GaugeSet each call; sets returned earlier keep pointing at the old gauges.
		gaugeSet = new GaugeSet();
		gaugeSet.setBearingGauge(bearingGauge);
		gaugeSet.setGpsGauge(gpsGauge);
		gaugeSet.setMagneticGauge(magneticGauge);
		gaugeSet.setRotationGauge(rotationGauge);
		gaugeSet.setTeslaGauge(teslaGauge);

		return gaugeSet;
	}
}
