/*
 * Preference keys for skins: one key for the skin mode and five keys naming individual skins.
 */
package unnamed;

/**
 * Keys for preference file with skins
 */
public class SkinKeys {
	/**
	 * The only key here not naming a specific skin.
	 */
	public static final String SKIN_MODE = "skin_mode";

	public static final String SKIN_WALKER = "skin_walker";
	public static final String SKIN_SHIP = "skin_ship";
	public static final String SKIN_AIRPLANE = "skin_airplane";
	public static final String SKIN_ORANGE = "skin_orange";
	public static final String SKIN_BLUE = "skin_blue";
}
