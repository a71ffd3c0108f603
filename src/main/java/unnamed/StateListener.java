/*
 * Contract pairing a state update, which carries a callback, with an availability query.
 */
package unnamed;

/**
 * Keeps a state code and tells whether it means available.
 */
public interface StateListener {
	public void setState(int state, StateCallback callback);

	public boolean isAvailable();
}
