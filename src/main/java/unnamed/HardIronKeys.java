/*
 * String keys for the stored hard-iron offsets on three axes and the calibrated and enabled flags.
 */
package unnamed;

public class HardIronKeys {
	public static final String HARD_IRON_ALPHA = "hard_iron_alpha";
	public static final String HARD_IRON_BETA = "hard_iron_beta";
	/**
	 * Stored values are looked up by this exact string, not by the constant's name.
	 */
	public static final String HARD_IRON_GAMMA = "hard_iron_gama";
	public static final String HARD_IRON_CALIBRATED = "hard_iron_calibrated";
	public static final String HARD_IRON_ENABLED = "hard_iron_enabled";
}
