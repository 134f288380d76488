package lumina.network.osgi.factories;

import lumina.kernel.osgi.factories.AbstractExtensionFactory;
import lumina.network.gateways.api.IGateway;

/**
 * An extension factory for gateways.
 */
public final class DriverExtensionFactory extends AbstractExtensionFactory<IGateway> {

	/**
	 * Constructor for an Extension Factory for the specified service class.
	 * @param serviceClass the class object of the service for which we want to generate instances.
	 */
	public DriverExtensionFactory(Class<? extends IGateway> serviceClass) {
		// The raw cast lets a Class of any IGateway subtype reach the generic superclass
		// constructor. It is unchecked and adds no runtime check.
		super((Class) serviceClass);
	}
}
