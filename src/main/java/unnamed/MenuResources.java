/*
 * Four menu-named int identifiers, consecutive from 0x7f0a0000 to 0x7f0a0003 in source order.
 */
package unnamed;

public final class MenuResources {
    public static final int main=0x7f0a0000;
    public static final int settings_bearing_hard_iron_menu=0x7f0a0001;
    public static final int settings_calibrate=0x7f0a0002;
    public static final int settings_logger_menu=0x7f0a0003;
}
