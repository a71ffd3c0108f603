package unnamed;

/**
 * Starts unavailable, because 291 is not 256; isAvailable turns true only after setState is given
 * 256.
 */
public class DefaultSensorState implements StateListener {

	// Initial state code; 256 is the code reported as available
	private int state = 291;

	@Override
	public void setState(int state, StateCallback callback) {
		this.state = state;
	}

	@Override
	public boolean isAvailable() {
		return state == 256;
	}
}
