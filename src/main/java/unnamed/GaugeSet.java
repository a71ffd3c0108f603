/*
 * Holder for the five gauges of one setup, filled by GaugeManager.setupGauges. Every slot starts
 * null, and each getter returns whatever its setter last stored.
 */
package unnamed;

public class GaugeSet {
	private Gauge bearingGauge;
	private Gauge rotationGauge;
	private Gauge teslaGauge;
	private Gauge magneticGauge;
	private Gauge gpsGauge;

	public Gauge getBearingGauge() {
		return bearingGauge;
	}

	public void setBearingGauge(Gauge bearingGauge) {
		this.bearingGauge = bearingGauge;
	}

	public Gauge getRotationGauge() {
		return rotationGauge;
	}

	public void setRotationGauge(Gauge rotationGauge) {
		this.rotationGauge = rotationGauge;
	}

	public Gauge getMagneticGauge() {
		return magneticGauge;
	}

	public void setMagneticGauge(Gauge magneticGauge) {
		this.magneticGauge = magneticGauge;
	}

	public Gauge getGpsGauge() {
		return gpsGauge;
	}

	public void setGpsGauge(Gauge gpsGauge) {
		this.gpsGauge = gpsGauge;
	}

	public Gauge getTeslaGauge() {
		return teslaGauge;
	}

	public void setTeslaGauge(Gauge teslaGauge) {
		this.teslaGauge = teslaGauge;
	}

}
