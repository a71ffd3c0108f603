/*
 * Two string key constants for the first-run hint flag and the calibration hint flag.
 */
package unnamed;

public class CalibrationHintKeys {
	public static final String FIRST_RUN_HINTS_ENABLED = "first_run_hints_enabled";
	public static final String CALIBRATION_HINTS_ENABLED = "calibration_hints_enabled";
}
