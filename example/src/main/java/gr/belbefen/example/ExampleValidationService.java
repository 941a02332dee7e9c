/*
 * Supplies the validator and turns a non-empty validate result into MyValidationException carrying
 * the same error list; an empty list returns normally.
 */
package gr.belbefen.example;

import gr.belbefen.tools.exception.MyValidationException;
import gr.belbefen.tools.validation.BaseValidationService;

import java.util.List;
import java.util.Map;

import javax.validation.Validation;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;
import org.springframework.stereotype.Service;

/**
 * The application's validation service: a failed validateForce throws MyValidationException with
 * validate()'s errors, which the exceptions advice answers with 400.
 */
@Service
public class ExampleValidationService extends BaseValidationService {

	public ExampleValidationService() {
		// ParameterMessageInterpolator resolves message parameters without requiring an Expression
		// Language implementation.
		super(Validation.byDefaultProvider().configure().messageInterpolator(new ParameterMessageInterpolator())
				.buildValidatorFactory().getValidator());
	}

	@Override
	public <T> void validateForce(T item, Class<?>... groups) {
		List<Map.Entry<String, List<String>>> errors = this.validate(item, groups);
		// validate gives one entry per failing path, so an empty list means the item passed.
		if (!errors.isEmpty())
			throw new MyValidationException("validation failed", errors);
	}
}
