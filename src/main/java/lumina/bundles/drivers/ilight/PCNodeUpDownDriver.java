/*
 * Lazily builds the two iLight address properties of an up/down device and relabels them from the
 * signal configuration. With independent channels they read as up and down addresses, otherwise as
 * direction and action addresses. The channel setters swap only the channel inside each address
 * and keep its area. They refuse a channel already held by the other property, and queue a device
 * scan job after each change. The channel getters read the fields directly, so the matching
 * property getter must have run first.
 */
package lumina.bundles.drivers.ilight;

import lumina.base.model.Device;
import lumina.license.Capabilities;
import lumina.network.drivers.IUpDownDeviceDriver;
import lumina.network.properties.NetworkAddressProperty;

/**
 * Implementation for the up/down driver using the iLight protocol
 */
public class PCNodeUpDownDriver extends PCNodeDirectionDriver implements
		IUpDownDeviceDriver {

	/**
	 * Label texts are looked up once, when the class loads. The up/down pair replaces the
	 * direction/action pair whenever the signal is independent.
	 */
	private static final String DIRECTION_ADDRESS_PROPERTY_NAME = Messages.getString("UpDownDriver.directionName"); //$NON-NLS-1$
	private static final String DIRECTION_ADDRESS_DESCRIPTION = Messages.getString("UpDownDriver.directionDescription"); //$NON-NLS-1$
	private static final String ACTION_ADDRESS_PROPERTY_NAME = Messages.getString("UpDownDriver.actionName"); //$NON-NLS-1$
	private static final String ACTION_ADDRESS_DESCRIPTION = Messages.getString("UpDownDriver.actionDescription"); //$NON-NLS-1$

	private static final String UP_ADDRESS_PROPERTY_NAME = Messages.getString("UpDownDriver.upName"); //$NON-NLS-1$
	private static final String UP_ADDRESS_DESCRIPTION = Messages.getString("UpDownDriver.upDescription"); //$NON-NLS-1$
	private static final String DOWN_ADDRESS_PROPERTY_NAME = Messages.getString("UpDownDriver.downName"); //$NON-NLS-1$
	private static final String DOWN_ADDRESS_DESCRIPTION = Messages.getString("UpDownDriver.downDescription"); //$NON-NLS-1$

	/**
	 * Created on the first call of getDirectionProperty. The name covers both roles because its
	 * labels switch with the signal configuration.
	 */
	private NetworkAddressProperty directionOrOpenAddressProperty;
	private NetworkAddressProperty actionAddressProperty;

	@Override
	protected final NetworkAddressProperty getDirectionProperty() {

		// Creating the property only once means later calls return the same object, so values set
		// through it persist.
		if (this.directionOrOpenAddressProperty == null) {
			this.directionOrOpenAddressProperty = new PCNodeNetworkAddressProperty() {
				@Override
				public String getDescription() {
					if (getSignalConfig().isIndependent()) {
						return UP_ADDRESS_DESCRIPTION;
					} else {
						return DIRECTION_ADDRESS_DESCRIPTION;
					}
				}

				@Override
				public String getName() {
					if (getSignalConfig().isIndependent()) {
						return UP_ADDRESS_PROPERTY_NAME;
					} else {
						return DIRECTION_ADDRESS_PROPERTY_NAME;
					}
				}

				@Override
				public boolean isReadOnly() {
					return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
				}
			};
		}
		return this.directionOrOpenAddressProperty;
	}

	@Override
	protected final NetworkAddressProperty getActionProperty() {

		if (this.actionAddressProperty == null) {
			this.actionAddressProperty = new PCNodeNetworkAddressProperty() {
				@Override
				public String getDescription() {
					if (getSignalConfig().isIndependent()) {
						return DOWN_ADDRESS_DESCRIPTION;
					} else {
						return ACTION_ADDRESS_DESCRIPTION;
					}
				}

				@Override
				public String getName() {
					if (getSignalConfig().isIndependent())
						return DOWN_ADDRESS_PROPERTY_NAME;
					else
						return ACTION_ADDRESS_PROPERTY_NAME;
				}

				// Editable only when the user may edit properties and the signal uses this second
				// channel. For example, a config with neither a stop nor independent channels
				// leaves it read-only.
				@Override
				public boolean isReadOnly() {

					// This address is only editable if:
					// (1) the signal has a stop command or independent channels
					// (2) the user is allowed to edit properties

					boolean thisChannelIsNeeded = getSignalConfig().hasStop() ||
							getSignalConfig().isIndependent();

					if (thisChannelIsNeeded &&
							Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES))
						return false;
					else
						return true;
				}
			};
		}

		return this.actionAddressProperty;
	}

	@Override
	protected final void setDirectionChannel(int ch) {
		// A channel equal to the action channel is ignored with no error, so the two channels stay
		// distinct. For example, with the action on channel 4, setDirectionChannel(4) changes
		// nothing, while 5 keeps the area and sets channel 5.
		if (ch != getActionChannel()) {
			this.directionOrOpenAddressProperty.setValue(
					PCNodeNetworkAddress.replaceChannel((PCNodeNetworkAddress) this.directionOrOpenAddressProperty.getValue(), ch));

			// The scan job is submitted through submitJobExclusive so the device is read back on
			// its new channel.
			submitJobExclusive(getDeviceScanJob());
		}
	}

	@Override
	protected final void setActionChannel(int ch) {
		// Mirrors the direction setter: a channel already used for direction is ignored.
		if (ch != getDirectionChannel()) {
			this.actionAddressProperty.setValue(
					PCNodeNetworkAddress.replaceChannel((PCNodeNetworkAddress) this.actionAddressProperty.getValue(),
							ch));
			submitJobExclusive(getDeviceScanJob());
		}
	}

	public PCNodeUpDownDriver(Device device) {
		super(device);
	}

	@Override
	protected final int getDirectionChannel() {
		PCNodeNetworkAddress address = (PCNodeNetworkAddress) this.directionOrOpenAddressProperty.getValue();
		return address.getChannel();
	}

	@Override
	protected final int getActionChannel() {
		PCNodeNetworkAddress address = (PCNodeNetworkAddress) this.actionAddressProperty.getValue();
		return address.getChannel();
	}

}
