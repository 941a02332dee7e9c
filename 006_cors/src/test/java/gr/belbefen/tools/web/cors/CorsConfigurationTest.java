/*
 * Drives CorsConfiguration with MockMvc preflight requests against a one-endpoint MVC context,
 * once with CORS enabled and fully configured, once with enabled set to something other than true.
 * Each nested class loads its own context because its properties differ.
 */
package gr.belbefen.tools.web.cors;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

class CorsConfigurationTest {

	@EnableWebMvc
	@Import({CorsConfiguration.class, Endpoint.class})
	static class Config {
	}

	@RestController
	static class Endpoint {
		/**
		 * Gives /any/path a handler for the preflight requests to match.
		 */
		@GetMapping("/any/path")
		String get() {
			return "ok";
		}
	}

	/**
	 * Origin together with Access-Control-Request-Method marks this OPTIONS request as a CORS
	 * preflight; the requested X-Custom header must be in the allowed list for it to pass.
	 */
	static ResultActions preflight(WebApplicationContext context, String origin) throws Exception {
		return MockMvcBuilders.webAppContextSetup(context).build().perform(options("/any/path").header("Origin", origin)
				.header("Access-Control-Request-Method", "GET").header("Access-Control-Request-Headers", "X-Custom"));
	}

	@Nested
	@SpringJUnitWebConfig(Config.class)
	@TestPropertySource(properties = {"web.cors.enabled=true", "web.cors.allowed-origins=https://a.example",
			"web.cors.allowed-methods=GET,POST", "web.cors.allowed-headers=X-Custom", "web.cors.exposed-headers=X-Total",
			"web.cors.allow-credentials=true"})
	class Enabled {
		@Test
		void preflightIsAnsweredByTheConfiguredLists(WebApplicationContext context) throws Exception {
			preflight(context, "https://a.example").andExpect(status().isOk())
					.andExpect(header().string("Access-Control-Allow-Origin", "https://a.example"))
					.andExpect(header().string("Access-Control-Allow-Methods", "GET,POST"))
					.andExpect(header().string("Access-Control-Allow-Headers", "X-Custom"))
					.andExpect(header().string("Access-Control-Allow-Credentials", "true"));
			// An origin outside the allowed list is expected to be refused with 403.
			preflight(context, "https://b.example").andExpect(status().isForbidden());
		}
	}

	@Nested
	@SpringJUnitWebConfig(Config.class)
	@TestPropertySource(properties = {"web.cors.enabled=yes", "web.cors.allowed-origins=https://a.example"})
	class NotEnabled {
		@Test
		void noCorsMappingUnlessEnabledIsTrue(WebApplicationContext context) throws Exception {
			preflight(context, "https://a.example").andExpect(header().doesNotExist("Access-Control-Allow-Origin"));
		}
	}
}
