/*
 * Carries a message together with error lists keyed by path; the list is stored as passed, not
 * copied, so a caller's later changes show through getErrors.
 */
package gr.belbefen.tools.exception;

import java.util.List;
import java.util.Map;

/**
 * Thrown with the per-field errors in the shape that ValidationService.validate returns.
 */
public class MyValidationException extends MyApplicationException {
	private final List<Map.Entry<String, List<String>>> errors;

	public MyValidationException(String message, List<Map.Entry<String, List<String>>> errors) {
		this(0, message, errors);
	}

	public MyValidationException(int code, String message, List<Map.Entry<String, List<String>>> errors) {
		super(code, message);
		this.errors = errors;
	}

	public List<Map.Entry<String, List<String>>> getErrors() {
		return errors;
	}
}
