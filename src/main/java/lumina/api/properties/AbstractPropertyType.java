package lumina.api.properties;

/**
 * Marks the kind of a property, so that an editor can be chosen for it.
 */
public abstract class AbstractPropertyType {
}
