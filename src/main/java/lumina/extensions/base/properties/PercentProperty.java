/*
 * Exposes an int percentage as an Integer value.
 */
package lumina.extensions.base.properties;

import lumina.api.properties.AbstractProperty;

/**
 * An integer percentage; parses "50" and "50%".
 */
public abstract class PercentProperty extends AbstractProperty {

	public abstract int getPercentValue();

	public Object getValue() {
		return Integer.valueOf(getPercentValue());
	}

	@Override
	public Object parse(String text) {
		final String t = text.trim();
		// Strips one trailing % and the spaces before it: " 50 % " trims to "50 %", then "50 ",
		// then 50.
		return Integer.valueOf(t.endsWith("%") ? t.substring(0, t.length() - 1).trim() : t);
	}

	public String[] getChoices() {
		return null;
	}
}
