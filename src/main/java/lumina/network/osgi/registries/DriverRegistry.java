package lumina.network.osgi.registries;

import lumina.kernel.osgi.registries.AbstractExtensionRegistry;
import lumina.network.gateways.api.IGateway;

/**
 * Registry for store driver services.
 */
public final class DriverRegistry extends AbstractExtensionRegistry<IGateway> {

	/** The instance of the DriverRegistry. */
	private static DriverRegistry singletonInstance = new DriverRegistry();

	/**
	 * Constructor.
	 */
	private DriverRegistry() {
		super();
	}

	/**
	 * Provides an instance of this class.
	 * @return an instance of this class.
	 */
	public static DriverRegistry getInstance() {
		
		// Always returns the one instance created at class initialization, since the private
		// constructor allows no other.
		return(singletonInstance);
	}

}
