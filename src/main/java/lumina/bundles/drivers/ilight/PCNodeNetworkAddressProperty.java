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
	 * Only the channel is typed in, so "12" becomes A01:C12 and the area is always 1. Input that
	 * already starts with C does not parse and gives the undefined address.
	 */
	@Override
	protected AbstractNetworkAddress parseNetworkAddress(String address) {
		return PCNodeNetworkAddress.parseAddress("A01:C" + address);
	}
}
