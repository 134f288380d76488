package lumina.base.model.devices.status;

import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;
import lumina.bundles.drivers.ilight.IlightSequenceAddress;

/**
 * Creates a command that will pause an iLight sequence.
 * 
 */
public final class PauseSequenceCommand extends DeviceCommand {
    /**
     * The generic form carries no address, so its commands hold the undefined sequence address.
     */
    public static final class PauseSequenceGenericCommandType extends
	    DeviceCommandType {
	public PauseSequenceGenericCommandType() {
	    super(COMMAND_DOMAIN, COMMAND_ID,
		    DEFAULT_COMMAND_NAME,
		    DEFAULT_COMMAND_DESCRIPTION);
	}

	@Override
	public DeviceCommand createCommand() {
	    return new PauseSequenceCommand(this);
	}
    }

    /**
     * Shares domain and id with the generic type. Only the name and description carry the address.
     */
    public static final class PauseSequenceCommandType extends
	    DeviceCommandType {
	private final IlightSequenceAddress address;

	public PauseSequenceCommandType(
		final IlightSequenceAddress sequenceAddress) {
	    // The name is the address text followed by "%". The "{0}" placeholder in the long
	    // description is replaced with the address.
	    super(COMMAND_DOMAIN, COMMAND_ID, sequenceAddress
		    + "%", //$NON-NLS-1$
		    COMMAND_DESCRIPTION.replace("{0}", sequenceAddress //$NON-NLS-1$
			    .toString()));

	    this.address = sequenceAddress;
	}

	@Override
	public DeviceCommand createCommand() {
	    return new PauseSequenceCommand(this, address);
	}
    }

    private static final String COMMAND_DOMAIN = Messages
	    .getString("SequenceCommands.domain"); //$NON-NLS-1$

    private static final String COMMAND_ID = "PAUSE_SEQUENCE"; //$NON-NLS-1$

    private static final String COMMAND_DESCRIPTION = Messages
	    .getString("SequenceCommands.pause.description.long"); //$NON-NLS-1$

    /** The name for this command */
    private static final String DEFAULT_COMMAND_NAME = Messages
	    .getString("SequenceCommands.pause.name"); //$NON-NLS-1$

    /** The description for this command. */
    private static final String DEFAULT_COMMAND_DESCRIPTION = Messages
	    .getString("SequenceCommands.pause.description.short"); //$NON-NLS-1$

    public static final PauseSequenceGenericCommandType PAUSE_SEQUENCE_COMMAND_TYPE = new PauseSequenceGenericCommandType();

    /**
     * Creates a new sequence command
     * 
     * @param commandType
     *            the associated command type
     */
    private PauseSequenceCommand(final DeviceCommandType commandType) {
	super(commandType, new SequenceAddressProperty(
		IlightSequenceAddress.UNDEFINED_SEQUENCE_ADDRESS));
    }

    /**
     * Creates a new sequence command
     * 
     * @param commandType
     *            the associated command type
     * @param address
     *            the address of the sequence to pause
     */
    private PauseSequenceCommand(final DeviceCommandType commandType,
	    final IlightSequenceAddress address) {
	super(commandType, new SequenceAddressProperty(address));
    }

    /*
     * (non-Javadoc)
     * 
     * @see lumina.base.model.commands.DeviceCommand#hasParameter()
     */
    @Override
    public boolean hasParameter() {
	// Reports a parameter even when the address is the undefined one.
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see lumina.base.model.commands.DeviceCommand#isNetwork()
     */
    @Override
    public boolean isNetwork() {
	return true;
    }

    /**
     * Return the address assigned to this command
     * 
     * @return the address
     */
    public IlightSequenceAddress getAddress() {
	// Both constructors pass a SequenceAddressProperty, which is why this cast holds.
	final SequenceAddressProperty property = (SequenceAddressProperty) getParameters();

	return (IlightSequenceAddress) property.getRawValue();
    }
}
