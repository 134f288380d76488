package lumina.api.properties;

/**
 * A named, editable value of a model item or driver.
 */
public interface IProperty {

	/**
	 * Sets the value: a String is parsed first, any other value (null included) is set as it is.
	 * A value the validator rejects is not set.
	 */
	void setValue(Object value);

	Object getValue();

	void setValidator(IPropertyValidator validator);

	String getName();

	String getDescription();

	/**
	 * Converts a text into the value type of the property.
	 */
	Object parse(String text);

	/**
	 * @return the values that can be chosen, or null for free text
	 */
	String[] getChoices();

	boolean isReadOnly();

	boolean isCloneable();

	boolean isTransient();
}
