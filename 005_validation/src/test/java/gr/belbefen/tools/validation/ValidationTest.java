/*
 * Exercises the two ways validation is reached: calling BaseValidationService.validate directly to
 * get per-path message lists, and calling OrderService methods whose parameters carry @MyValidate,
 * which MyValidateAspect intercepts through a Spring proxy. Both ways share the one validator
 * built in Config. TestValidationService's validateForce throws IllegalArgumentException with the
 * error list as its message, so the aspect cases can match on message text.
 */
package gr.belbefen.tools.validation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Map;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;
import javax.validation.Valid;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(ValidationTest.Config.class)
class ValidationTest {

	/**
	 * Marker group that only the code size check belongs to, so validating with Strict alone skips
	 * every Default-group constraint.
	 */
	interface Strict {
	}

	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	@Constraint(validatedBy = CityRequiredValidator.class)
	@interface CityRequired {
		String message() default "city required";

		/**
		 * CityRequiredValidator never reads this, yet the first test expects the Address error
		 * under address.city, with the failOn value added to the path.
		 */
		String failOn() default "";

		Class<?>[] groups() default {};

		Class<? extends Payload>[] payload() default {};
	}

	interface HasCity {
		String city();
	}

	public static class CityRequiredValidator implements ConstraintValidator<CityRequired, HasCity> {
		@Override
		public boolean isValid(HasCity value, ConstraintValidatorContext context) {
			// Reads city() through HasCity, so on Order this checks the town field, not the city
			// field.
			return value.city() != null;
		}
	}

	/**
	 * A new Address has a null city, so this constraint fails until city is set.
	 */
	@CityRequired(failOn = "city")
	static class Address implements HasCity {
		String city;

		public String city() {
			return city;
		}
	}

	@CityRequired(message = "whole order")
	static class Order implements HasCity {
		@NotBlank(message = "blank")
		@Size(min = 3, message = "short")
		@Pattern(regexp = "\\w+", message = "blank")
		String name;
		/**
		 * code starts as "x", one character, so this fails only when Strict is requested.
		 */
		@Size(min = 2, message = "strict", groups = Strict.class)
		String code = "x";
		@Valid
		Address address = new Address();
		/**
		 * With city set and town null, only town is reported, and because city() returns town the
		 * class-level constraint fails as well.
		 */
		@NotNull(message = "no city")
		String city;
		@NotNull(message = "no city")
		String town;

		public String city() {
			return town;
		}
	}

	static class TestValidationService extends BaseValidationService {
		TestValidationService(Validator validator) {
			super(validator);
		}

		@Override
		public <T> void validateForce(T item, Class<?>... groups) {
			List<Map.Entry<String, List<String>>> errors = this.validate(item, groups);
			if (!errors.isEmpty())
				throw new IllegalArgumentException(errors.toString());
		}
	}

	/**
	 * Each call must go through the autowired proxy for the aspect to see it; both methods ignore
	 * their arguments.
	 */
	@Component
	public static class OrderService {
		public String place(@MyValidate Order order) {
			return "placed";
		}

		/**
		 * The first argument is checked in the Strict group only; skipNull on both lets a null
		 * argument through, as strict(valid, null) shows.
		 */
		public String strict(@MyValidate(groups = Strict.class, skipNull = true) Order order, @MyValidate(skipNull = true) Order other) {
			return "strict";
		}
	}

	/**
	 * Auto-proxying plus the imported aspect wraps OrderService; ParameterMessageInterpolator
	 * fills messages without an Expression Language implementation.
	 */
	@EnableAspectJAutoProxy
	@Import({MyValidateAspect.class, OrderService.class})
	static class Config {
		@Bean
		BaseValidationService validationService() {
			return new TestValidationService(Validation.byDefaultProvider().configure()
					.messageInterpolator(new ParameterMessageInterpolator()).buildValidatorFactory().getValidator());
		}
	}

	@Autowired
	private BaseValidationService validationService;
	@Autowired
	private OrderService orderService;

	@Test
	void validateGroupsMessagesByPathBlankFirstAndRebuildsFailOnPaths() {
		// name " " fails three constraints, city is set but town is null, and the default Address
		// has no city.
		Order order = new Order();
		order.name = " ";
		order.city = "Athens";

		List<Map.Entry<String, List<String>>> errors = validationService.validate(order);

		// The class-level error is expected first, under an empty path; the rest may come in any
		// order.
		assertThat(errors.get(0)).isEqualTo(Map.entry("", List.of("whole order")));
		assertThat(errors.subList(1, errors.size())).containsExactlyInAnyOrder(Map.entry("name", List.of("blank", "short")),
				Map.entry("address.city", List.of("city required")), Map.entry("town", List.of("no city")));
		assertThat(validationService.validate(order, Strict.class)).containsExactly(Map.entry("code", List.of("strict")));
	}

	@Test
	void annotatedParametersAreValidatedBeforeTheMethodRuns() {
		Order valid = new Order();
		valid.name = "book";
		valid.address.city = "Athens";
		valid.city = valid.town = "Athens";

		assertThat(orderService.place(valid)).isEqualTo("placed");
		assertThatThrownBy(() -> orderService.place(new Order())).hasMessageContaining("blank");
		// code is still "x", so the Strict check on the first argument fails.
		assertThatThrownBy(() -> orderService.strict(valid, null)).hasMessageContaining("strict");
		valid.code = "ok";
		assertThat(orderService.strict(valid, null)).isEqualTo("strict");
		// place has no skipNull, so a null order is expected to be rejected with
		// IllegalArgumentException.
		assertThatThrownBy(() -> orderService.place(null)).isInstanceOf(IllegalArgumentException.class);
	}
}
