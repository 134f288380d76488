package lumina.base.model.commands;

/**
 * The command that does nothing: its type is never registered and no status acts on it.
 */
public final class NullDeviceCommand extends DeviceCommand {

	private static final NullDeviceCommand INSTANCE = new NullDeviceCommand();

	private NullDeviceCommand() {
		super(new DeviceCommandType("", "NULL_COMMAND", "", "") { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			@Override
			public DeviceCommand createCommand() {
				return INSTANCE;
			}
		});
	}

	public static NullDeviceCommand getInstance() {
		return INSTANCE;
	}
}
