/*
 * Parses integer text after trimming, so " 42 " gives 42; text that is not a number throws
 * NumberFormatException.
 */
package lumina.extensions.base.properties;

import lumina.api.properties.AbstractProperty;

/**
 * An integer property.
 */
public abstract class NumberProperty extends AbstractProperty {

	@Override
	public Object parse(String text) {
		return Integer.valueOf(text.trim());
	}

	public String[] getChoices() {
		return null;
	}
}
