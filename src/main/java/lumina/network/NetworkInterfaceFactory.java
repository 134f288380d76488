package lumina.network;

import lumina.network.gateways.api.IGateway;

/**
 * Creates network interface (gateway) instances from their class name.
 */
public final class NetworkInterfaceFactory {
	private NetworkInterfaceFactory() {
	}

	/**
	 * The class needs a public no-argument constructor. Every failure is reported as
	 * IllegalArgumentException.
	 */
	public static IGateway createProtocol(String className) {
		try {
			return (IGateway) Class.forName(className).getConstructor().newInstance();
		} catch (ClassNotFoundException ex) {
			throw new IllegalArgumentException("Unknown network interface class: " + className);
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Class is not a network interface: " + className);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Failed to instantiate network interface class: " + className, ex);
		}
	}
}
