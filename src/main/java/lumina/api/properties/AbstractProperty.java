/*
 * Subclasses supply getValue, getName and the rest of IProperty plus helperSetValue. The type is
 * fixed at construction, while the validator can be replaced at any time and is read on each
 * setValue call.
 */
package lumina.api.properties;

/**
 * Base of the properties: parses text, checks the validator and hands the value to
 * {@link #helperSetValue(Object)}.
 */
public abstract class AbstractProperty implements IProperty {

	private final AbstractPropertyType propertyType;

	private IPropertyValidator validator;

	/**
	 * No type is given, so getPropertyType returns null.
	 */
	protected AbstractProperty() {
		this(null);
	}

	public AbstractProperty(AbstractPropertyType type) {
		this.propertyType = type;
	}

	public final AbstractPropertyType getPropertyType() {
		return propertyType;
	}

	public void setValidator(IPropertyValidator validator) {
		this.validator = validator;
	}

	public void setValue(Object value) {
		final Object v = value instanceof String ? parse((String) value) : value;
		// With no validator every parsed value is stored. A rejected value is dropped without
		// notice, so the previous value stays.
		if (validator == null || validator.isValid(v)) {
			helperSetValue(v);
		}
	}

	/**
	 * Stores the value; fires no events.
	 */
	protected abstract void helperSetValue(Object value);

	public Object parse(String text) {
		return text;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isCloneable() {
		return true;
	}

	public boolean isTransient() {
		return false;
	}

	@Override
	public String toString() {
		final Object v = getValue();
		return v == null ? "" : v.toString();
	}
}
