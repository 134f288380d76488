package lumina.extensions.drivers.x10;

import lumina.base.model.Device;
import lumina.kernel.sequences.ItemSequence;
import lumina.license.Capabilities;
import lumina.network.AbstractProtocolMessage;
import lumina.network.DatapointInfoProvider;
import lumina.network.TimestampedConnectivityStatus;
import lumina.network.drivers.AbstractDeviceDriver;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * X10 drivers that use a single address should derive from this class.
 * It provides a simple implementation of the address management methods.
 */
public abstract class X10SingleAddressDriver extends AbstractDeviceDriver {
	
	/**
	 * Address property
	 */
	private final X10NetworkAddressProperty addressProperty = new X10NetworkAddressProperty() {
		/**
		 * {@inheritDoc}.
		 */
		@Override
		public boolean isReadOnly() {
			// Checked on every call, so a change in capabilities applies without recreating the
			// property.
			return !(Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES));
		}
	};
	
	/**
	 * Returns the value of the address property
	 * @return Address 
	 */
	public final X10NetworkAddress getAddress() {
		// setAddresses accepts any INetworkAddress, so a stored non-X10 address makes this cast
		// throw ClassCastException.
		return (X10NetworkAddress)this.addressProperty.getValue();
	}
	
	/**
	 * Creates a driver for the given parent device.
	 */
	X10SingleAddressDriver(final Device parentDevice) {
		super("", parentDevice);
		
		// Register the addressProperty in the property manager 
		getPropertyManager().addProperty(this.addressProperty);
	}
	
	/**
	 * {@inheritDoc}. The base implementation
	 * returns an array with just one address, coming
	 * from the address property. This method is final
	 * as well. Use getAddress to get the address of
	 * the driver.
	 */
	@Override
	public final INetworkAddress[] getAddresses() {
		// Just one address
		return new INetworkAddress[] { (X10NetworkAddress)this.addressProperty.getValue() }; 
	}
	
	/**
	 * {@inheritDoc}. The base implementation
	 * checks that only one address has been passed
	 * and then assigns it to the address property. 
	 * This method is final as well. To change the
	 * address of a driver, simply use the property.
	 */
	@Override
	public final void setAddresses(final INetworkAddress[] addresses) {
		// A null array throws NullPointerException. An empty array or one with more than one
		// element throws UnsupportedOperationException.
		if (addresses.length != 1) {
			throw new UnsupportedOperationException("SingleChannelDriver only supports one channel");
		}
		
		this.addressProperty.setValue(addresses[0]);
	}
	
	/**
	 * {@inheritDoc}. The base implementation
	 * clears the address. This method is final
	 * as well. To change the address of a driver, 
	 * simply use the address property.
	 */
	@Override
	public final void clearAddresses() {
		// Resets to A0, which isUndefined reports as undefined.
		this.addressProperty.setValue(X10NetworkAddress.UNDEFINED_ADDRESS);
	}
	
	/**
	 * {@inheritDoc}. The next channel of the sequence becomes
	 * the device code; the house code is kept.
	 */
	@Override
	public final void allocateAddresses(ItemSequence channelSequence) {
		// Get the next channel and set it
		Object nextChannel = channelSequence.next();
		// The assertion only runs with -ea. Otherwise a non-Integer fails at the cast below. No
		// range check is made, so channel 17 yields an address isValid rejects.
		assert(nextChannel instanceof Integer) : "Channel must be an integer";
		// The house code is kept: C3 with next channel 7 becomes C7. An undefined start gives
		// house A.
		X10NetworkAddress addr = (X10NetworkAddress) this.addressProperty.getValue(); 
		this.addressProperty.setValue(new X10NetworkAddress(addr.getHouseCode(), (Integer)nextChannel));
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final TimestampedConnectivityStatus getConnectivity(final DatapointInfoProvider provider) {
		return provider.getDatapointStatus((X10NetworkAddress)this.addressProperty.getValue());
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final IProtocolMessage[] getScanRequest() {
		final IGateway protocol = findInterface();
		// An empty array means a gateway exists but has nothing to scan. Null means no gateway was
		// found, so callers must tell the two apart.
		if (protocol != null) {
			return new AbstractProtocolMessage[] {};
		}
		else {
			return null;
		}
	}

}
