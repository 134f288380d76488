/*
 * Models a two-direction device whose positive direction is open and negative is close, with an
 * optional stopped state, on top of BidirectionalStatus. It supplies the open, close and stop
 * command types to that base class. One transient choice property maps localized texts to
 * direction and stopped state in both directions. Whether "stopped" is offered as a choice depends
 * on the driver's signal configuration.
 */
package lumina.base.model.devices.status;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.base.model.commands.DeviceCommandType;
import lumina.extensions.base.properties.ChoiceProperty;

/**
 * Open/close status.
 * 
 */
public final class OpenCloseStatus extends BidirectionalStatus {
	/**
	 * Command labels and descriptions come from localized messages, while the command ids are
	 * fixed strings.
	 */
	private static final String OPENCLOSE_DOMAIN = Messages.getString("OpenCloseCommands.domain"); //$NON-NLS-1$

	private static final String OPEN_COMMAND_NAME = Messages
			.getString("OpenCloseStatus.openCommandName"); //$NON-NLS-1$

	private static final String CLOSE_COMMAND_NAME = Messages
			.getString("OpenCloseStatus.closeCommandName"); //$NON-NLS-1$

	private static final String STOP_COMMAND_NAME = Messages
			.getString("StopStatus.stopCommandName"); //$NON-NLS-1$

	private static final String OPEN_DESCRIPTION = Messages
			.getString("OpenCloseCommands.openDescription"); //$NON-NLS-1$

	private static final String CLOSE_DESCRIPTION = Messages
			.getString("OpenCloseCommands.closedDescription"); //$NON-NLS-1$

	private static final String STOP_DESCRIPTION = Messages
			.getString("StopCommand.stopDescription"); //$NON-NLS-1$

	private static final String OPEN_STATUS = Messages
			.getString("OpenClosedStatus.openStatus"); //$NON-NLS-1$

	private static final String CLOSE_STATUS = Messages
			.getString("OpenClosedStatus.closedStatus"); //$NON-NLS-1$

	private static final String STOP_STATUS = Messages
			.getString("StopStatus.stoppedStatus"); //$NON-NLS-1$

	private static final String OPENCLOSE_STATUS_PROPERTY_NAME = Messages
			.getString("OpenClosedStatus.statusName"); //$NON-NLS-1$

	private static final String OPENCLOSE_STATUS_DESCRIPTION = Messages
			.getString("OpenClosedStatus.statusDescription"); //$NON-NLS-1$

	public static final DeviceCommandType OPEN_COMMAND = new NoParameterCommandType(OPENCLOSE_DOMAIN,
			"DEVICE_OPEN", OPEN_COMMAND_NAME, OPEN_DESCRIPTION); //$NON-NLS-1$

	public static final DeviceCommandType CLOSE_COMMAND = new NoParameterCommandType(OPENCLOSE_DOMAIN,
			"DEVICE_CLOSE", CLOSE_COMMAND_NAME, CLOSE_DESCRIPTION); //$NON-NLS-1$

	public static final DeviceCommandType STOP_COMMAND = new NoParameterCommandType(OPENCLOSE_DOMAIN,
			"DEVICE_STOP", STOP_COMMAND_NAME, STOP_DESCRIPTION); //$NON-NLS-1$

	private final IProperty statusProperty = new ChoiceProperty() {
		@Override
		public String[] getChoices() {
			// Without a device the property offers no choices; otherwise the stop choice appears
			// only when the driver's signal configuration reports a stop.
			Device parentDevice = getDevice();
			if (parentDevice != null) {
				if (getDriver().getSignalConfig().hasStop() == true) {
					return new String[] { OPEN_STATUS, CLOSE_STATUS, STOP_STATUS };
				} else {
					return new String[] { OPEN_STATUS, CLOSE_STATUS };
				}
			}
			return new String[] {};
		}

		@Override
		public String getDescription() {
			return OPENCLOSE_STATUS_DESCRIPTION;
		}

		@Override
		public String getName() {
			return OPENCLOSE_STATUS_PROPERTY_NAME;
		}

		@Override
		public Object getValue() {
			// Stopped takes precedence over direction; a true direction reads as open and false as
			// closed.
			if (isStopped()) {
				return STOP_STATUS;
			}
			if (getDirection()) {
				return OPEN_STATUS;
			}

			return CLOSE_STATUS;
		}

		@Override
		public boolean isReadOnly() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see lumina.base.model.properties.AbstractProperty#isTransient()
		 */
		@Override
		public boolean isTransient() {
			return true;
		}

		@Override
		public void helperSetValue(final Object value) {
			if (value instanceof String) {
				final String text = (String) value;
				// Open and close first set the direction with false as the second argument, then
				// clear the stopped flag with true. Stop leaves the direction as it was. Unmatched
				// or non-string values are ignored.
				if (text.equalsIgnoreCase(OPEN_STATUS)) {
					setDirection(true, false);
					setStopped(false, true);
				} else if (text.equalsIgnoreCase(CLOSE_STATUS)) {
					setDirection(false, false);
					setStopped(false, true);
				} else if (text.equalsIgnoreCase(STOP_STATUS)) {
					setStopped(true, true);
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see lumina.api.properties.IProperty#isCloneable()
		 */
		@Override
		public boolean isCloneable() {
			return false;
		}
	};

	/**
	 * Open/close status constructor
	 * 
	 * @param aDevice
	 *            The device that is associated with the status
	 */
	public OpenCloseStatus(final Device aDevice) {
		super(aDevice);
		// The status property is added after the base constructor, alongside whatever the base
		// class registers.
		getPropertyManager().addProperty(statusProperty);
	}

	@Override
	protected DeviceCommandType getPositiveDirectionCommandType() {
		return OPEN_COMMAND;
	}

	@Override
	protected DeviceCommandType getStopCommandType() {
		return STOP_COMMAND;
	}

	@Override
	protected DeviceCommandType getNegativeDirectionCommandType() {
		return CLOSE_COMMAND;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lumina.base.model.devices.status.BidirectionalStatus#asString()
	 */
	@Override
	public String asString() {
		// The displayed text is the same localized text the status property reports.
		return statusProperty.getValue().toString();
	}

}
