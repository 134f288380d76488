package lumina.network.osgi.trackers;

import lumina.kernel.Logger;
import lumina.kernel.osgi.LuminaExtension;
import lumina.kernel.osgi.factories.ILuminaExtensionFactory;
import lumina.network.osgi.factories.DriverExtensionFactory;
import lumina.network.osgi.registries.DriverRegistry;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracker for the DriverServices which are added, removed or modified in the OSGi framework.
 */
public class DriverTracker extends ServiceTracker {
	
	/** 
	 * The reference to the Bundle Context, used to obtain the services and to check the
	 * state of the framework.
	 */
	private BundleContext bundleContext = null;
	
	/**
	 * Constructor.
	 */
	public DriverTracker(BundleContext bundleContext) {
		
		// A null customizer makes this tracker use its own addingService, modifiedService and
		// removedService. Only services registered under the DriverExtensionFactory class name are
		// tracked.
		super(bundleContext, DriverExtensionFactory.class.getName(), null);
		this.bundleContext = bundleContext;
	}
	
	/**
	 * Receives messages from the OSGi system about the addition of a new driver service.
	 */
	public Object addingService(ServiceReference reference) {
		ILuminaExtensionFactory factory = null;
		LuminaExtension driver = null;
		String driverId = null;
		
		// Notify that a driver has been detected.
		Logger.getInstance().log(1, "New driver detected!");

		// Obtain the driver related structures.
		factory = (ILuminaExtensionFactory) bundleContext.getService(reference);
		// A fresh extension instance is built on every callback just to read its id. The id must
		// be the same in add, modify and remove, or the registry entry will not be found.
		driver = (LuminaExtension) factory.getNewExtensionInstance();
		driverId = driver.getExtensionId();

		// Bypass the driver unless the system bundle is starting or active.
		if((bundleContext.getBundle(0).getState() & (Bundle.STARTING | Bundle.ACTIVE)) == 0)
			return(driver);

		// This is reached only while the system bundle (id 0) is starting or active. Otherwise the
		// driver is still returned non-null, so the tracker keeps tracking it, but the registry is
		// left unchanged.
		DriverRegistry.getInstance().addService(driverId, factory);
		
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
		// The id is taken from a new instance, not from the service object passed in, so the
		// registry is keyed the same way as in addingService.
		driverId = driver.getExtensionId();
		// This lookup is released at once; the one addingService made holds the service.
		bundleContext.ungetService(reference);
		
		// Bypass the driver unless the system bundle is starting or active.
		if((bundleContext.getBundle(0).getState() & (Bundle.STARTING | Bundle.ACTIVE)) == 0)
			return;
		
		// Update the DriverRegistry.
		DriverRegistry.getInstance().modifyService(driverId, factory);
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
		// The registry entry is removed by id alone. Any other factory later added under the same
		// id would be removed by this call too.
		driverId = driver.getExtensionId();
		// Releases this lookup and the one addingService made.
		bundleContext.ungetService(reference);
		bundleContext.ungetService(reference);
		
		// Bypass the driver unless the system bundle is starting or active.
		if((bundleContext.getBundle(0).getState() & (Bundle.STARTING | Bundle.ACTIVE)) == 0)
			return;
		
		// Remove the service (an in particular the service factory) from the DriverRegistry.
		DriverRegistry.getInstance().removeService(driverId);
	}
}
