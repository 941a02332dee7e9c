/*
 * Turns audit calls into structured entries written to the "audit" logger under an AUDITING
 * marker. Each track overload first checks the enable flag from AuditProperties. A build overload
 * then starts an AuditEntry with the event name mapped to its id, runs enrich, and adds the
 * message and caller data. Enrichment reads the current thread's SLF4J MDC using key names from
 * configuration, so track must run on the thread that filled the MDC. The only shared state is the
 * static logger and marker and the injected configuration.
 */
package gr.belbefen.tools.auditing;

import gr.belbefen.tools.auditing.configuration.AuditProperties;
import gr.belbefen.tools.logging.EventId;
import gr.belbefen.tools.logging.LoggerService;

import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuditServiceImpl implements AuditService {
	
	/**
	 * Marker handed to the audit LoggerService together with the logger named audit, letting log
	 * configuration tell audit output apart from other logs.
	 */
	private static final Marker auditingMarker = MarkerFactory.getMarker("AUDITING");
	private static final LoggerService auditLogger = new LoggerService(LoggerFactory.getLogger("audit"), auditingMarker);
	/**
	 * Fixed top-level entry keys: invoker holds the request context map, usr the principal map, ts
	 * the timestamp and var a single value.
	 */
	private static final String _invokerKey = "invoker", _principalKey = "usr", _timestampKey = "ts", _varKey = "var";
		
	/**
	 * Bound from audit.* properties; AuditConfiguration registers the properties class so this
	 * injection resolves.
	 */
	@Autowired
	private AuditProperties configuration;
	
	/**
	 * True only for a non-null, non-empty string; used both for the configured key name and for
	 * the value found in the MDC.
	 */
	private Boolean isSet(String value) {
		return value != null && !value.isEmpty();
	}
	
	/**
	 * Copies each request attribute whose configured key name is set and whose MDC value under
	 * that name is non-empty into a map keyed by the configured name. For example, with
	 * requestUriKey=uri and MDC uri=/orders, the entry gains invoker={uri=/orders}.
	 */
	protected void invokerContextEnricher(AuditEntry entry) {
		Map<String, String> context = new HashMap<String, String>();
		if (this.isSet(this.configuration.getRequestRemoteHostKey()) && this.isSet(MDC.get(this.configuration.getRequestRemoteHostKey())))
			context.put(this.configuration.getRequestRemoteHostKey(), MDC.get(this.configuration.getRequestRemoteHostKey()));
		if (this.isSet(this.configuration.getRequestUriKey()) && this.isSet(MDC.get(this.configuration.getRequestUriKey())))
			context.put(this.configuration.getRequestUriKey(), MDC.get(this.configuration.getRequestUriKey()));
		if (this.isSet(this.configuration.getRequestUrlKey()) && this.isSet(MDC.get(this.configuration.getRequestUrlKey())))
			context.put(this.configuration.getRequestUrlKey(), MDC.get(this.configuration.getRequestUrlKey()));
		if (this.isSet(this.configuration.getRequestMethodKey()) && this.isSet(MDC.get(this.configuration.getRequestMethodKey())))
			context.put(this.configuration.getRequestMethodKey(), MDC.get(this.configuration.getRequestMethodKey()));
		if (this.isSet(this.configuration.getRequestQueryStringKey()) && this.isSet(MDC.get(this.configuration.getRequestQueryStringKey())))
			context.put(this.configuration.getRequestQueryStringKey(), MDC.get(this.configuration.getRequestQueryStringKey()));
		if (this.isSet(this.configuration.getRequestUserAgentKey()) && this.isSet(MDC.get(this.configuration.getRequestUserAgentKey())))
			context.put(this.configuration.getRequestUserAgentKey(), MDC.get(this.configuration.getRequestUserAgentKey()));
		if (this.isSet(this.configuration.getRequestForwardedForKey()) && this.isSet(MDC.get(this.configuration.getRequestForwardedForKey())))
			context.put(this.configuration.getRequestForwardedForKey(), MDC.get(this.configuration.getRequestForwardedForKey()));
		if (this.isSet(this.configuration.getRequestSchemeKey()) && this.isSet(MDC.get(this.configuration.getRequestSchemeKey())))
			context.put(this.configuration.getRequestSchemeKey(), MDC.get(this.configuration.getRequestSchemeKey()));
		if (this.isSet(this.configuration.getRequestRemoteAddressKey()) && this.isSet(MDC.get(this.configuration.getRequestRemoteAddressKey())))
			context.put(this.configuration.getRequestRemoteAddressKey(), MDC.get(this.configuration.getRequestRemoteAddressKey()));
		if (this.isSet(this.configuration.getRequestRemotePortKey()) && this.isSet(MDC.get(this.configuration.getRequestRemotePortKey())))
			context.put(this.configuration.getRequestRemotePortKey(), MDC.get(this.configuration.getRequestRemotePortKey()));
		if (this.isSet(this.configuration.getRequestRemoteUserKey()) && this.isSet(MDC.get(this.configuration.getRequestRemoteUserKey())))
			context.put(this.configuration.getRequestRemoteUserKey(), MDC.get(this.configuration.getRequestRemoteUserKey()));
		
		// Nothing matched, so no empty invoker map is added to the entry.
		if (context.size() == 0)
			return;
				
		entry.and(_invokerKey, context);
	}
	
	/**
	 * Same pattern as the invoker context, applied to the subject, name and client keys and
	 * grouped under usr.
	 */
	protected void principalEnricher(AuditEntry entry) {
		Map<String, String> context = new HashMap<String, String>();
		if (this.isSet(this.configuration.getPrincipalSubjectKey()) && this.isSet(MDC.get(this.configuration.getPrincipalSubjectKey())))
			context.put(this.configuration.getPrincipalSubjectKey(), MDC.get(this.configuration.getPrincipalSubjectKey()));
		if (this.isSet(this.configuration.getPrincipalNameKey()) && this.isSet(MDC.get(this.configuration.getPrincipalNameKey())))
			context.put(this.configuration.getPrincipalNameKey(), MDC.get(this.configuration.getPrincipalNameKey()));
		if (this.isSet(this.configuration.getPrincipalClientKey()) && this.isSet(MDC.get(this.configuration.getPrincipalClientKey())))
			context.put(this.configuration.getPrincipalClientKey(), MDC.get(this.configuration.getPrincipalClientKey()));

		if (context.size() == 0)
			return;
				
		entry.and(_principalKey, context);
	}
	
	/**
	 * Instant.now().toString() gives ISO-8601 text in UTC, independent of the server's time zone.
	 */
	protected void timestampEnricher(AuditEntry entry) {
		entry.and(_timestampKey, Instant.now().toString());
	}
	
	/**
	 * Adds the principal, timestamp and invoker parts in that order and returns the same entry so
	 * build calls can keep chaining.
	 */
	protected AuditEntry enrich(AuditEntry entry) {
		this.principalEnricher(entry);
		this.timestampEnricher(entry);
		this.invokerContextEnricher(entry);
		return entry;
	}
	
	/**
	 * Every build starts with the event's name mapped to its id before enrichment.
	 */
	protected AuditEntry build(EventId action) {
		return this.enrich(new AuditEntry().and(action.getName(), action.getId()));
	}

	protected AuditEntry build(EventId action, String message) {
		return this.enrich(new AuditEntry().and(action.getName(), action.getId())).message(message);
	}

	/**
	 * Caller data is added after enrichment, one key at a time; a null map adds nothing. What
	 * happens when a caller key equals usr, ts, invoker or the event name depends on
	 * AuditEntry.and.
	 */
	protected AuditEntry build(EventId action, Map<String, Object> data) {
		AuditEntry entry = this.enrich(new AuditEntry().and(action.getName(), action.getId()));
		if (data != null) {
			for (String key: data.keySet()) {
				entry.and(key, data.get(key));
			}
		}
		return entry;
	}

	protected AuditEntry build(EventId action, String message, Map<String, Object> data)  {
		AuditEntry entry = this.enrich(new AuditEntry().and(action.getName(), action.getId())).message(message);
		if (data != null) {
			for (String key: data.keySet()) {
				entry.and(key, data.get(key));
			}
		}
		return entry;
	}
	
	/**
	 * Stores the data under the fixed var key rather than a caller-chosen key.
	 */
	protected AuditEntry build(EventId action, String message, Object data) {
		return this.enrich(new AuditEntry().and(action.getName(), action.getId())).message(message).and(_varKey, data);
	}
	
	/**
	 * Read from configuration on each track call rather than cached.
	 */
	public Boolean isEnabled() {
		return this.configuration.getEnable();
	}
	
	/**
	 * When auditing is disabled this returns before build, so no MDC reads or entry construction
	 * happen.
	 */
	public void track(EventId action) {
		if (!this.isEnabled())
			return;
		
		auditLogger.info(this.build(action));
	}
	
	public void track(EventId action, String message) {
		if (!this.isEnabled())
			return;
		
		auditLogger.info(this.build(action, message));
	}
	
	/**
	 * The single pair is wrapped in a singleton map so it takes the same path as the map overload.
	 */
	public void track(EventId action, String key, Object data) {
		if (!this.isEnabled())
			return;
		
		auditLogger.info(this.build(action, Collections.singletonMap(key, data)));
	}
	
	public void track(EventId action, Map<String, Object> data) {
		if (!this.isEnabled())
			return;
			
		auditLogger.info(this.build(action, data));
	}
	
	public void track(EventId action, String message, String key, Object data) {
		if (!this.isEnabled())
			return;
		
		auditLogger.info(this.build(action, message, Collections.singletonMap(key, data)));
	}
	
	public void track(EventId action, String message, Map<String, Object> data) {
		if (!this.isEnabled())
			return;

		auditLogger.info(this.build(action, message, data));
	}

}
