package lumina.kernel.osgi.factories;

/**
 * Makes instances of an extension.
 */
public interface ILuminaExtensionFactory<T> {

	T getNewExtensionInstance();
}
