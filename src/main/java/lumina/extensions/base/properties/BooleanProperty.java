/*
 * Gives yes/no properties a fixed two-entry choice list, Yes then No, built anew on each call.
 */
package lumina.extensions.base.properties;

import lumina.api.properties.AbstractProperty;

/**
 * A yes/no property.
 */
public abstract class BooleanProperty extends AbstractProperty {

	public static final String YES_OPTION = "Yes";

	public static final String OPTION_NO = "No";

	public String[] getChoices() {
		return new String[] { YES_OPTION, OPTION_NO };
	}
}
