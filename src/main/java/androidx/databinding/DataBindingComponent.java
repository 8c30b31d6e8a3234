package androidx.databinding;

/**
 * The app's binding component. The data-binding build step generates it per app; the app binds no
 * adapters of its own, so it is empty.
 */
public interface DataBindingComponent {
}
