/*
 * Extension factory for transport driver classes, registered under the name that
 * TransportDriverTracker tracks.
 */
package lumina.network.osgi.factories;

import lumina.kernel.osgi.factories.AbstractExtensionFactory;
import lumina.network.transport.api.ITransportDriver;

public final class TransportDriverServiceFactory extends AbstractExtensionFactory<ITransportDriver> {

	public TransportDriverServiceFactory(Class<? extends ITransportDriver> serviceClass) {
		
		// The raw cast lets a subclass's Class object reach the generic base constructor.
		super((Class) serviceClass);
	}
}
