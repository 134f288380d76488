package lumina.api.properties;

/**
 * Decides whether a (parsed) value may be set on a property.
 */
public interface IPropertyValidator {

	boolean isValid(Object value);
}
