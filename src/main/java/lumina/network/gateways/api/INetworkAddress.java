package lumina.network.gateways.api;

/**
 * Specifies the API which must be provided by classes which define an address for a device in a field-level network.
 */
public interface INetworkAddress {
	
	/**
	 * Provides the number value of the address, in order to being able to perform different operations over
	 * addresses which can affect the representation of the address in a transport representation, to sort
	 * a list of network addresses, or for any other operations that can result interesting.
	 * @return the number value of the network address.
	 */
	public int getNumber();
	
	/**
	 * Comparison method for ordering addresses (ascending).
	 * @param address the address against which we want to compare this one.
	 * @return a value less than zero whenever this address value is less than the address argument;
	 * zero if both addresses are equal, and a value greater than zero
	 * which means that this address value is greater than the address argument.
	 */
	public int compareTo(INetworkAddress address);
	
	/**
	 * Indicate if this address is undefined or not.
	 * @return true when this address is the undefined network address, false otherwise.
	 */
	public boolean isUndefined();

}
