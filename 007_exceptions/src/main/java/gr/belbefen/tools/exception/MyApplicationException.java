package gr.belbefen.tools.exception;

/**
 * An application error carrying a numeric code for clients; a code of zero or less means none.
 */
public class MyApplicationException extends RuntimeException {
	/**
	 * Fixed at construction. It is 0 when only a message is given.
	 */
	private final int code;

	public MyApplicationException(String message) {
		this(0, message);
	}

	public MyApplicationException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
