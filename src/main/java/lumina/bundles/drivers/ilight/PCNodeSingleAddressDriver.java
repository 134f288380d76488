package lumina.bundles.drivers.ilight;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.kernel.sequences.ItemSequence;
import lumina.license.Capabilities;
import lumina.network.AbstractNetworkAddress;
import lumina.network.AbstractProtocolMessage;
import lumina.network.DatapointInfoProvider;
import lumina.network.TimestampedConnectivityStatus;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Abstract base class for drivers that use a single iLight address.
 */
public abstract class PCNodeSingleAddressDriver extends FadingDeviceDriver {

	/**
	 * The address is read-only unless the license grants device property editing. This is checked
	 * each time it is asked, not fixed at construction.
	 */
	private final IProperty addressProperty = new PCNodeNetworkAddressProperty() {

		@Override
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
		}
	};

	PCNodeSingleAddressDriver(Device device) {
		super(device);
		// Starts at the undefined address, so the area's channel sequence gives it a channel.
		getPropertyManager().addProperty(this.addressProperty);
	}

	protected final int getChannel() {
		// The cast assumes the property holds a PCNodeNetworkAddress. setAddresses stores whatever
		// it is given, so another address type fails here with ClassCastException.
		PCNodeNetworkAddress address = (PCNodeNetworkAddress) this.addressProperty.getValue();
		return address.getChannel();
	}

	@Override
	public final AbstractNetworkAddress[] getAddresses() {
		return new AbstractNetworkAddress[]{(PCNodeNetworkAddress) this.addressProperty.getValue()};
	}

	@Override
	public final void setAddresses(INetworkAddress[] addresses) {
		// Exactly one address is accepted. An empty or longer array throws instead of being
		// truncated.
		if (addresses.length != 1)
			throw new UnsupportedOperationException("SingleChannelDriver only supports one channel"); //$NON-NLS-1$

		this.addressProperty.setValue(addresses[0]);
	}

	@Override
	public final void clearAddresses() {
		this.addressProperty.setValue(PCNodeNetworkAddress.UNDEFINED_ADDRESS);
	}

	@Override
	public final void allocateAddresses(ItemSequence channelSequence) {
		Object nextChannel = channelSequence.next();
		assert (nextChannel instanceof Integer) : "Channel must be an integer"; //$NON-NLS-1$

		// Only one item is taken from the sequence. The address takes the device's area, as the
		// frames do.
		this.addressProperty.setValue(new PCNodeNetworkAddress(getArea(), (Integer) nextChannel));
	}

	@Override
	public final TimestampedConnectivityStatus getConnectivity(DatapointInfoProvider provider) {
		return provider.getDatapointStatus((PCNodeNetworkAddress) this.addressProperty.getValue());
	}

	/**
	 * Create and return the network message to request the channel level of
	 * the device's address.
	 * 
	 * @return Network message, or null if no interface is available
	 */
	@Override
	public final IProtocolMessage[] getScanRequest() {
		// With no gateway this returns null rather than an empty array, so callers must check for
		// both.
		IGateway protocol = findInterface();

		if (protocol != null) {
			PCNodeMessage scan = PCNodeMessage.getChannelLevelInArea((PCNodeNetworkAddress) this.addressProperty.getValue(),
					protocol);

			return new AbstractProtocolMessage[]{scan};
		}
		return null;
	}
}
