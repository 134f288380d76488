/*
 * Accepts only Integer objects of zero or more; null, Long values and strings such as "5" fail.
 */
package lumina.extensions.base.properties.validators;

import lumina.api.properties.IPropertyValidator;

/**
 * Accepts integers >= 0.
 */
public class NonNegativeIntegerValidator implements IPropertyValidator {

	public boolean isValid(Object value) {
		return value instanceof Integer && ((Integer) value).intValue() >= 0;
	}
}
