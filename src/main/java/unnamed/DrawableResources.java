/*
 * Eighty-two image-named int constants, listed alphabetically, whose values rise by one per line
 * from 0x7f020000 to 0x7f020051, so source order and numeric order agree. The values are
 * compile-time constants, inlined into classes that read them, which must therefore be recompiled
 * if any value changes. Several names recur in other constant classes with different values, so
 * the class qualifier, not the bare name, selects the identifier.
 */
package unnamed;

public final class DrawableResources {
    public static final int airplane_calibrate_compass_face=0x7f020000;
    public static final int airplane_compass_face=0x7f020001;
    public static final int airplane_compass_icon=0x7f020002;
    public static final int airplane_gauge_bezel=0x7f020003;
    public static final int blue_compass_icon=0x7f020004;
    public static final int buy_button_background=0x7f020005;
    public static final int circle=0x7f020006;
    public static final int classic_gauge_icon=0x7f020007;
    /**
     * color_bar also exists in IdResources as 0x7f05000f; the two are unrelated values told apart
     * only by the class name.
     */
    public static final int color_bar=0x7f020008;
    /**
     * Sign-in icons occupy 0x7f020009 to 0x7f020014: a plain dark and light entry plus disabled,
     * disabled_focus, focus, normal and pressed variants for each theme, twelve in all; the text
     * set at 0x7f020015 to 0x7f020020 follows the same pattern.
     */
    public static final int common_signin_btn_icon_dark=0x7f020009;
    public static final int common_signin_btn_icon_disabled_dark=0x7f02000a;
    public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02000b;
    public static final int common_signin_btn_icon_disabled_focus_light=0x7f02000c;
    public static final int common_signin_btn_icon_disabled_light=0x7f02000d;
    public static final int common_signin_btn_icon_focus_dark=0x7f02000e;
    public static final int common_signin_btn_icon_focus_light=0x7f02000f;
    public static final int common_signin_btn_icon_light=0x7f020010;
    public static final int common_signin_btn_icon_normal_dark=0x7f020011;
    public static final int common_signin_btn_icon_normal_light=0x7f020012;
    public static final int common_signin_btn_icon_pressed_dark=0x7f020013;
    public static final int common_signin_btn_icon_pressed_light=0x7f020014;
    /**
     * common_signin_btn_text_dark here is 0x7f020015, while ColorResources gives the same name
     * 0x7f04001c, so statically importing both would make the bare name ambiguous.
     */
    public static final int common_signin_btn_text_dark=0x7f020015;
    public static final int common_signin_btn_text_disabled_dark=0x7f020016;
    public static final int common_signin_btn_text_disabled_focus_dark=0x7f020017;
    public static final int common_signin_btn_text_disabled_focus_light=0x7f020018;
    public static final int common_signin_btn_text_disabled_light=0x7f020019;
    public static final int common_signin_btn_text_focus_dark=0x7f02001a;
    public static final int common_signin_btn_text_focus_light=0x7f02001b;
    public static final int common_signin_btn_text_light=0x7f02001c;
    public static final int common_signin_btn_text_normal_dark=0x7f02001d;
    public static final int common_signin_btn_text_normal_light=0x7f02001e;
    public static final int common_signin_btn_text_pressed_dark=0x7f02001f;
    public static final int common_signin_btn_text_pressed_light=0x7f020020;
    /**
     * The introduction images are suffixed 0, 1, 2, 3 and 5 but valued consecutively, so adding an
     * index to compass_geek_introduction_0 reaches compass_geek_introduction_5 at index 4; for
     * example 0x7f020021 + 4 = 0x7f020025.
     */
    public static final int compass_geek_introduction_0=0x7f020021;
    public static final int compass_geek_introduction_1=0x7f020022;
    public static final int compass_geek_introduction_2=0x7f020023;
    public static final int compass_geek_introduction_3=0x7f020024;
    public static final int compass_geek_introduction_5=0x7f020025;
    /**
     * compensation, compensation_blue and compensation_red sit at 0x7f020026 to 0x7f020028, the
     * unsuffixed entry first because the list is alphabetical.
     */
    public static final int compensation=0x7f020026;
    public static final int compensation_blue=0x7f020027;
    public static final int compensation_red=0x7f020028;
    public static final int confirm_button_background=0x7f020029;
    public static final int flat_compass_icon=0x7f02002a;
    /**
     * The three gauge backgrounds are valued 0x7f02002b, 0x7f02002c and 0x7f02002d in the order
     * black, blue, orange.
     */
    public static final int gauge_background_black=0x7f02002b;
    public static final int gauge_background_blue=0x7f02002c;
    public static final int gauge_background_orange=0x7f02002d;
    public static final int gauge_compass_calibrate_guide_holo=0x7f02002e;
    public static final int gauge_compass_hand_holo=0x7f02002f;
    public static final int gauge_compass_indicator_holo=0x7f020030;
    public static final int gauge_compass_ring_holo=0x7f020031;
    public static final int gauge_guide=0x7f020032;
    public static final int gauge_tesla_hand_holo=0x7f020033;
    public static final int geek_calibrate=0x7f020034;
    public static final int geek_skin=0x7f020035;
    public static final int holo_gauge_icon=0x7f020036;
    public static final int ic_launcher=0x7f020037;
    public static final int ic_plusone_medium_off_client=0x7f020038;
    public static final int ic_plusone_small_off_client=0x7f020039;
    public static final int ic_plusone_standard_off_client=0x7f02003a;
    public static final int ic_plusone_tall_off_client=0x7f02003b;
    public static final int icon_logger=0x7f02003c;
    public static final int ke_icon=0x7f02003d;
    public static final int micro_airplane_compass=0x7f02003e;
    public static final int micro_airplane_rotation_bezel=0x7f02003f;
    public static final int micro_gauge_compass_ring_holo=0x7f020040;
    public static final int micro_ship_gauge=0x7f020041;
    public static final int micro_walkers_gauge=0x7f020042;
    public static final int micro_walkers_gauge_bezel=0x7f020043;
    public static final int mirco_ship_gauge_bezel=0x7f020044;
    public static final int mobius=0x7f020045;
    public static final int orange_compass_icon=0x7f020046;
    /**
     * satellite also names 0x7f050002 in IdResources; this one, 0x7f020047, is followed by the
     * orange and red variants at 0x7f020048 and 0x7f020049.
     */
    public static final int satellite=0x7f020047;
    public static final int satellite_orange=0x7f020048;
    public static final int satellite_red=0x7f020049;
    public static final int ship_compass_bezel=0x7f02004a;
    public static final int ship_compass_face=0x7f02004b;
    public static final int ship_compass_icon=0x7f02004c;
    public static final int ship_gauge=0x7f02004d;
    public static final int walkers_compass_icon=0x7f02004e;
    public static final int walkers_gauge=0x7f02004f;
    public static final int walkers_gauge_bezel=0x7f020050;
    public static final int walkers_gauge_hand=0x7f020051;
}
