/*
 * Base class for SI2 drivers tied to exactly one area-and-channel address. The address is held in
 * a property that the constructor registers with the device's property manager. Reading and
 * changing the channel, setting and clearing addresses, sequential allocation, connectivity lookup
 * and the scan request all go through that one property. Changing the channel with setChannel also
 * starts an exclusive device rescan.
 */
package lumina.bundles.drivers.ilight;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.kernel.sequences.ItemSequence;
import lumina.license.Capabilities;
import lumina.network.AbstractProtocolMessage;
import lumina.network.DatapointInfoProvider;
import lumina.network.TimestampedConnectivityStatus;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

public abstract class SI2SingleAddressDriver extends FadingDeviceDriver {

	/**
	 * Sole store of this driver's address; it is read-only unless the user has the edit
	 * capability.
	 */
	private final IProperty addressProperty = new SI2NetworkAddressProperty() {
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
		}
	};

	protected final int getChannel() {
		SI2NetworkAddress a = (SI2NetworkAddress) addressProperty.getValue();
		return a.getChannel();
	}

	/**
	 * Keeps the area, swaps in the new channel, then rescans so the status reflects the new
	 * channel.
	 */
	protected final void setChannel(int ch) {
		addressProperty.setValue(
				SI2NetworkAddress.replaceChannel(
						(SI2NetworkAddress) addressProperty.getValue(), ch));
		submitJobExclusive( getDeviceScanJob() );
	}

	/**
	 * Registering the property here makes the address appear among the device's properties from
	 * the moment the driver is built.
	 */
	SI2SingleAddressDriver(Device device) {
		super(device);
		getPropertyManager().addProperty(addressProperty);
	}

	public final INetworkAddress[] getAddresses() {
		return new INetworkAddress[] {
				(SI2NetworkAddress) addressProperty.getValue() 
		};
	}

	/**
	 * Exactly one address is required; an empty array or two addresses throw. Unlike setChannel,
	 * this starts no rescan.
	 */
	public final void setAddresses(INetworkAddress[] addresses) {
		if (addresses.length!=1) {
			throw new UnsupportedOperationException("SingleChannelDriver only supports one channel"); 
		}
		addressProperty.setValue(addresses[0]);
	}

	public final void clearAddresses() {
		addressProperty.setValue(SI2NetworkAddress.UNDEFINED_ADDRESS);
	}

	/**
	 * The shared sequence hands successive drivers successive channel values.
	 */
	public final void allocateAddresses(ItemSequence channelSequence) {
		// Takes the next channel from the shared sequence, so successive drivers get successive
		// values. The value must be an Integer. The address takes the device's area, as the frames
		// do.
		Object nextChannel = channelSequence.next();
		assert(nextChannel instanceof Integer) : "Channel must be an integer"; //$NON-NLS-1$
			addressProperty.setValue(new SI2NetworkAddress(getArea(), (Integer) nextChannel));
	}

	/**
	 * Connectivity is the status of this single datapoint address.
	 */
	public final TimestampedConnectivityStatus getConnectivity(DatapointInfoProvider provider) {
		return provider.getDatapointStatus(
					(SI2NetworkAddress) addressProperty.getValue() );
	}
	
	/**
	 * Returns null, not an empty array, when no gateway is found.
	 */
	@Override
	public final IProtocolMessage[] getScanRequest() {
		IGateway protocol = findInterface();
		if(protocol!=null) {
			SI2Message scan = 
				SI2Message.getChannelLevelInArea(
					(SI2NetworkAddress) addressProperty.getValue(),
					protocol);
			return new AbstractProtocolMessage[] {scan};
		}
		return null;
	}

}
