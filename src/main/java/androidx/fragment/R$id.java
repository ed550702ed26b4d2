/*
 * Holds integer constants used as view tag identifiers, read only through static access since the
 * class cannot be instantiated.
 */
package androidx.fragment;

public final class R$id {
    public static final int fragment_container_view_tag = 2131296532;
    public static final int special_effects_controller_view_tag = 2131296874;
    public static final int visible_removing_fragment_view_tag = 2131297003;

    private R$id() {
    }
}
