package unnamed;

/**
 * Keys for preference file with gps settings
 */
public class GpsPreferenceKeys {
	/**
	 * Stored key name; changing the string loses values already saved under it.
	 */
	public static final String GPS_ENABLED = "gps_enabled";
}
