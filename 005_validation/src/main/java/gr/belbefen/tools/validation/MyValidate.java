/*
 * Marks a parameter for validation before its method runs, naming the groups to use and whether a
 * null argument is skipped.
 */
package gr.belbefen.tools.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MyValidate {
    Class<?>[] groups() default {};
    boolean skipNull() default false;
}
