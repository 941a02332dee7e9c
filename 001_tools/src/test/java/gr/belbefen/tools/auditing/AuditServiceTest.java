/*
 * Runs AuditServiceImpl in a small Spring context with auditing on. A list appender on the audit
 * logger captures what it writes. The tests check that each track overload writes one JSON entry
 * under the AUDITING marker, enriched from the MDC keys set in attach, and that disabling auditing
 * writes nothing.
 */
package gr.belbefen.tools.auditing;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import gr.belbefen.tools.auditing.configuration.AuditConfiguration;
import gr.belbefen.tools.auditing.configuration.AuditProperties;
import gr.belbefen.tools.logging.EventId;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import tools.jackson.databind.json.JsonMapper;

/**
 * The audit.*-key properties name the MDC keys the service reads: uri and method end up under
 * invoker, user under usr.
 */
@SpringJUnitConfig({AuditConfiguration.class, AuditServiceImpl.class})
@TestPropertySource(properties = {"audit.enable=true", "audit.request-uri-key=uri", "audit.request-method-key=method",
		"audit.principal-name-key=user"})
class AuditServiceTest {

	private static final EventId LOGIN = new EventId(7, "login");

	@Autowired
	private AuditService auditService;
	@Autowired
	private AuditProperties properties;

	private final Logger audit = (Logger) LoggerFactory.getLogger("audit");
	private final ListAppender<ILoggingEvent> appender = new ListAppender<>();

	@BeforeEach
	void attach() {
		// Setting INFO here lets entries at INFO and above reach the appender, whatever the
		// logging setup says.
		audit.setLevel(Level.INFO);
		appender.start();
		audit.addAppender(appender);
		MDC.put("uri", "/orders");
		MDC.put("method", "POST");
		MDC.put("user", "ann");
	}

	@AfterEach
	void detach() {
		audit.detachAppender(appender);
		// The MDC is per thread, so it is cleared to keep these keys out of later tests.
		MDC.clear();
		// The properties bean lives in the cached context and is shared, so the switch-off made by
		// the second test is undone here.
		properties.setEnable(true);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> entry(int index) {
		ILoggingEvent event = appender.list.get(index);
		assertThat(event.getMarkerList()).extracting(m -> m.getName()).containsExactly("AUDITING");
		// Every entry read is also checked to carry exactly the AUDITING marker; its message is
		// then parsed as a JSON map.
		return JsonMapper.builder().build().readValue(event.getFormattedMessage(), Map.class);
	}

	@Test
	void everyTrackFormWritesOneEnrichedEntry() {
		auditService.track(LOGIN);
		auditService.track(LOGIN, "hello");
		auditService.track(LOGIN, "order", 12);
		auditService.track(LOGIN, Map.of("a", 1, "b", "two"));
		auditService.track(LOGIN, "hello", "order", 12);
		auditService.track(LOGIN, "hello", Map.of("a", 1));

		assertThat(appender.list).hasSize(6);
		// Event LOGIN, id 7 and name login, becomes the field "login": 7; with no message given,
		// msg is absent.
		assertThat(entry(0)).containsEntry("login", 7).containsEntry("usr", Map.of("user", "ann"))
				.containsEntry("invoker", Map.of("uri", "/orders", "method", "POST")).containsKey("ts").doesNotContainKey("msg");
		assertThat(entry(1)).containsEntry("msg", "hello");
		assertThat(entry(2)).containsEntry("order", 12);
		assertThat(entry(3)).containsEntry("a", 1).containsEntry("b", "two");
		assertThat(entry(4)).containsEntry("msg", "hello").containsEntry("order", 12);
		assertThat(entry(5)).containsEntry("msg", "hello").containsEntry("a", 1);
	}

	@Test
	void disabledAuditingWritesNothingAndEmptyContextIsLeftOut() {
		// Cleared before the first call, so that entry is written with no context. The second call
		// is made while disabled and adds nothing, hence one event.
		MDC.clear();
		auditService.track(LOGIN, "no context");
		properties.setEnable(false);
		auditService.track(LOGIN, "hello");

		List<ILoggingEvent> events = appender.list;
		assertThat(events).hasSize(1);
		assertThat(entry(0)).doesNotContainKeys("usr", "invoker");
	}
}
