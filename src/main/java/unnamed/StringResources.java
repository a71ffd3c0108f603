/*
 * Sixty-eight text-named int identifiers whose values fill 0x7f060000 through 0x7f060043 without
 * gaps or repeats; each is an int that identifies a string rather than holding its text. Source
 * order is not value order, for example the first line is 0x7f06001c and the last 0x7f060029, so
 * code must refer to names. As compile-time constants the values are inlined into reading classes,
 * which must be recompiled if one changes.
 */
package unnamed;

public final class StringResources {
    public static final int accelerometer_name=0x7f06001c;
    public static final int acceleration_name=0x7f06001d;
    public static final int app_description=0x7f06001b;
    public static final int app_name=0x7f06001a;
    public static final int auth_client_using_bad_version_title=0x7f060014;
    public static final int auth_client_needs_enabling_title=0x7f060015;
    public static final int auth_client_needs_installation_title=0x7f060016;
    public static final int auth_client_needs_update_title=0x7f060017;
    public static final int auth_client_play_services_err_notification_msg=0x7f060018;
    public static final int auth_client_requested_by_msg=0x7f060019;
    /**
     * The twenty common_ entries take the lowest values, 0x7f060000 to 0x7f060013, and each title
     * sits just below its text in value, for example install_title 0x7f060000 then
     * install_text_phone 0x7f060001.
     */
    public static final int common_google_play_services_install_text_phone=0x7f060001;
    public static final int common_google_play_services_install_text_tablet=0x7f060002;
    public static final int common_google_play_services_install_button=0x7f060003;
    public static final int common_google_play_services_install_title=0x7f060000;
    public static final int common_google_play_services_enable_button=0x7f060006;
    public static final int common_google_play_services_enable_text=0x7f060005;
    public static final int common_google_play_services_enable_title=0x7f060004;
    public static final int common_google_play_services_update_text=0x7f060008;
    public static final int common_google_play_services_update_title=0x7f060007;
    public static final int common_google_play_services_network_error_title=0x7f060009;
    public static final int common_google_play_services_network_error_text=0x7f06000a;
    public static final int common_google_play_services_invalid_account_title=0x7f06000b;
    public static final int common_google_play_services_invalid_account_text=0x7f06000c;
    public static final int common_google_play_services_unknown_issue=0x7f06000d;
    public static final int common_google_play_services_unsupported_title=0x7f06000e;
    public static final int common_google_play_services_unsupported_text=0x7f06000f;
    public static final int common_google_play_services_unsupported_date_text=0x7f060010;
    public static final int common_google_play_services_update_button=0x7f060011;
    public static final int common_signin_button_text=0x7f060012;
    public static final int common_signin_button_text_long=0x7f060013;
    /**
     * location_name through rotation_name are 0x7f060025 to 0x7f060028, higher than the six lines
     * after them at 0x7f06001e to 0x7f060023 and calibrate_label at 0x7f060024.
     */
    public static final int location_name=0x7f060025;
    public static final int gps_name=0x7f060026;
    public static final int gyroscope_name=0x7f060027;
    public static final int rotation_name=0x7f060028;
    public static final int gravity_acceleration_name=0x7f06001e;
    public static final int bearing_name=0x7f06001f;
    public static final int bearing_magnetic_name=0x7f060020;
    public static final int bearing_gps_name=0x7f060021;
    /**
     * bearing_magnetic_name_1 and bearing_gps_name_1 are separate identifiers, 0x7f060022 and
     * 0x7f060023, not aliases of the unsuffixed names at 0x7f060020 and 0x7f060021.
     */
    public static final int bearing_magnetic_name_1=0x7f060022;
    public static final int bearing_gps_name_1=0x7f060023;
    public static final int calibrate_label=0x7f060024;
    public static final int log_data_label=0x7f06002e;
    public static final int sensor_name=0x7f06002d;
    public static final int bearing_label=0x7f060030;
    /**
     * latitude_label is 0x7f06002f but longitude_label is 0x7f060037, so the two coordinate labels
     * are not adjacent in value.
     */
    public static final int longitude_label=0x7f060037;
    public static final int latitude_label=0x7f06002f;
    public static final int altitude_label=0x7f060032;
    public static final int frequency_label=0x7f060033;
    public static final int velocity_label=0x7f060031;
    public static final int accuracy_label=0x7f060034;
    public static final int app_version=0x7f06002a;
    public static final int action_settings=0x7f06002b;
    public static final int menu_settings=0x7f06002c;
    public static final int default_value=0x7f060035;
    public static final int view_label=0x7f060038;
    public static final int buy_label=0x7f060039;
    public static final int reset_label=0x7f060036;
    public static final int confirm_label=0x7f06003a;
    public static final int application_error=0x7f06003f;
    public static final int check_license=0x7f06003b;
    /**
     * allow is 0x7f06003e and dont_allow 0x7f06003d, so the positive choice carries the higher
     * value.
     */
    public static final int allow=0x7f06003e;
    public static final int dont_allow=0x7f06003d;
    public static final int checking_license=0x7f06003c;
    public static final int unlicensed_dialog_title=0x7f060040;
    public static final int unlicensed_dialog_body=0x7f060041;
    public static final int buy_button=0x7f060042;
    public static final int quit_button=0x7f060043;
    /**
     * developer_url is listed last but holds 0x7f060029, the value between rotation_name and
     * app_version.
     */
    public static final int developer_url=0x7f060029;
}
