package gr.belbefen.tools.logging.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Logs at most value() characters of a String member, or defaultValue() when value() is not
 * positive.
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LogTrim {
	// With 0 or less the cut comes from defaultValue(), so @LogTrim(0) on 30 characters logs 20.
	int value() default 0;

	int defaultValue() default 20;
}
