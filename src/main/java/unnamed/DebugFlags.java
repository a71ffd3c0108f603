/*
 * One compile-time constant set false; readers inline it and need recompiling after changes.
 */
package unnamed;

public final class DebugFlags {
	public static final boolean DEBUG = false;
}
