/*
 * Two theme-named int identifiers, 0x7f090000 and 0x7f090001, inlined where read as compile-time
 * constants.
 */
package unnamed;

public final class StyleResources {
    public static final int AppBaseTheme=0x7f090000;
    public static final int AppTheme=0x7f090001;
}
