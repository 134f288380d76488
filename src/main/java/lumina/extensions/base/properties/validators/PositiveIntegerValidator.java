/*
 * Accepts only Integer objects of one or more; zero, null, Long values and strings fail.
 */
package lumina.extensions.base.properties.validators;

import lumina.api.properties.IPropertyValidator;

/**
 * Accepts integers >= 1.
 */
public class PositiveIntegerValidator implements IPropertyValidator {

	public boolean isValid(Object value) {
		return value instanceof Integer && ((Integer) value).intValue() >= 1;
	}
}
