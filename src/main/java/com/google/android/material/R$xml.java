/*
 * Holds integer identifiers for XML resources named for a standalone badge and its gravity and
 * offset variants, each reached as a static field.
 */
package com.google.android.material;

public final class R$xml {
    public static final int standalone_badge = 2132148225;
    public static final int standalone_badge_gravity_bottom_end = 2132148226;
    public static final int standalone_badge_gravity_bottom_start = 2132148227;
    public static final int standalone_badge_gravity_top_start = 2132148228;
    public static final int standalone_badge_offset = 2132148229;

    /**
     * The private constructor stops any instance from being created.
     */
    private R$xml() {
    }
}
