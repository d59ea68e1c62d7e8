// Stand-in for the data-binding library's DataBindingComponent (served only on Google's Maven): the app declares no binding component, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
