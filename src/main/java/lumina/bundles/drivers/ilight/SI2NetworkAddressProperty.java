package lumina.bundles.drivers.ilight;

import lumina.network.AbstractNetworkAddress;
import lumina.network.properties.NetworkAddressProperty;

/**
 * Implementation of NetworkAddressProperty for SI2
 */
class SI2NetworkAddressProperty extends NetworkAddressProperty {


	/**
	 * Constructor
	 * 
	 * @param address
	 *            Address to use with the newly created property
	 */
	public SI2NetworkAddressProperty(AbstractNetworkAddress address) {
		super(address);
	}

	public SI2NetworkAddressProperty() {
		// Starts at the undefined address (area 0).
		super(SI2NetworkAddress.UNDEFINED_ADDRESS);
	}

	@Override
	public String getDescription() {
		return "Device circuit address in the format Area:Channel";  //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return "Address"; //$NON-NLS-1$
	}

	@Override
	protected AbstractNetworkAddress parseNetworkAddress(String address) {
		return SI2NetworkAddress.parseAddress(address);
	}

}
