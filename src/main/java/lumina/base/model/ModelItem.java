package lumina.base.model;

import lumina.api.properties.IPropertySet;
import lumina.kernel.util.xml.XMLSerializable;

/**
 * This interface defines common declarations for all the items in the model.
 */
public interface ModelItem extends XMLSerializable {

	public static final String ID_PROPERTY_NAME = "ID";

	public static final String TYPE_PROPERTY_NAME = "ITEM_TYPE";

	/**
	 * Localized when the interface initializes. If the key is missing, the name becomes
	 * "!Model.name!".
	 */
	public static final String NAME_PROPERTY_NAME = Messages.getString("Model.name");

	/**
	 * Placeholder values for items that have no id or name yet.
	 */
	public static final String NO_ID = "**NO_ID**";

	public static final String NO_NAME = "**NO_NAME**";

	/**
	 * Returns the type of this kind of item.
	 */
	public String getItemType();

	/**
	 * Returns the item id, which must be unique.
	 */
	public String getId();

	/**
	 * Returns the name to be used as primary user label for this item.
	 */
	public String getName();

	/**
	 * Returns whether the item name can be changed by user.
	 */
	public boolean canChangeName();

	/**
	 * Sets the primary user label for this item.
	 *
	 * @param newName The new name to set.
	 */
	public void setName(String newName);

	/**
	 * Returns the property manager for this item.
	 */
	public IPropertySet getPropertyManager();

} // end of ModelItem
