/*
 * Checks LoggerService against a logback list appender. Each level method logs plain text,
 * formatted text and objects as JSON under its marker, and levels and turbo filters gate it by
 * that marker. A further test shows how LogJsonSerializer applies the member annotations and falls
 * back to null.
 */
package gr.belbefen.tools.logging;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.turbo.MarkerFilter;
import ch.qos.logback.core.read.ListAppender;
import ch.qos.logback.core.spi.FilterReply;

import gr.belbefen.tools.logging.annotation.LogOmit;
import gr.belbefen.tools.logging.annotation.LogRename;
import gr.belbefen.tools.logging.annotation.LogSensitive;
import gr.belbefen.tools.logging.annotation.LogTrim;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

class LoggerServiceTest {

	private final Marker marker = MarkerFactory.getMarker("TEST_MARKER");
	private final Logger logbackLogger = (Logger) LoggerFactory.getLogger("logger-service-test");
	private final ListAppender<ILoggingEvent> appender = new ListAppender<>();

	/**
	 * The expected JSON drops internal and the null field, renames name, masks password as ***,
	 * and lists keys alphabetically.
	 */
	static class Person {
		@LogRename("full_name")
		public String name = "Ann";
		@LogSensitive
		public String password = "secret";
		@LogOmit
		public String internal = "hidden";
		/**
		 * Five characters are kept: abcdefgh becomes abcde.
		 */
		@LogTrim(5)
		public String note = "abcdefgh";
		/**
		 * Zero falls back to defaultValue 20, longer than abc, so bio is unchanged.
		 */
		@LogTrim(0)
		public String bio = "abc";
		public String nothing = null;
	}

	/**
	 * A getter that throws makes serialization fail, which toJsonSafe turns into null.
	 */
	static class Broken {
		public String getValue() {
			throw new IllegalStateException("boom");
		}
	}

	private List<ILoggingEvent> capture(Level level) {
		// The level set here decides which calls reach the appender.
		logbackLogger.setLevel(level);
		appender.start();
		logbackLogger.addAppender(appender);
		return appender.list;
	}

	@AfterEach
	void detach() {
		// Detaching and resetting turbo filters keeps the DENY filter of one test from affecting
		// others on the shared logger context.
		logbackLogger.detachAppender(appender);
		((LoggerContext) LoggerFactory.getILoggerFactory()).resetTurboFilterList();
	}

	@Test
	void logsStringsFormatsAndObjectsUnderItsMarker() {
		List<ILoggingEvent> events = capture(Level.TRACE);
		LoggerService logger = new LoggerService(logbackLogger, marker);

		logger.trace("plain");
		logger.info("a {} and {}", 1, 2);
		logger.warn("x {} y {} z {}", 1, 2, 3);
		logger.error(new Person());

		assertThat(events).extracting(ILoggingEvent::getFormattedMessage).containsExactly("plain", "a 1 and 2", "x 1 y 2 z 3",
				"{\"bio\":\"abc\",\"full_name\":\"Ann\",\"note\":\"abcde\",\"password\":\"***\"}");
		assertThat(events).allSatisfy(e -> assertThat(e.getMarkerList()).containsExactly(marker));
	}

	@Test
	void levelsAreGatedOnTheInstanceMarker() {
		List<ILoggingEvent> events = capture(Level.INFO);
		MarkerFilter filter = new MarkerFilter();
		filter.setMarker("TEST_MARKER");
		// Denies events carrying TEST_MARKER, so error("denied") is dropped even though ERROR is
		// above INFO.
		filter.setOnMatch(FilterReply.DENY.name());
		filter.start();
		((LoggerContext) LoggerFactory.getILoggerFactory()).addTurboFilter(filter);

		new LoggerService(logbackLogger, marker).error("denied");
		// DEBUG is below INFO and is dropped by level.
		new LoggerService(logbackLogger).debug("below level");
		// The one-argument constructor logs under TROUBLESHOOTING, which the filter lets through,
		// so this is the only captured event.
		new LoggerService(logbackLogger).info(new Person());

		assertThat(events).hasSize(1);
		assertThat(events.get(0).getMarkerList()).extracting(Marker::getName).containsExactly("TROUBLESHOOTING");
	}

	@Test
	void serializerTrimsToDefaultAndReturnsNullInsteadOfThrowing() {
		class Trimmed {
			@LogTrim(0)
			public String text = "x".repeat(30);
		}
		LogJsonSerializer serializer = new LogJsonSerializer();

		// Thirty x's are trimmed to defaultValue 20.
		assertThat(serializer.toJsonSafe(new Trimmed())).isEqualTo("{\"text\":\"" + "x".repeat(20) + "\"}");
		assertThat(serializer.toJsonSafe(new Broken())).isNull();
		assertThat(serializer.toJsonSafe(null)).isNull();
	}
}
