package lumina.kernel.osgi.registries;

import java.util.HashMap;
import java.util.Map;

import lumina.kernel.osgi.factories.ILuminaExtensionFactory;

/**
 * Keeps the extension factories by extension id (which may be null). The OSGi framework calls
 * in from its own threads.
 */
public abstract class AbstractExtensionRegistry<T> {

	private final Map<String, ILuminaExtensionFactory<T>> services = new HashMap<String, ILuminaExtensionFactory<T>>();

	protected AbstractExtensionRegistry() {
	}

	public synchronized void addService(String id, ILuminaExtensionFactory<T> factory) {
		services.put(id, factory);
	}

	public synchronized void modifyService(String id, ILuminaExtensionFactory<T> factory) {
		services.put(id, factory);
	}

	public synchronized void removeService(String id) {
		services.remove(id);
	}
}
