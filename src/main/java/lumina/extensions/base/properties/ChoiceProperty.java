package lumina.extensions.base.properties;

import lumina.api.properties.AbstractProperty;

/**
 * A property whose value is picked from {@link #getChoices()}.
 */
public abstract class ChoiceProperty extends AbstractProperty {

	public abstract String[] getChoices();
}
