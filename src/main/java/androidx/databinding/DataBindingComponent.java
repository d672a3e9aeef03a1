package androidx.databinding;

/**
 * The component handed to bindings (a Gradle build generates it). No binding adapter here needs
 * one, so it has no members.
 */
public interface DataBindingComponent {
}
