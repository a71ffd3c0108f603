/*
 * Fifty-two named int identifiers; fifty of them fill 0x7f050000 through 0x7f050031 without gaps
 * or repeats, while realtabcontent and framecontent lie far below that span. Source order follows
 * neither the alphabet nor the values, so code must refer to names, and as compile-time constants
 * the values are inlined into reading classes.
 */
package unnamed;

public final class IdResources {
    public static final int ScrollView01=0x7f050005;
    /**
     * action_settings also appears in StringResources as 0x7f06002b; this value, 0x7f05002d, is a
     * different identifier.
     */
    public static final int action_settings=0x7f05002d;
    public static final int button_confirm=0x7f05002b;
    public static final int button_finished=0x7f050017;
    public static final int button_purchase=0x7f05000e;
    public static final int check_box_show_hints=0x7f050016;
    public static final int color_bar=0x7f05000f;
    public static final int gauge_layout=0x7f05000d;
    public static final int gauge_device_tesla_layout=0x7f050022;
    public static final int gauge_device_tilt_layout=0x7f05001f;
    public static final int gauge_gps_bearing_layout=0x7f050021;
    public static final int gauge_magnetic_bearing_layout=0x7f050020;
    public static final int image_color_bar=0x7f050012;
    public static final int image_developer_icon=0x7f050010;
    public static final int image_icon_compass=0x7f05001d;
    public static final int image_icon_satellite=0x7f05001c;
    public static final int image_rotation=0x7f050015;
    public static final int introduction_image=0x7f05002a;
    public static final int label=0x7f050029;
    public static final int label_app_description=0x7f050007;
    public static final int label_developer_description=0x7f050011;
    public static final int label_latitude=0x7f050024;
    public static final int label_longitude=0x7f050027;
    public static final int label_sensor_name=0x7f050006;
    public static final int label_y_axis=0x7f05000b;
    public static final int layout_statistics=0x7f050008;
    public static final int layout_latitude=0x7f050023;
    public static final int layout_longitude=0x7f050026;
    public static final int table_statistics_left=0x7f050009;
    public static final int table_statistics_left_row_0=0x7f05000a;
    public static final int text_header=0x7f050013;
    public static final int text_info=0x7f050014;
    public static final int value_y_axis=0x7f05000c;
    /**
     * The textView and imageView suffixes do not follow value order: textView1 is 0x7f050018,
     * textView3 0x7f050019, imageView1 0x7f05001a and textView2 0x7f05001b.
     */
    public static final int textView1=0x7f050018;
    public static final int textView2=0x7f05001b;
    public static final int imageView1=0x7f05001a;
    public static final int textView3=0x7f050019;
    public static final int value_lattitude=0x7f050025;
    public static final int map=0x7f05002c;
    public static final int value_longitude=0x7f050028;
    public static final int purchase_layout=0x7f05001e;
    /**
     * realtabcontent and framecontent, at 0x01010001 and 0x01010000, fall outside the 0x7f050000
     * span of the other ids, so a range test built from that span would reject them.
     */
    public static final int realtabcontent=0x01010001;
    public static final int framecontent=0x01010000;
    /**
     * none, normal, satellite, terrain and hybrid hold the five lowest values, 0x7f050000 to
     * 0x7f050004, in that order.
     */
    public static final int none=0x7f050000;
    public static final int normal=0x7f050001;
    public static final int satellite=0x7f050002;
    public static final int terrain=0x7f050003;
    public static final int hybrid=0x7f050004;
    public static final int menu_compass=0x7f05002e;
    public static final int menu_reset=0x7f05002f;
    public static final int menu_view=0x7f050030;
    public static final int menu_settings_logger_log_data=0x7f050031;
}
