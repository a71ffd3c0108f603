/*
 * Thirty color-named int constants whose values fill 0x7f040000 through 0x7f04001d with no gaps or
 * repeats, listed alphabetically rather than by value. As static final ints with constant
 * initializers they are compile-time constants, so classes that read them hold copies of the
 * values and must be recompiled if one changes.
 */
package unnamed;

public final class ColorResources {
	public static final int black=0x7f04000b;
	public static final int common_action_bar_splitter=0x7f040009;
	/**
	 * The four dark sign-in text states take 0x7f040000 to 0x7f040003 in the order default,
	 * pressed, disabled, focused, and the light ones repeat that order from 0x7f040004.
	 */
	public static final int common_signin_btn_dark_text_default=0x7f040000;
	public static final int common_signin_btn_dark_text_disabled=0x7f040002;
	public static final int common_signin_btn_dark_text_focused=0x7f040003;
	public static final int common_signin_btn_dark_text_pressed=0x7f040001;
	public static final int common_signin_btn_default_background=0x7f040008;
	public static final int common_signin_btn_light_text_default=0x7f040004;
	public static final int common_signin_btn_light_text_disabled=0x7f040006;
	public static final int common_signin_btn_light_text_focused=0x7f040007;
	public static final int common_signin_btn_light_text_pressed=0x7f040005;
	public static final int common_signin_btn_text_dark=0x7f04001c;
	public static final int common_signin_btn_text_light=0x7f04001d;
	public static final int dark_blue=0x7f04000e;
	public static final int dark_green=0x7f040014;
	public static final int dark_orange=0x7f040017;
	public static final int dark_purple=0x7f040011;
	public static final int dark_red=0x7f04001a;
	public static final int grey=0x7f04001b;
	public static final int light_blue=0x7f04000c;
	public static final int light_green=0x7f040012;
	public static final int light_orange=0x7f040015;
	public static final int light_purple=0x7f04000f;
	public static final int light_red=0x7f040018;
	public static final int mid_blue=0x7f04000d;
	public static final int mid_green=0x7f040013;
	public static final int mid_orange=0x7f040016;
	public static final int mid_purple=0x7f040010;
	public static final int mid_red=0x7f040019;
	public static final int white=0x7f04000a;
}
