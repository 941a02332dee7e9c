/*
 * Maps each exception kind thrown by one endpoint to the status and exact JSON body the advice is
 * expected to produce. The cases fix three rules: a code above zero appears as a string under
 * code, validation errors appear under message as an array of one-key objects, and
 * NoSuchElementException and unlisted exceptions answer with the status's reason phrase rather
 * than their own message.
 */
package gr.belbefen.tools.web.exceptions;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import gr.belbefen.tools.exception.MyApplicationException;
import gr.belbefen.tools.exception.MyForbiddenException;
import gr.belbefen.tools.exception.MyNotFoundException;
import gr.belbefen.tools.exception.MyUnauthorizedException;
import gr.belbefen.tools.exception.MyValidationException;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Import;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@SpringJUnitWebConfig(BaseExceptionsHandlerAdviceTest.Config.class)
class BaseExceptionsHandlerAdviceTest {

	@EnableWebMvc
	@Import({BaseExceptionsHandlerAdvice.class, Endpoint.class})
	static class Config {
	}

	@RestController
	static class Endpoint {
		@GetMapping("/throw/{kind}")
		void raise(@PathVariable String kind) throws Exception {
			// The switch expression picks the exception and one throw raises it; any unknown kind
			// falls to IllegalStateException.
			throw switch (kind) {
				case "application" -> new MyApplicationException(5, "broken");
				case "validation" -> new MyValidationException("invalid", List.of(Map.entry("name", List.of("blank"))));
				// Code -1 is not above zero, so no code field is expected in the body.
				case "forbidden" -> new MyForbiddenException(-1, "no");
				case "denied" -> new AccessDeniedException("denied");
				case "unauthorized" -> new MyUnauthorizedException(9, "who");
				case "notfound" -> new MyNotFoundException("gone");
				case "nosuch" -> new NoSuchElementException("secret detail");
				default -> new IllegalStateException("secret detail");
			};
		}
	}

	@Test
	void eachExceptionKindGetsItsStatusAndJsonBody(WebApplicationContext context) throws Exception {
		// Strict JSON comparison: the body must hold exactly these fields and no others.
		MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();

		// Code 5 is rendered as the string "5", and the failure maps to 500.
		mvc.perform(get("/throw/application")).andExpect(status().isInternalServerError())
				.andExpect(content().json("{\"code\":\"5\",\"error\":\"broken\"}", true));
		// The single entry name to [blank] becomes {"name":["blank"]} inside the message array;
		// code 0 adds no code field.
		mvc.perform(get("/throw/validation")).andExpect(status().isBadRequest())
				.andExpect(content().json("{\"error\":\"invalid\",\"message\":[{\"name\":[\"blank\"]}]}", true));
		mvc.perform(get("/throw/forbidden")).andExpect(status().isForbidden()).andExpect(content().json("{\"error\":\"no\"}", true));
		// Spring Security's AccessDeniedException shares the 403 answer and keeps its own message.
		mvc.perform(get("/throw/denied")).andExpect(status().isForbidden()).andExpect(content().json("{\"error\":\"denied\"}", true));
		mvc.perform(get("/throw/unauthorized")).andExpect(status().isUnauthorized())
				.andExpect(content().json("{\"code\":\"9\",\"error\":\"who\"}", true));
		mvc.perform(get("/throw/notfound")).andExpect(status().isNotFound()).andExpect(content().json("{\"error\":\"gone\"}", true));
		// The text "secret detail" must not appear; only the reason phrase Not Found does.
		mvc.perform(get("/throw/nosuch")).andExpect(status().isNotFound()).andExpect(content().json("{\"error\":\"Not Found\"}", true));
		mvc.perform(get("/throw/other")).andExpect(status().isInternalServerError())
				.andExpect(content().json("{\"error\":\"Internal Server Error\"}", true));
	}
}
