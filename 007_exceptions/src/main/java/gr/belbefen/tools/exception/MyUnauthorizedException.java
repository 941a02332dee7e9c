/*
 * Signals missing authentication; both constructors pass code and message unchanged upward.
 */
package gr.belbefen.tools.exception;

public class MyUnauthorizedException extends MyApplicationException {

	public MyUnauthorizedException(String message) {
		super(message);
	}

	public MyUnauthorizedException(int code, String message) {
		super(code, message);
	}
}
