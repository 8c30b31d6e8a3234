package androidx.databinding;

/**
 * Generated per app by data binding: the component that supplies instance binding adapters. No
 * layout of this app uses instance adapters, so it has no members.
 */
public interface DataBindingComponent {
}
