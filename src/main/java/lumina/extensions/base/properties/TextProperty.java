package lumina.extensions.base.properties;

import lumina.api.properties.AbstractProperty;

/**
 * A property edited as free text.
 */
public abstract class TextProperty extends AbstractProperty {

	public String[] getChoices() {
		return null;
	}
}
