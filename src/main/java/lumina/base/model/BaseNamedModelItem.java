package lumina.base.model;

import lumina.api.properties.IProperty;
import lumina.api.properties.IPropertySet;
import lumina.api.properties.PropertySet;
import lumina.extensions.base.properties.TextProperty;

/**
 * Provides a base class for all items in the system that have names.
 *
 */
public abstract class BaseNamedModelItem implements ModelItem {

	private static final String ID_PROPERTY_DESCRIPTION = Messages.getString("BaseNamedModelItem.internalId");

	private static final String ITEM_NAME_DEFAULT = Messages.getString("BaseNamedModelItem.name");

	private String nameDescription = ITEM_NAME_DEFAULT;

	private String itemId;

	private final IPropertySet propertyManager;

	private final IProperty itemIDProperty = new TextProperty() {

		@Override
		public String getDescription() {
			return ID_PROPERTY_DESCRIPTION;
		}

		@Override
		public String getName() {
			return BaseNamedModelItem.ID_PROPERTY_NAME;
		}

		@Override
		public Object getValue() {
			return itemId;
		}

		@Override
		public boolean isCloneable() {
			return false;
		}

		@Override
		public boolean isReadOnly() {
			return true;
		}

		@Override
		public void helperSetValue(Object value) {
			// The ID is read-only through properties; only setId changes it.
			throw new UnsupportedOperationException();
		}
	};

	private String itemName;

	private final IProperty itemNameProperty = new TextProperty() {

		@Override
		public String getDescription() {
			return nameDescription;
		}

		@Override
		public String getName() {
			return BaseNamedModelItem.NAME_PROPERTY_NAME;
		}

		@Override
		public Object getValue() {
			return itemName;
		}

		@Override
		public boolean isCloneable() {
			return false;
		}

		@Override
		public boolean isReadOnly() {
			return !canChangeName();
		}

		@Override
		public void helperSetValue(Object value) {
			// Null, empty or all-blank input keeps the old name; other input is stored trimmed, so
			// "  Hall " becomes "Hall".
			if (value == null) {
				return;
			}
			String s = ((String) value).trim();
			if (s.length() == 0) {
				return;
			}
			itemName = s;
		}
	};

	public BaseNamedModelItem() {
		// An item made this way has ID "0" and an empty name until setId and setName are called.
		this("0", "");
	}

	public BaseNamedModelItem(String id, String name) {
		this.itemId = id;
		this.itemName = name;
		this.propertyManager = new PropertySet();
		// ID and name are always the first two properties; subclasses add theirs after this
		// constructor returns.
		this.propertyManager.addProperty(this.itemIDProperty);
		this.propertyManager.addProperty(this.itemNameProperty);
	}

	/**
	 * Get the id of the item
	 *
	 * @return the item id
	 */
	@Override
	public final String getId() {
		return itemId;
	}

	/**
	 * The name is left out, so a renamed item keeps its place in the maps that hold it (problems,
	 * address index).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Instances of different subclasses are never equal, even with the same ID and name.
		if (getClass() != obj.getClass()) {
			return false;
		}
		BaseNamedModelItem other = (BaseNamedModelItem) obj;
		if (itemId == null) {
			if (other.itemId != null) {
				return false;
			}
		} else if (!itemId.equals(other.itemId)) {
			return false;
		}
		if (itemName == null) {
			if (other.itemName != null) {
				return false;
			}
		} else if (!itemName.equals(other.itemName)) {
			return false;
		}
		return true;
	}

	public final void setId(String id) {
		this.itemId = id;
	}

	/**
	 * Sets a description for the name field of a item
	 *
	 * @param text the description of a name field
	 */
	public final void setNameDescription(String text) {
		this.nameDescription = text;
	}

	/**
	 * Can a user change the name of this Object?
	 *
	 * @return boolean if can or cannot change name
	 */
	@Override
	public abstract boolean canChangeName();

	/**
	 * Get the name of the Item
	 *
	 * @return String name
	 */
	@Override
	public final String getName() {
		return itemName;
	}

	/**
	 * Set the name of the Item
	 *
	 * @param String name
	 */
	@Override
	public final void setName(String name) {
		// Unlike the name property, this stores the value as given, without trimming or rejecting
		// null or blank names.
		this.itemName = name;
	}

	/**
	 * Get the type specification of the item (i.e. Device, Area, Floor, etc...)
	 *
	 * @return String type specification
	 */
	@Override
	public abstract String getItemType();

	@Override
	public final IPropertySet getPropertyManager() {
		return this.propertyManager;
	}

}
