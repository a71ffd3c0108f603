package unnamed;

/**
 * Handed to a StateListener with a new state.
 */
public interface StateCallback {
}
