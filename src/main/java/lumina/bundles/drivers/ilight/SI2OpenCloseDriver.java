/*
 * Gives an open/close device two SI2 address properties whose meaning depends on the signal
 * configuration. With independent signals they are the open and close channels; otherwise they are
 * the direction and action channels. getDirectionProperty and getActionProperty create the
 * properties lazily. The channel getters and setters read the fields directly, so they depend on
 * those getters having run first. Each setter refuses to give both properties the same channel,
 * and after a real change it triggers an exclusive device rescan.
 */
package lumina.bundles.drivers.ilight;

import lumina.base.model.Device;
import lumina.license.Capabilities;
import lumina.network.drivers.IOpenCloseDeviceDriver;
import lumina.network.properties.NetworkAddressProperty;

public class SI2OpenCloseDriver extends SI2DirectionDriver implements
		IOpenCloseDeviceDriver {
	/**
	 * These display strings are resolved once, when the class loads. The open/close pairs are
	 * shown when signals are independent, and the direction/action pairs otherwise.
	 */
	private static final String DIRECTION_ADDRESS_PROPERTY_NAME = Messages.getString("OpenCloseDriver.directionName"); //$NON-NLS-1$
	private static final String DIRECTION_ADDRESS_DESCRIPTION = Messages.getString("OpenCloseDriver.directionDescription"); //$NON-NLS-1$
	private static final String ACTION_ADDRESS_PROPERTY_NAME = Messages.getString("OpenCloseDriver.actionName"); //$NON-NLS-1$
	private static final String ACTION_ADDRESS_DESCRIPTION = Messages.getString("OpenCloseDriver.actionDescription"); //$NON-NLS-1$
	private static final String OPEN_CHANNEL_PROPERTY_NAME = Messages.getString("OpenCloseDriver.openName"); //$NON-NLS-1$
	private static final String OPEN_CHANNEL_DESCRIPTION = Messages.getString("OpenCloseDriver.openDescription"); //$NON-NLS-1$
	private static final String CLOSE_ADDRESS_PROPERTY_NAME = Messages.getString("OpenCloseDriver.closeName"); //$NON-NLS-1$
	private static final String CLOSE_ADDRESS_DESCRIPTION = Messages.getString("OpenCloseDriver.closeDescription"); //$NON-NLS-1$
	/**
	 * Created on the first call to getDirectionProperty; it holds the direction channel, or the
	 * open channel when signals are independent.
	 */
	private NetworkAddressProperty directionOrOpenAddressProperty;
	/**
	 * Created on the first call to getActionProperty; it holds the action channel, or the close
	 * channel when signals are independent.
	 */
	private NetworkAddressProperty actionAddressProperty;
	
	/**
	 * The anonymous subclass calls getSignalConfig() on every name and description request, so the
	 * labels follow configuration changes without the property being recreated.
	 */
	protected final NetworkAddressProperty getDirectionProperty() {
		if (directionOrOpenAddressProperty==null) {
			directionOrOpenAddressProperty = new SI2NetworkAddressProperty() {
				public String getDescription() {
					if(getSignalConfig().isIndependent()) {
						return OPEN_CHANNEL_DESCRIPTION;
					} else {
						return DIRECTION_ADDRESS_DESCRIPTION;
					}
				}
				public String getName() {
					if(getSignalConfig().isIndependent()) {
						return OPEN_CHANNEL_PROPERTY_NAME;
					} else {
						return DIRECTION_ADDRESS_PROPERTY_NAME;
					}
				}
				// The direction/open channel can be edited whenever the user has the edit
				// capability, whatever the signal configuration.
				public boolean isReadOnly() {
					return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
				}
			};
		}
		return directionOrOpenAddressProperty;
	}
	
	protected final NetworkAddressProperty getActionProperty() {
		if (actionAddressProperty==null) {
			actionAddressProperty = new SI2NetworkAddressProperty() {
				public String getDescription() {
					if(getSignalConfig().isIndependent()) {
						return CLOSE_ADDRESS_DESCRIPTION;
					} else {
						return ACTION_ADDRESS_DESCRIPTION;
					}
				}
				public String getName() {
					if(getSignalConfig().isIndependent()) {
						return CLOSE_ADDRESS_PROPERTY_NAME;
					} else {
						return ACTION_ADDRESS_PROPERTY_NAME;
					}
				}
				public boolean isReadOnly() {
					// The channel can only be edited when the signal configuration has a stop or
					// independent channels and the user has the edit capability.
					boolean thisChannelIsNeeded = getSignalConfig().hasStop() || getSignalConfig().isIndependent();
					if (thisChannelIsNeeded && Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES)) {
						return false;
					} else {
						return true;
					}
				}
			};
		}
		return actionAddressProperty;
	}

	@Override
	protected final int getDirectionChannel() {
		// Reads the field rather than calling getDirectionProperty, so the property must already
		// exist.
		SI2NetworkAddress address = (SI2NetworkAddress) directionOrOpenAddressProperty.getValue();
		return address.getChannel();
	}

	@Override
	protected final int getActionChannel() {
		SI2NetworkAddress address = (SI2NetworkAddress) actionAddressProperty.getValue();
		return address.getChannel();
	}
	
	/**
	 * A channel equal to the current action channel is ignored, which keeps the two channels
	 * distinct. For example, with the action channel on 4, setDirectionChannel(4) changes nothing
	 * and starts no scan. Only the channel part of the address is replaced; the area stays the
	 * same.
	 */
	@Override
	protected final void setDirectionChannel(int ch) {
		if (ch != getActionChannel()) {
			directionOrOpenAddressProperty.setValue(
					SI2NetworkAddress.replaceChannel(
							(SI2NetworkAddress) directionOrOpenAddressProperty.getValue(), ch));
			// The rescan refreshes the status from the newly addressed channel.
			submitJobExclusive( getDeviceScanJob() );
		}
	}
	
	@Override
	protected final void setActionChannel(int ch) {
		// Mirrors setDirectionChannel, checking against the direction channel instead.
		if (ch != getDirectionChannel()) {
			actionAddressProperty.setValue(
					SI2NetworkAddress.replaceChannel(
							(SI2NetworkAddress) actionAddressProperty.getValue(), ch));
			submitJobExclusive( getDeviceScanJob() );
		}
	}

	public SI2OpenCloseDriver(Device device) {
		super(device);
	}

}
