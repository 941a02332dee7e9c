/*
 * Records audit events: every overload takes an event id, optionally with a message and extra data
 * given as one key/value pair or a map.
 */
package gr.belbefen.tools.auditing;

import gr.belbefen.tools.logging.EventId;

import java.util.Map;

public interface AuditService {
	
	public void track(EventId action);

	public void track(EventId action, String message);

	public void track(EventId action, String key, Object data);

	public void track(EventId action, Map<String, Object> data);

	public void track(EventId action, String message, String key, Object data);

	public void track(EventId action, String message, Map<String, Object> data);
	
}
