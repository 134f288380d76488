package lumina.network.properties;

import lumina.extensions.base.properties.TextProperty;
import lumina.network.AbstractNetworkAddress;

/**
 * Defines a generic text property for network addresses.
 */
public abstract class NetworkAddressProperty extends TextProperty {
	 
	/**
	 * The network address represented by this property.
	 */
	private AbstractNetworkAddress address;
	
	/**
	 * Constructor.
	 * @param address the network address set by the property.
	 */
	public NetworkAddressProperty(AbstractNetworkAddress address) {
		
		// The address is stored without a null check, and getValue and getRawValue return it as
		// given.
		this.address = address;
	}
	
	/**
	 * Specific method of property for network addresses, which extending classes
	 * must implement in order to convert string values in network addresses.
	 * @param value the text representation of a network address.
	 * @return the parsed network address.
	 */
	protected abstract AbstractNetworkAddress parseNetworkAddress(String value);
	
	public boolean isReadOnly() {
	
		return false;
	}
	
	public boolean isTransient() {

		return false;
	}
	
	/**
	 * Method for direct access to the stored network address.
	 * @return the network address stored in the property.
	 */
	public final AbstractNetworkAddress getRawValue() {
		
		// Returns the same object as getValue, typed as AbstractNetworkAddress.
		return this.address;
	}
	
	/**
	 * Method for obtaining the network address.
	 * @return the network address of the property.
	 */
	@Override
	public Object getValue() {
	
		return this.address;
	}
	
	/**
	 * Method internally used for setting the value of the property. Network address
	 * values are stored directly; any other value is parsed from its text representation.
	 * @param value the new value for the property.
	 */
	public void helperSetValue(Object value) {
		
		// Only AbstractNetworkAddress instances are stored as they are. Any other value goes
		// through toString and parseNetworkAddress, and a null value throws NullPointerException
		// at toString.
		if(value instanceof AbstractNetworkAddress)
			this.address = (AbstractNetworkAddress) value;
		else
			this.address = this.parseNetworkAddress(value.toString());
	}

}
