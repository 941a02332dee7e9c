/*
 * Checks that FieldSetConfigurer lets MVC controllers take a FieldSet or BaseFieldSet argument
 * filled from repeated f query parameters.
 */
package gr.belbefen.tools.fieldset;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@SpringJUnitWebConfig(FieldSetResolverTest.Config.class)
class FieldSetResolverTest {

	/**
	 * Enabling MVC and importing FieldSetConfigurer is all the endpoints need to receive field
	 * sets.
	 */
	@EnableWebMvc
	@Import({FieldSetConfigurer.class, Endpoint.class})
	static class Config {
	}

	@RestController
	static class Endpoint {
		@GetMapping("/fields")
		Object fields(FieldSet fields) {
			return fields.getFields();
		}

		@GetMapping("/base")
		Object base(BaseFieldSet fields) {
			return fields.getFields();
		}
	}

	@Test
	void controllerParameterIsFilledFromRepeatedF(WebApplicationContext context) throws Exception {
		var mvc = MockMvcBuilders.webAppContextSetup(context).build();

		// Each f value is lowercased, the empty f is dropped and x is ignored, leaving id and
		// owner.name.
		mvc.perform(get("/fields?f=Id&f=Owner.Name&f=&x=y")).andExpect(jsonPath("$", Matchers.containsInAnyOrder("id", "owner.name")));
		// Without any f parameter the argument still arrives, as an empty set.
		mvc.perform(get("/base")).andExpect(jsonPath("$", Matchers.empty()));
	}
}
