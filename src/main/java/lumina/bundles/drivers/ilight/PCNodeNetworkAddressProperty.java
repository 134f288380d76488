package lumina.bundles.drivers.ilight;

import lumina.network.AbstractNetworkAddress;
import lumina.network.properties.NetworkAddressProperty;

/**
 * This wraps a PC node network address as a property.
 * 
 */
class PCNodeNetworkAddressProperty extends NetworkAddressProperty {

	public PCNodeNetworkAddressProperty(AbstractNetworkAddress address) {
		super(address);
	}
	
	public PCNodeNetworkAddressProperty() {
		super(PCNodeNetworkAddress.UNDEFINED_ADDRESS);
	}

	public String getDescription() {
		return "Device circuit address in the format Area:Channel";
	}

	public String getName() {
		return "Address";
	}
	
	/**
	 * The address is typed in the Area:Channel form it is shown in, such as A05:C12.
	 */
	@Override
	protected AbstractNetworkAddress parseNetworkAddress(String address) {
		return PCNodeNetworkAddress.parseAddress(address);
	}
}
