package lumina.network;

/**
 * Creates network addresses from their class name and their text.
 */
public final class NetworkAddressFactory {
	private NetworkAddressFactory() {
	}

	/**
	 * The class needs a public constructor taking the text its toString() gives. Every failure is
	 * reported as IllegalArgumentException.
	 */
	public static AbstractNetworkAddress createNetworkAddress(String className, String text) {
		try {
			return (AbstractNetworkAddress) Class.forName(className).getConstructor(String.class).newInstance(text);
		} catch (ClassNotFoundException ex) {
			throw new IllegalArgumentException("Unknown network address class: " + className);
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Class is not a network address: " + className);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Failed to create network address " + className + ": " + text, ex);
		}
	}
}
