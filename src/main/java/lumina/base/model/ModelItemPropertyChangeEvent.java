package lumina.base.model;

import lumina.api.properties.IProperty;

import org.eclipse.jface.util.PropertyChangeEvent;

/***************************************************************************************************
 * This is the notification sent when some ModelItem values are changed.
 */
public class ModelItemPropertyChangeEvent extends PropertyChangeEvent {

	/**
	 * One entry per changed property. The single-property constructor stores a one-element array.
	 */
	private final IProperty[] changedProperties;

	/***********************************************************************************************
	 * Standard constructor for the event object (simple property changed).
	 *
	 * @param source The changed ModelItem.
	 * @param metaPropertyName The changed property type.
	 * @param property The changed property.
	 * @param oldValue The property old value.
	 * @param newValue The property new value.
	 *
	 * @throws IllegalArgumentException if property is <code>null</code>.
	 */
	public ModelItemPropertyChangeEvent(
			final ModelItem source,
			final String metaPropertyName,
			final IProperty property,
			final Object oldValue,
			final Object newValue) {

		// The null check can only follow super, so the base event is built before the argument is
		// rejected.
		super(source, metaPropertyName, oldValue, newValue);

		if (property == null) {
			throw new IllegalArgumentException("The argument cannot be null");
		}
		// end if

		this.changedProperties = new IProperty[] { property };
	}

	/***********************************************************************************************
	 * Standard constructor for the event object (multiple properties changed).
	 *
	 * @param source The changed ModelItem.
	 * @param propertyMetaName The changed property type.
	 * @param properties The changed properties.
	 * @param oldValues The property set old values.
	 * @param newValues The property set new values.
	 *
	 * @throws IllegalArgumentException if properties is <code>null</code>.
	 */
	public ModelItemPropertyChangeEvent(
			final ModelItem source,
			final String propertyMetaName,
			final IProperty[] properties,
			final Object[] oldValues,
			final Object[] newValues) {

		// The old and new value arrays become the event's old and new values as whole arrays.
		super(source, propertyMetaName, oldValues, newValues);

		if (properties == null) {
			throw new IllegalArgumentException("The argument cannot be null");
		}
		// end if

		this.changedProperties = properties;
	}

	/**
	 * Returns the stored array itself, so changes by the caller are visible to other listeners.
	 */
	public final IProperty[] getChangedProperties() {
		return this.changedProperties;
	}

	public final ModelItem getModelItem() {
		// Both constructors take a ModelItem source, so this cast always holds.
		return (ModelItem) getSource();
	}

} // end of ModelItemPropertyChangeEvent
