package lumina.extensions.base.properties;

import lumina.api.properties.AbstractProperty;

/**
 * A time of day given as text, e.g. "HH:mm".
 */
public abstract class TimeProperty extends AbstractProperty {

	public String[] getChoices() {
		return null;
	}
}
