package lumina.network.osgi.registries;

import lumina.kernel.osgi.registries.AbstractExtensionRegistry;
import lumina.network.transport.api.ITransportDriver;

/**
 * Registry for store transport driver services.
 */
public final class TransportDriverRegistry extends AbstractExtensionRegistry<ITransportDriver> {

	/** The instance of the TransportDriverRegistry. */
	private final static TransportDriverRegistry singletonInstance = new TransportDriverRegistry();

	/**
	 * Empty constructor.
	 */
	private TransportDriverRegistry() {
		
		super();
	}

	/**
	 * Provides an instance of this class.
	 * @return an instance of this class.
	 */
	public static TransportDriverRegistry getInstance() {
		
		// Created once during class initialization, which the JVM serializes, so concurrent first
		// callers all receive this same instance.
		return(singletonInstance);
	}

}
