/*
 * Each command builds an X10Message for the driver's single address, using the gateway that
 * findInterface returns, and passes it to submitMessage. Incoming messages are matched to this
 * driver by comparing their network address with its own.
 */
package lumina.extensions.drivers.x10;

import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.status.OnOffIntensityStatus;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * On-off-intensity driver for single-channel X10 devices.
 */
public class X10OnOffIntensityDriver extends X10SingleAddressDriver implements IOnOffIntensityDeviceDriver {
	
	/**
	 * Creates a driver for the given parent device.
	 */
	public X10OnOffIntensityDriver(final Device parentDevice) {
		super(parentDevice);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean isTargetOf(IProtocolMessage command) {
		// Any message that is not an X10Message makes this cast throw ClassCastException.
		final X10Message cmd = (X10Message)command;
		return cmd.getNetworkAddress().equals(getAddress());
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void processNetworkMessage(IProtocolMessage command) {
		// Nothing is done with a matching message; the assertion runs only when assertions are
		// enabled.
		assert isTargetOf(command);
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void setIntensity(final int intensity) {
		// Do the bright/dim thing
		IGateway ni = findInterface();
		final DeviceStatus status = getParentDevice().getStatus();
		// With no status there is no current level to compare against, so no message is sent.
		if (status != null) {
			final OnOffIntensityStatus intensityStatus = (OnOffIntensityStatus)status; 
			// The direction comes from the current level: at 60 percent, a target of 40 dims and a
			// target of 60 or more brightens.
			boolean shouldDim = (intensity < intensityStatus.getIntensityPercent());
			X10Message setIntensity;
			if (shouldDim) {
				setIntensity = X10Message.dimToLevel(getAddress(), intensity, ni);
			}
			else {
				setIntensity = X10Message.brightToLevel(getAddress(), intensity, ni);
			}
			submitMessage(setIntensity);
		}
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void switchOff() {
		// Create and send a switch off message
		IGateway ni = findInterface();
		X10Message switchOff = X10Message.turnOff(getAddress(), ni);
		submitMessage(switchOff);
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void switchOn() {
		// Create and send a switch on message
		IGateway ni = findInterface();
		X10Message switchOn = X10Message.turnOn(getAddress(), ni);
		submitMessage(switchOn);
	}

}
