// Stand-in for the data-binding library's BindingAdapter (served only on Google's Maven): marks a static method that sets a bound attribute.
package android.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface BindingAdapter {
    String[] value();
}
