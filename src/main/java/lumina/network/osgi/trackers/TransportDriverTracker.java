package lumina.network.osgi.trackers;

import lumina.kernel.osgi.LuminaExtension;
import lumina.kernel.osgi.factories.ILuminaExtensionFactory;
import lumina.network.osgi.factories.TransportDriverServiceFactory;
import lumina.network.osgi.registries.TransportDriverRegistry;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracker for the TransportDriverServices which are added, removed or modified in the OSGi framework.
 */
public class TransportDriverTracker extends ServiceTracker {
	
	/** 
	 * The reference to the Bundle Context, used to obtain the services and to check the
	 * state of the framework.
	 */
	private BundleContext bundleContext = null;
	
	/**
	 * Constructor.
	 * @param bundleContext the reference to the BundleContext.
	 */
	public TransportDriverTracker(BundleContext bundleContext) {
		
		// A null customizer makes this tracker use its own callbacks. Only services registered
		// under the TransportDriverServiceFactory class name are tracked.
		super(bundleContext, TransportDriverServiceFactory.class.getName(), null);
		this.bundleContext = bundleContext;
	}
	
	/**
	 * Receives messages from the OSGi system about the addition of a new driver service.
	 */
	public Object addingService(ServiceReference reference) {
		ILuminaExtensionFactory factory = null;
		LuminaExtension driver = null;
		String driverId = null;

		// Obtain the driver related structures.
		factory = (ILuminaExtensionFactory) bundleContext.getService(reference);
		// A new extension instance is created on each callback only to obtain its id. Add, modify
		// and remove all depend on that id staying the same for one factory.
		driver = (LuminaExtension) factory.getNewExtensionInstance();
		driverId = driver.getExtensionId();

		// Bypass the driver unless the system bundle is starting or active.
		if((bundleContext.getBundle(0).getState() & (Bundle.STARTING | Bundle.ACTIVE)) == 0)
			return(driver);

		// This is reached only while the system bundle (id 0) is starting or active. In any other
		// state the driver is still returned non-null, so it stays tracked, but
		// TransportDriverRegistry is not updated.
		TransportDriverRegistry.getInstance().addService(driverId, factory);
		
		// Return the driver instance.
		return(driver);
	}

	/**
	 * Sets that a service has been modified in the OSGi registry.
	 */
	public void modifiedService(ServiceReference reference, Object service) {
		ILuminaExtensionFactory factory = null;
		LuminaExtension driver = null;
		String driverId = null;
		
		// Obtain the copy of the driver related to the registry.
		factory = (ILuminaExtensionFactory) bundleContext.getService(reference);
		driver = (LuminaExtension) factory.getNewExtensionInstance();
		// The id comes from a new instance rather than the service argument, which keeps the key
		// identical to the one used in addingService.
		driverId = driver.getExtensionId();
		// This lookup is released at once; the one addingService made holds the service.
		bundleContext.ungetService(reference);
		
		// Bypass the driver unless the system bundle is starting or active.
		if((bundleContext.getBundle(0).getState() & (Bundle.STARTING | Bundle.ACTIVE)) == 0)
			return;
		
		// Update the TransportDriverRegistry.
		TransportDriverRegistry.getInstance().modifyService(driverId, factory);
	}

	/**
	 * Receive notifications from the OSGi system about the removal of the passed service.
	 */
	public void removedService(ServiceReference reference, Object service) {
		ILuminaExtensionFactory factory = null;
		LuminaExtension driver = null;
		String driverId = null;
		
		// Obtain the driver related structures.
		factory = (ILuminaExtensionFactory) bundleContext.getService(reference);
		driver = (LuminaExtension) factory.getNewExtensionInstance();
		// Removal is by id alone, so any entry stored under this id is dropped, whichever factory
		// added it.
		driverId = driver.getExtensionId();
		// Releases this lookup and the one addingService made.
		bundleContext.ungetService(reference);
		bundleContext.ungetService(reference);
		
		// Bypass the driver unless the system bundle is starting or active.
		if((bundleContext.getBundle(0).getState() & (Bundle.STARTING | Bundle.ACTIVE)) == 0)
			return;
		
		// Remove the service (an in particular the service factory) from the TransportDriverRegistry.
		TransportDriverRegistry.getInstance().removeService(driverId);
	}
}
