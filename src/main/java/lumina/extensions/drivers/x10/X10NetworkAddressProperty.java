package lumina.extensions.drivers.x10;

import lumina.network.AbstractNetworkAddress;
import lumina.network.properties.NetworkAddressProperty;

/**
 * Property for X10 address allocation.
 */
public class X10NetworkAddressProperty extends NetworkAddressProperty {
	
	/**
	 * Default constructor. The parameter is the initial default value.
	 * 
	 * @param initialValue Initial value
	 */
	public X10NetworkAddressProperty(final AbstractNetworkAddress initialValue) {
		super(initialValue);
	}
	
	/**
	 * Creates a property with an undefined address
	 */
	public X10NetworkAddressProperty() {
		// Starts from the shared UNDEFINED_ADDRESS instance, whose fields are final, so no state
		// is shared that can change.
		super(X10NetworkAddress.UNDEFINED_ADDRESS);
	}

	/**
	 * Returns the description of the property.
	 * @return Description
	 */
	public String getDescription() {
		return "Device circuit address in the format Area:Channel";
	}

	/**
	 * Returns the name of the property.
	 * @return Name
	 */
	public String getName() {
		return "Address";
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected AbstractNetworkAddress parseNetworkAddress(final String address) {
		// Unparseable text becomes UNDEFINED_ADDRESS instead of raising an error.
		return X10NetworkAddress.parseAddress(address);
	}

}
