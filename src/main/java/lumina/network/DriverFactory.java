/*
 * Builds a transport driver by reflection from a class name through its public no-argument
 * constructor, reporting every failure as IllegalArgumentException.
 */
package lumina.network;

import lumina.network.transport.api.ITransportDriver;

/**
 * Creates driver instances from their class name.
 */
public final class DriverFactory {
	private DriverFactory() {
	}

	public static ITransportDriver createDriver(String className) {
		try {
			Class clazz = Class.forName(className);
			// A found class not implementing ITransportDriver fails this cast; a missing
			// constructor or a throwing one reaches the last catch, which keeps the cause.
			return (ITransportDriver) clazz.getConstructor().newInstance();
		} catch (ClassNotFoundException ex) {
			throw new IllegalArgumentException("Unknown Driver class: "
					+ className);
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Class is not a Driver: "
					+ className);
		} catch (Exception ex) {
			throw new IllegalArgumentException(
					"Failed to instantiate Driver class: " + className, ex);
		}
	}
}
