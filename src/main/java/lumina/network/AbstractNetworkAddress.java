/*
 * Gives network addresses one integer identity: ordering, equality, hashing and the string form
 * are all computed from getNumber(), which each subclass supplies.
 */
package lumina.network;

import lumina.network.gateways.api.INetworkAddress;

public abstract class AbstractNetworkAddress implements Comparable<INetworkAddress>, INetworkAddress  {

	protected AbstractNetworkAddress() {
	}

	public AbstractNetworkAddress(final String address) {
	}

	@Override
	public abstract int getNumber();

	public abstract byte[] getBytes();

	public abstract boolean isValid();

	
	@Override
	public abstract boolean isUndefined();

	@Override
	public String toString() {
		return Integer.toString(getNumber());
	}

	@Override
	public int compareTo(final INetworkAddress other) {
		// Orders by the difference of the numbers, e.g. 7 against 3 gives 4, so address 7 sorts
		// after address 3.
		return this.getNumber() - other.getNumber();
	}

	@Override
	public boolean equals(final Object other) {
		boolean result = false;

		// Only AbstractNetworkAddress instances can match, and two distinct ones match when their
		// numbers agree.
		if (other instanceof AbstractNetworkAddress) {
			if (other != this) {
				result = getNumber() == ((AbstractNetworkAddress) other).getNumber();
			} else {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return getNumber();
	}
}
