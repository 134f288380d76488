/*
 * Drives a two-state directional device, such as a motor moving one way or the other, through
 * PCNode channel-level messages sent to the device's area. In independent mode each direction has
 * its own channel, and switching direction first stops the previously used channel. Otherwise a
 * direction channel set to 0 or 100, swapped when the signal is inverted, selects the direction,
 * and an optional action channel starts or stops motion. lastUsedChannelNumber and the two
 * channel-off flags are shared between the command methods and processNetworkMessage, which
 * updates the device status and these flags from level replies.
 */
package lumina.bundles.drivers.ilight;

import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.status.BidirectionalStatus;
import lumina.kernel.Logger;
import lumina.kernel.sequences.ItemSequence;
import lumina.network.AbstractProtocolMessage;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

abstract class PCNodeDirectionDriver extends DirectionDeviceDriver {

	public PCNodeDirectionDriver(Device device) {
		super(device);
	}

	/**
	 * Does nothing unless the signal configuration has a stop; a lastUsedChannelNumber of 0 means
	 * no channel is known to be active.
	 */
	@Override
	public final void setStop() {
		IGateway protocol = findInterface();
		if (getSignalConfig().hasStop()) {
			if (getSignalConfig().isIndependent()) {
				if (lastUsedChannelNumber != 0) {
					PCNodeMessage stop = PCNodeMessage
							.setChannelLevelInArea(
									new PCNodeNetworkAddress(getArea(),
											lastUsedChannelNumber), LEVEL_STOPPED, 0,
									protocol);
					submitMessage(stop);
					// After stopping the last channel, the opposite channel is also stopped if it
					// is not known to be off, so both direction outputs end at LEVEL_STOPPED.
					if (!positiveDirectionChannelOff
							&& lastUsedChannelNumber == getNegativeDirectionChannel()) {
						PCNodeMessage ensureUpOff = PCNodeMessage
								.setChannelLevelInArea(new PCNodeNetworkAddress(
										getArea(), getPositiveDirectionChannel()), LEVEL_STOPPED, 0,
										protocol);
						submitMessage(ensureUpOff);
					} else if (!negativeDirectionChannelOff
							&& lastUsedChannelNumber == getPositiveDirectionChannel()) {
						PCNodeMessage ensureDownOff = PCNodeMessage
								.setChannelLevelInArea(new PCNodeNetworkAddress(
										getArea(), getNegativeDirectionChannel()), LEVEL_STOPPED, 0,
										protocol);
						submitMessage(ensureDownOff);
					}
				}
				lastUsedChannelNumber = 0;
			} else {
				// Without independent channels, stopping only drops the action channel; an action
				// channel number of 0 means none is configured.
				int channel = getActionChannel();
				if (channel != 0) {
					PCNodeMessage stop = PCNodeMessage
							.setChannelLevelInArea(new PCNodeNetworkAddress(
									getArea(), channel), LEVEL_STOPPED, 0, protocol);
					submitMessage(stop);
				}
				lastUsedChannelNumber = 0;
			}
		}
	}

	@Override
	public final void setPositiveDirection() {
		IGateway protocol = findInterface();
		if (getSignalConfig().isIndependent()) {
			// The previous channel is stopped before the positive one starts, so the two direction
			// channels are never commanded on together.
			if (lastUsedChannelNumber != getPositiveDirectionChannel()
					&& lastUsedChannelNumber != 0) {
				PCNodeMessage stop = PCNodeMessage
						.setChannelLevelInArea(new PCNodeNetworkAddress(
								getArea(), lastUsedChannelNumber), LEVEL_STOPPED, 0,
								protocol);
				submitMessage(stop);
			}
			PCNodeMessage open = PCNodeMessage.setChannelLevelInArea(
					new PCNodeNetworkAddress(getArea(),
							getPositiveDirectionChannel()), LEVEL_GO, 0, protocol);
			submitMessage(open);
			lastUsedChannelNumber = getPositiveDirectionChannel();
			positiveDirectionChannelOff = false;
		} else {
            PCNodeMessage open;
			// Inverted signals select the positive direction with level 0 instead of 100.
			if (getSignalConfig().isInverted()) {
				open = PCNodeMessage.setChannelLevelInArea(
						new PCNodeNetworkAddress(getArea(),
								getDirectionChannel()), 0, 0, protocol);
			} else {
				open = PCNodeMessage.setChannelLevelInArea(
						new PCNodeNetworkAddress(getArea(),
								getDirectionChannel()), 100, 0, protocol);
				positiveDirectionChannelOff = false;
			}
			submitMessage(open);
			lastUsedChannelNumber = getDirectionChannel();
			// When a stop is supported the action channel must also be set to LEVEL_GO for motion
			// to begin.
			if (getSignalConfig().hasStop()) {
				int channel = getActionChannel();
				if(channel != 0) {
					PCNodeMessage go = PCNodeMessage
							.setChannelLevelInArea(new PCNodeNetworkAddress(
									getArea(), channel), LEVEL_GO, 0, protocol);
					submitMessage(go);
					negativeDirectionChannelOff = false;
				}
			}
		}
	}

	@Override
	public final void setNegativeDirection() {
		IGateway protocol = findInterface();
		if (getSignalConfig().isIndependent()) {
			// Mirrors setPositiveDirection: any other active channel is stopped before the
			// negative channel is driven.
			if (lastUsedChannelNumber != getNegativeDirectionChannel()
					&& lastUsedChannelNumber != 0) {
				PCNodeMessage stop = PCNodeMessage
						.setChannelLevelInArea(new PCNodeNetworkAddress(
								getArea(), lastUsedChannelNumber), LEVEL_STOPPED, 0,
								protocol);
				submitMessage(stop);
			}
			PCNodeMessage close = PCNodeMessage.setChannelLevelInArea(
					new PCNodeNetworkAddress(getArea(),
							getNegativeDirectionChannel()), LEVEL_GO, 0, protocol);
			submitMessage(close);
			lastUsedChannelNumber = getNegativeDirectionChannel();
			negativeDirectionChannelOff = false;
		} else {
            PCNodeMessage close;
			// Inverted signals select the negative direction with level 100 instead of 0.
			if (getSignalConfig().isInverted()) {
				close = PCNodeMessage.setChannelLevelInArea(
						new PCNodeNetworkAddress(getArea(),
								getDirectionChannel()), 100, 0, protocol);
				positiveDirectionChannelOff = false;
			} else {
				close = PCNodeMessage.setChannelLevelInArea(
						new PCNodeNetworkAddress(getArea(),
								getDirectionChannel()), 0, 0, protocol);
			}
			submitMessage(close);
			lastUsedChannelNumber = getDirectionChannel();
			if (getSignalConfig().hasStop()) {
			    int channel = getActionChannel();
                if(channel != 0) {
					PCNodeMessage go = PCNodeMessage
							.setChannelLevelInArea(new PCNodeNetworkAddress(
									getArea(), channel), LEVEL_GO, 0, protocol);
					submitMessage(go);
					negativeDirectionChannelOff = false;
				}
			}
		}
	}
	@Override
	public final void allocateAddresses(ItemSequence channelSequence) {
		// Consumes exactly two items, the direction channel first and then the action channel.
		// Both take the device's area, as the frames do.
		Object nextDirectionChannel = channelSequence.next();
		// The assert only runs with assertions enabled; otherwise a non-Integer item fails at the
		// cast with a ClassCastException.
		assert (nextDirectionChannel instanceof Integer) : "Channel must be an integer"; //$NON-NLS-1$

		getDirectionProperty()
				.setValue(new PCNodeNetworkAddress(getArea(), (Integer) nextDirectionChannel));

		Object nextActionChannel = channelSequence.next();
		assert (nextActionChannel instanceof Integer) : "Channel must be an integer"; //$NON-NLS-1$
		getActionProperty()
				.setValue(new PCNodeNetworkAddress(getArea(), (Integer) nextActionChannel));
	}
	
	@Override
	public final IProtocolMessage[] getScanRequest() {
		IGateway protocol = findInterface();
		if (protocol != null) {
			PCNodeNetworkAddress directionAddr = (PCNodeNetworkAddress)getDirectionProperty().getRawValue();
			if(directionAddr.isValid()) {
				PCNodeMessage scanDirection=PCNodeMessage.getChannelLevelInArea(directionAddr, protocol);
				
				PCNodeNetworkAddress actionAddr = (PCNodeNetworkAddress)getActionProperty().getRawValue();
				if(actionAddr.isValid()) {
					PCNodeMessage scanAction=PCNodeMessage.getChannelLevelInArea((PCNodeNetworkAddress)getActionProperty().getRawValue(), protocol);
					return new AbstractProtocolMessage[]{scanDirection,scanAction};
				} else {
					return new AbstractProtocolMessage[]{scanDirection};
				}
			} else {
				return new AbstractProtocolMessage[]{};
			}
		}
		return null;
	}

	@Override
	public final boolean isTargetOf(IProtocolMessage command) {
		// The command must be a PCNodeMessage, or the cast throws.
		PCNodeMessage canCmd = (PCNodeMessage) command;
		final boolean isDirectionCommand = canCmd.isIncreaseLevel();
		final boolean sameArea = canCmd.getArea() == getArea();
        final boolean validChannel = (canCmd.getChannel() == getDirectionChannel()
                || canCmd.getChannel() == getActionChannel());
        // A message is accepted when it is for this area and either addresses one of the device's
        // channels or is an increase-level command.
        if ((sameArea && validChannel) || 
                (sameArea && isDirectionCommand)) {
            return true;
        }

        return false;
    }

	@Override
	public final void processNetworkMessage(IProtocolMessage command) {
		assert (isTargetOf(command));
		Logger.getInstance().log(4, "/DC/:" + command.toString());
		
		DeviceStatus status = this.getParentDevice().getStatus();
		
		if (status != null) {
			PCNodeMessage canCmd = (PCNodeMessage) command;
			boolean isOpen;
			boolean isStopped;
	
			if (canCmd.isResponseLevel()) {
				BidirectionalStatus directionalStatus = (BidirectionalStatus) status;
				// In independent mode a LEVEL_GO reply sets the matching direction, any other
				// level marks that channel off, and the device counts as stopped only once both
				// channels are off.
				if (getSignalConfig().isIndependent()) {
					if (canCmd.getChannel() == getPositiveDirectionChannel()) {
						if (canCmd.getLevel() == LEVEL_GO) {
							directionalStatus.setDirection(true, false);
							positiveDirectionChannelOff = false;
						} else {
							positiveDirectionChannelOff = true;
						}
					} else if (canCmd.getChannel() == getNegativeDirectionChannel()) {
						if (canCmd.getLevel() == LEVEL_GO) {
							directionalStatus.setDirection(false, false);
							negativeDirectionChannelOff = false;
						} else {
							negativeDirectionChannelOff = true;
						}
					}
					if (positiveDirectionChannelOff && negativeDirectionChannelOff) {
						directionalStatus.setStopped(true, false);
					}
				} else {
					if (canCmd.getChannel() == getDirectionChannel()) {
						// Any nonzero level on the direction channel counts as open; with
						// inversion the reported direction is flipped.
						isOpen = canCmd.getLevel() != 0;
						if (this.getSignalConfig().isInverted()) {
							// Inverts direction for open/close for inverted devices
							directionalStatus.setDirection(!isOpen, false);
							positiveDirectionChannelOff = true;
						} else {
							directionalStatus.setDirection(isOpen, false);
							positiveDirectionChannelOff = false;
						}
					}
					if (canCmd.getChannel() == getActionChannel()) {
						// The action channel reports stopped only at exactly LEVEL_STOPPED, and
						// that result also sets the negative-direction flag.
						isStopped = canCmd.getLevel() == LEVEL_STOPPED;
						directionalStatus.setStopped(isStopped, false);
						negativeDirectionChannelOff = isStopped;
					}
				}
			}
		}
	}
}
