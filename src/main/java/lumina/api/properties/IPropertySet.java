package lumina.api.properties;

/**
 * An ordered set of properties.
 */
public interface IPropertySet {

	void addProperty(IProperty property);

	/**
	 * @return the property whose getName() equals the name, or null
	 */
	IProperty findPropertyByName(String name);

	/**
	 * Sets the value of each cloneable property of the source on the property of the same name.
	 */
	void populateFrom(IPropertySet source);
}
