/*
 * Two int identifiers for margins, with consecutive values starting at 0x7f080000.
 */
package unnamed;

public final class DimenResources {
    public static final int activity_horizontal_margin=0x7f080000;
    public static final int activity_vertical_margin=0x7f080001;
}
