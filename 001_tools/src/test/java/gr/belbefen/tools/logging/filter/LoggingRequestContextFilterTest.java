/*
 * Drives LoggingRequestContextFilter through MockMvc against a small controller that copies the
 * MDC while it handles a request. It checks which request details the filter puts there under the
 * configured keys, and that the MDC is empty again after each request, including one that throws.
 */
package gr.belbefen.tools.logging.filter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * The user-agent key is set empty, and the first test shows that no User-Agent value then reaches
 * the MDC.
 */
@SpringJUnitWebConfig(LoggingRequestContextFilterTest.Config.class)
@TestPropertySource(properties = {"logging.context.request.request-id-key=rid", "logging.context.request.request-uri-key=uri",
		"logging.context.request.request-method-key=method", "logging.context.request.request-query-string-key=query",
		"logging.context.request.request-user-agent-key="})
class LoggingRequestContextFilterTest {

	@EnableWebMvc
	@Import({LoggingRequestContextConfiguration.class, LoggingRequestContextFilter.class, Endpoint.class})
	static class Config {
	}

	@RestController
	static class Endpoint {
		/**
		 * Static so the test can read what the controller instance saw; it is cleared before each
		 * test.
		 */
		static final Map<String, String> seen = new HashMap<>();

		@GetMapping("/seen")
		void seen() {
			seen.putAll(MDC.getCopyOfContextMap());
		}

		@GetMapping("/fail")
		void fail() {
			seen.putAll(MDC.getCopyOfContextMap());
			throw new IllegalStateException("fail");
		}
	}

	private MockMvc mvc;

	@BeforeEach
	void setUp(WebApplicationContext context, @Autowired LoggingRequestContextFilter filter) {
		// The filter bean is registered on MockMvc here; the tests rely on it wrapping each
		// request.
		this.mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(filter).build();
		Endpoint.seen.clear();
		MDC.clear();
	}

	@Test
	void requestDetailsAreInTheMdcOnlyDuringTheRequest() throws Exception {
		mvc.perform(get("/seen?a=1").header("User-Agent", "curl")).andExpect(status().isOk());
		String firstId = Endpoint.seen.get("rid");
		mvc.perform(get("/seen"));

		// The id is 36 characters and differs between the two requests. seen merges both requests:
		// the second overwrote rid, uri and method, while query stays from the first, which had
		// one.
		assertThat(firstId).hasSize(36).isNotEqualTo(Endpoint.seen.get("rid"));
		assertThat(Endpoint.seen).containsEntry("uri", "/seen").containsEntry("method", "GET").containsEntry("query", "a=1")
				.doesNotContainValue("curl");
		assertThat(MDC.getCopyOfContextMap()).isNullOrEmpty();
	}

	@Test
	void mdcIsClearedWhenTheRequestThrows() {
		// MockMvc rethrows the controller's exception wrapped, so the root cause is checked; the
		// MDC must still be cleared afterwards.
		assertThatThrownBy(() -> mvc.perform(get("/fail"))).hasRootCauseMessage("fail");

		assertThat(Endpoint.seen).containsKeys("rid", "uri");
		assertThat(MDC.getCopyOfContextMap()).isNullOrEmpty();
	}
}
