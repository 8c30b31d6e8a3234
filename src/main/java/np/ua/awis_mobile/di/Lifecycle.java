/*
 * Dagger scope annotation kept at runtime, whose optional string names a lifecycle and is empty by
 * default.
 */
package np.ua.awis_mobile.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Lifecycle {
    String value() default "";
}
