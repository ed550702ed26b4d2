package androidx.databinding;

/**
 * The component interface the data-binding compiler would generate. No layout uses binding
 * adapters that need a component, so it declares nothing.
 */
public interface DataBindingComponent {
}
