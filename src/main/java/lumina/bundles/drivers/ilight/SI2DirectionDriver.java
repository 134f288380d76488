package lumina.bundles.drivers.ilight;

import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.status.BidirectionalStatus;
import lumina.kernel.Logger;
import lumina.kernel.sequences.ItemSequence;
import lumina.network.AbstractProtocolMessage;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Base class for SI2 drivers that move a device in two directions.
 */
abstract class SI2DirectionDriver extends DirectionDeviceDriver {

	/**
	 * Constructor
	 * 
	 * @param device
	 *            Lumina Device to which this driver is attached.
	 */
	public SI2DirectionDriver(Device device) {
		super(device);
	}

	/**
	 * Stops current movement of the device.
	 */
	@Override
	public final void setStop() {

		// The gateway may be null here and is passed on to the message factory as is.
		IGateway protocol = findInterface();

		// Without a stop signal nothing is sent and lastUsedChannelNumber is left unchanged.
		if (getSignalConfig().hasStop()) {
			if (getSignalConfig().isIndependent()) {
				// clear whichever channel was last updated
				if (this.lastUsedChannelNumber != 0) {
					SI2Message stop = SI2Message.setChannelLevelInArea(
							new SI2NetworkAddress(getArea(), this.lastUsedChannelNumber),
							LEVEL_STOPPED, 0, protocol);
					submitMessage(stop);
					// After stopping one channel, the opposite channel is also driven to 0 if it
					// was last seen on. This way neither output is left energised.
					if ((!this.positiveDirectionChannelOff)
							&& (this.lastUsedChannelNumber == getNegativeDirectionChannel())) {
						SI2Message ensureUpOff = SI2Message
								.setChannelLevelInArea(new SI2NetworkAddress(
										getArea(), getPositiveDirectionChannel()),
										LEVEL_STOPPED, 0, protocol);
						submitMessage(ensureUpOff);
					} else if ((!this.negativeDirectionChannelOff)
							&& (this.lastUsedChannelNumber == getPositiveDirectionChannel())) {
						SI2Message ensureDownOff = SI2Message
								.setChannelLevelInArea(new SI2NetworkAddress(
										getArea(), getNegativeDirectionChannel()),
										LEVEL_STOPPED, 0, protocol);
						submitMessage(ensureDownOff);
					}
				}
				// Reset so that the next move does not send a stop for a channel already cleared.
				this.lastUsedChannelNumber = 0;
			} else {
				// clear the action channel
				int channel = getActionChannel();
				// Channel 0 means no action channel is assigned, so no message is sent.
				if (channel != 0) {
					SI2Message stop = SI2Message.setChannelLevelInArea(
							new SI2NetworkAddress(getArea(), channel), LEVEL_STOPPED, 0, protocol);
					submitMessage(stop);
				}
				this.lastUsedChannelNumber = 0;
			}
		}
	}

	/**
	 * Add a message to the queue to move up.
	 */
	@Override
	public final void setPositiveDirection() {
		IGateway protocol = findInterface();

		// In independent mode each direction has its own channel. The previous one is switched off
		// before the requested one is set to 100, so both are never commanded on together.
		if (getSignalConfig().isIndependent()) {
			// turn off the most recently used channel
			if ((this.lastUsedChannelNumber != getPositiveDirectionChannel()) && (this.lastUsedChannelNumber != 0)) {
				SI2Message stop = SI2Message.setChannelLevelInArea(
						new SI2NetworkAddress(getArea(), this.lastUsedChannelNumber),
						LEVEL_STOPPED, 0, protocol);
				submitMessage(stop);
			}

			// Turn on the Up channel
			SI2Message open = SI2Message.setChannelLevelInArea(
					new SI2NetworkAddress(getArea(), getPositiveDirectionChannel()),
					LEVEL_GO, 0, protocol);
			submitMessage(open);
			this.lastUsedChannelNumber = getPositiveDirectionChannel();
			this.positiveDirectionChannelOff = false;

		} else {
			// In shared mode the direction channel's level picks the direction and the action
			// channel starts motion. Inversion swaps which level means up.
			SI2Message open;
			// If the direction signal is inverted, the message should be "off"
			if (getSignalConfig().isInverted()) {
				open = SI2Message.setChannelLevelInArea(new SI2NetworkAddress(
						getArea(), getDirectionChannel()), 0, 0, protocol);
			} else {
				open = SI2Message.setChannelLevelInArea(new SI2NetworkAddress(
						getArea(), getDirectionChannel()), 100, 0, protocol);
				this.positiveDirectionChannelOff = false;
			}
			submitMessage(open);
			// Here this records the direction channel. setStop in shared mode clears
			// getActionChannel instead.
			this.lastUsedChannelNumber = getDirectionChannel();

			// If this driver has a stop signal, use it
			if (getSignalConfig().hasStop()) {
				int channel = getActionChannel();
				if (channel != 0) {
					// The action channel is sent after the direction channel, so the direction is
					// set before motion starts.
					SI2Message go = SI2Message.setChannelLevelInArea(
							new SI2NetworkAddress(getArea(), channel), LEVEL_GO, 0, protocol);
					submitMessage(go);
					// In shared mode this flag tracks the action channel, not a down channel;
					// processNetworkMessage keeps the same rule.
					this.negativeDirectionChannelOff = false;
				}
			}
		}
	}

	/**
	 * Add a message to the queue to move down.
	 */
	@Override
	public final void setNegativeDirection() {
		IGateway protocol = findInterface();

		if (getSignalConfig().isIndependent()) {
			// turn off the most recently used channel
			if ((this.lastUsedChannelNumber != getNegativeDirectionChannel()) &&
					(this.lastUsedChannelNumber != 0)) {
				SI2Message stop = SI2Message.setChannelLevelInArea(
						new SI2NetworkAddress(getArea(), this.lastUsedChannelNumber),
						LEVEL_STOPPED, 0, protocol);
				submitMessage(stop);
			}

			// Turn on the Down channel
			SI2Message close = SI2Message.setChannelLevelInArea(
					new SI2NetworkAddress(getArea(), getNegativeDirectionChannel()),
					LEVEL_GO, 0, protocol);
			submitMessage(close);
			this.lastUsedChannelNumber = getNegativeDirectionChannel();
			this.negativeDirectionChannelOff = false;

		} else {
			SI2Message close;
			// If the direction signal is inverted, the message should be "on"
			if (getSignalConfig().isInverted()) {
				close = SI2Message.setChannelLevelInArea(new SI2NetworkAddress(
						getArea(), getDirectionChannel()), 100, 0, protocol);
				this.positiveDirectionChannelOff = false;
			} else {
				close = SI2Message.setChannelLevelInArea(new SI2NetworkAddress(
						getArea(), getDirectionChannel()), 0, 0, protocol);
			}
			submitMessage(close);
			this.lastUsedChannelNumber = getDirectionChannel();

			// If this driver has a stop signal, use it
			if (getSignalConfig().hasStop()) {
				int channel = getActionChannel();
				if (channel != 0) {
					SI2Message go = SI2Message.setChannelLevelInArea(
							new SI2NetworkAddress(getArea(), channel), LEVEL_GO, 0, protocol);
					submitMessage(go);
					this.negativeDirectionChannelOff = false;
				}
			}
		}
	}

	/**
	 * Get two channel numbers from the channel sequence, then assign those
	 * channels to the inherited channel addresses.
	 * 
	 * @param channelSequence
	 *            The channel sequence.
	 */
	@Override
	public final void allocateAddresses(ItemSequence channelSequence) {
		// Two items are taken in order: the first becomes the direction channel and the second the
		// action channel. Both take the device's area, as the frames do.
		Object nextDirectionChannel = channelSequence.next();
		assert (nextDirectionChannel instanceof Integer) : "Channel must be an integer"; //$NON-NLS-1$
		getDirectionProperty().setValue(new SI2NetworkAddress(getArea(), (Integer) nextDirectionChannel));

		Object nextActionChannel = channelSequence.next();
		assert (nextActionChannel instanceof Integer) : "Channel must be an integer"; //$NON-NLS-1$
		getActionProperty().setValue(new SI2NetworkAddress(getArea(), (Integer) nextActionChannel));
	}

	/**
	 * Add one or two SI2 commands for requesting a channel level.
	 * 
	 * @return The SI2 command(s)
	 */
	@Override
	public final IProtocolMessage[] getScanRequest() {

		// The result is null with no gateway and an empty array when the direction address is
		// invalid. The action address is scanned only when it is valid too.
		IGateway protocol = findInterface();
		if (protocol != null) {
			SI2NetworkAddress directionAddr = (SI2NetworkAddress) getDirectionProperty()
					.getRawValue();
			// An undefined address (area 0) fails isValid, so it is never scanned.
			if (directionAddr.isValid()) {
				SI2Message scanDirection = SI2Message.getChannelLevelInArea(directionAddr,
						protocol);
				SI2NetworkAddress actionAddr = (SI2NetworkAddress) getActionProperty()
						.getRawValue();
				if (actionAddr.isValid()) {
					SI2Message scanAction = SI2Message.getChannelLevelInArea(
							(SI2NetworkAddress) getActionProperty()
							.getRawValue(), protocol);
					return new AbstractProtocolMessage[]{scanDirection, scanAction};
				} else {
					return new AbstractProtocolMessage[]{scanDirection};
				}
			} else {
				return new AbstractProtocolMessage[0];
			}
		} else {
			return null;
		}
	}
	/**
	 * 
	 * @param command
	 * @return True if the command should be processed or false if it should be
	 *         ignored.
	 */

	@Override
	public final boolean isTargetOf(IProtocolMessage command) {
		// Only SI2Message commands are expected; anything else throws ClassCastException.
		SI2Message canCmd = (SI2Message) command;
		boolean isDirectionCommand = canCmd.isIncreaseLevel();
		boolean sameArea = canCmd.getArea() == getArea();
		boolean validChannel = (canCmd.getChannel() == getDirectionChannel()) ||
				(canCmd.getChannel() == getActionChannel());
		// Any increase-level command in the same area matches whatever its channel. Other commands
		// must hit the direction or action channel.
		if ((sameArea && validChannel) || (sameArea && isDirectionCommand)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void processNetworkMessage(IProtocolMessage command) {
		assert isTargetOf(command);
		Logger.getInstance().log(4, "/DC/:" + command.toString()); //$NON-NLS-1$

		// With no device status the message is dropped without effect.
		DeviceStatus status = getParentDevice().getStatus();
		if (status != null) {
			SI2Message canCmd = (SI2Message) command;
			if (canCmd.isResponseLevel()) {
				BidirectionalStatus directionalStatus = (BidirectionalStatus) status;
				if (getSignalConfig().isIndependent()) {
					if (canCmd.getChannel() == getPositiveDirectionChannel()) {
						// In independent mode only exactly 100 counts as on. Any other level, for
						// example 50, marks the channel off.
						if (canCmd.getLevel() == LEVEL_GO) {
							directionalStatus.setDirection(true, false);
							this.positiveDirectionChannelOff = false;
						} else {
							this.positiveDirectionChannelOff = true;
						}
					} else if (canCmd.getChannel() == getNegativeDirectionChannel()) {
						if (canCmd.getLevel() == LEVEL_GO) {
							directionalStatus.setDirection(false, false);
							this.negativeDirectionChannelOff = false;
						} else {
							this.negativeDirectionChannelOff = true;
						}
					}
					// Stopped is reported only after both channels have been seen off. A single
					// off report leaves the last direction in place.
					if (this.positiveDirectionChannelOff
							&& this.negativeDirectionChannelOff) {
						directionalStatus.setStopped(true, false);
					}

				} else {
					if (canCmd.getChannel() == getDirectionChannel()) {
						// In shared mode any nonzero level counts as open, unlike the exact-100
						// rule above.
						boolean isOpen = canCmd.getLevel() != 0;
						if (getSignalConfig().isInverted()) {
							// invert the logic value
							directionalStatus.setDirection(!isOpen, false);
							this.positiveDirectionChannelOff = true;
						} else {
							directionalStatus.setDirection(isOpen, false);
							this.positiveDirectionChannelOff = false;
						}
					}

					if (canCmd.getChannel() == getActionChannel()) {
						// The stopped indicator does not affect the on/off indicator.
						boolean isStopped = canCmd.getLevel() == LEVEL_STOPPED;
						directionalStatus.setStopped(isStopped, false);
						this.negativeDirectionChannelOff = isStopped;
					}
				}
			}
		}
	}
}
