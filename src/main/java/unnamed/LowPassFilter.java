/*
 * Smooths multi-axis readings by keeping copies of the most recent ones and returning their
 * per-axis mean on each call.
 */
package unnamed;

import java.util.LinkedList;

/**
 * Moving-average filter: each axis is averaged over the last readings, at most windowSize of them.
 */
public class LowPassFilter {
	private int windowSize = 1;
	private LinkedList<float[]> readings = new LinkedList<float[]>();

	public void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}

	/**
	 * Returns a new array; while fewer than windowSize readings have come, the mean is over those.
	 */
	public float[] filter(float[] values) {
		readings.addLast(values.clone());
		// A window of zero or less empties the list, so filter returns all zeros.
		while (readings.size() > windowSize) {
			readings.removeFirst();
		}

		float[] mean = new float[values.length];
		for (float[] reading : readings) {
			for (int i = 0; i < mean.length; i++) {
				// A window of 3 with readings 1, 2 and 6 gives 1/3 + 2/3 + 6/3 = 3. Stored
				// readings must be at least as long as the newest one.
				mean[i] += reading[i] / readings.size();
			}
		}
		return mean;
	}
}
