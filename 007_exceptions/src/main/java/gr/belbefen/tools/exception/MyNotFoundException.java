/*
 * Signals a missing resource; both constructors pass code and message unchanged upward.
 */
package gr.belbefen.tools.exception;

public class MyNotFoundException extends MyApplicationException {

	public MyNotFoundException(String message) {
		super(message);
	}

	public MyNotFoundException(int code, String message) {
		super(code, message);
	}
}
