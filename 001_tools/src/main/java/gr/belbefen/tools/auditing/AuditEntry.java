package gr.belbefen.tools.auditing;

import java.util.LinkedHashMap;

/**
 * One audit record. It is a map, so each and() key is written as a top-level field of the logged
 * JSON, and the message goes under the fixed key "msg".
 */
public class AuditEntry extends LinkedHashMap<String, Object> {
	private static final String _messageKey = "msg";

	/**
	 * Returns this so calls chain; a repeated key replaces the old value but keeps its first
	 * position.
	 */
	public AuditEntry and(String key, Object value) {
		this.put(key, value);
		return this;
	}

	public AuditEntry message(String message) {
		return this.and(_messageKey, message);
	}
}
