package lumina.kernel.osgi.factories;

/**
 * Makes a new instance of the service class, through its public no-arg constructor, on each call.
 */
public abstract class AbstractExtensionFactory<T> implements ILuminaExtensionFactory<T> {

	private final Class<T> serviceClass;

	public AbstractExtensionFactory(Class<T> serviceClass) {
		this.serviceClass = serviceClass;
	}

	public T getNewExtensionInstance() {
		try {
			return serviceClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
		}
	}
}
