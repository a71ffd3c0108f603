/*
 * One int identifier, 0x7f070000, a compile-time constant and so inlined where read.
 */
package unnamed;

public final class IntegerResources {
    public static final int google_play_services_version=0x7f070000;
}
