/*
 * Starts a real OSGi framework for each test, taken from the first FrameworkFactory on the class
 * path and given fresh temporary storage. The test then checks that the driver and transport
 * trackers follow factory services as they are registered and unregistered. tearDown stops the
 * framework and deletes its storage.
 */
package lumina.network;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import junit.framework.TestCase;

import lumina.bundles.drivers.ilight.SI2Protocol;
import lumina.extensions.drivers.rs232rxtx.transport.RS232Driver;
import lumina.network.osgi.factories.DriverExtensionFactory;
import lumina.network.osgi.factories.TransportDriverServiceFactory;
import lumina.network.osgi.trackers.DriverTracker;
import lumina.network.osgi.trackers.TransportDriverTracker;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Gateway and transport extensions published as services in a real OSGi framework reach
 * the trackers the program opens.
 */
public class TestOsgiDiscovery extends TestCase {

	private Path storage;
	private Framework framework;

	protected void setUp() throws Exception {
		storage = Files.createTempDirectory("osgi");
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
		// The storage folder is wiped on the framework's first init, so no state from another run
		// is loaded.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// The iterator's next throws NoSuchElementException if no FrameworkFactory is on the class
		// path.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
	}

	protected void tearDown() throws Exception {
		framework.stop();
		// Waits at most 10000 ms for the stop to finish before the storage is deleted.
		framework.waitForStop(10000);
		// Reverse order visits children before their folders, because File.delete cannot remove a
		// folder that still has contents.
		Files.walk(storage).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	/**
	 * Each tracker holds the extension its factory makes while the service is registered, and
	 * nothing once it is withdrawn. A service under another name is not tracked.
	 */
	public void testTrackersFollowServices() throws Exception {
		BundleContext context = framework.getBundleContext();
		DriverTracker drivers = new DriverTracker(context);
		TransportDriverTracker transports = new TransportDriverTracker(context);
		// Both trackers are opened before any registration, so they must pick up services
		// registered later.
		drivers.open();
		transports.open();

		// This factory is registered under Object's name rather than the factory class name, so
		// the tracker must ignore it.
		context.registerService(Object.class.getName(), new DriverExtensionFactory(SI2Protocol.class), null);
		assertNull(drivers.getService());

		ServiceRegistration gateway = context.registerService(DriverExtensionFactory.class.getName(),
				new DriverExtensionFactory(SI2Protocol.class), null);
		ServiceRegistration transport = context.registerService(TransportDriverServiceFactory.class.getName(),
				new TransportDriverServiceFactory(RS232Driver.class), null);
		// The tracker returns the gateway the factory builds, not the factory itself.
		assertTrue(drivers.getService() instanceof SI2Protocol);
		assertTrue(transports.getService() instanceof RS232Driver);

		gateway.unregister();
		transport.unregister();
		// After unregistering, both trackers must report nothing.
		assertNull(drivers.getService());
		assertNull(transports.getService());
		drivers.close();
		transports.close();
	}
}
