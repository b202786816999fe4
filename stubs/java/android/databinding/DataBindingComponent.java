package android.databinding;

/**
 * Stand-in for the data-binding runtime's generated DataBindingComponent (the runtime is not
 * served): the app binds no adapters of its own, so it has no members.
 */
public interface DataBindingComponent {
}
