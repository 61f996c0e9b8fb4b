package androidx.databinding;

/**
 * The binding component a data-binding compiler would generate; every binding adapter here is
 * static, so it has no members.
 */
public interface DataBindingComponent {
}
