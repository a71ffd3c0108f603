/*
 * Names of the preference files the program uses for calibration, hints, skins and GPS settings.
 */
package unnamed;

/**
 * Listed preference file names
 */
public class PreferenceFileNames {
	/**
	 * OrientationFusion reads hard-iron offsets, soft-iron scalars and both calibration flags from
	 * this file.
	 */
	public static final String HARD_IRON_OFFSET_PREFERENCES = "hard_iron_offset_preferences";
	public static final String HINTS_PREFERENCES = "hints_preferences";
	public static final String SKINS_PREFERENCES = "skins_preferences";
	public static final String GPS_PREFERENCES = "gps_preferences";
}
