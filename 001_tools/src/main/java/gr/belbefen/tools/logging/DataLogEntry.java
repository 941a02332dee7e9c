package gr.belbefen.tools.logging;

/**
 * A log message with the data it describes, written as one JSON object.
 */
public class DataLogEntry {
	private final String message;
	private final Object data;

	/**
	 * Neither argument is checked, so a null message or data is stored as given.
	 */
	public DataLogEntry(String message, Object data) {
		this.message = message;
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
