/*
 * Nine layout-named int identifiers, alphabetical and valued consecutively from 0x7f030000 to
 * 0x7f030008, so each line is one more than the previous. They are compile-time constants inlined
 * into the classes that read them.
 */
package unnamed;

public final class LayoutResources {
    public static final int calibrate_hard_iron_layout=0x7f030000;
    public static final int calibrate_hard_iron_tip_0_layout=0x7f030001;
    public static final int calibration_layout=0x7f030002;
    public static final int field_distortion_layout=0x7f030003;
    public static final int gauge_sensor_fragment=0x7f030004;
    public static final int icon_list=0x7f030005;
    public static final int introduction_layout=0x7f030006;
    public static final int map_v2_fragment=0x7f030007;
    public static final int tabbed_layout=0x7f030008;
}
