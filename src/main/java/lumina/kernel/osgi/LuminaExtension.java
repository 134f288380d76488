package lumina.kernel.osgi;

/**
 * An extension (gateway or transport driver) published to the OSGi framework.
 */
public interface LuminaExtension {

	/** The id the extension is registered under; may be null. */
	String getExtensionId();
}
