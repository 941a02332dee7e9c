/*
 * Signals refused access; both constructors pass code and message unchanged upward.
 */
package gr.belbefen.tools.exception;

public class MyForbiddenException extends MyApplicationException {

	public MyForbiddenException(String message) {
		super(message);
	}

	public MyForbiddenException(int code, String message) {
		super(code, message);
	}
}
