package lumina.base.model.commands;

import lumina.api.properties.IProperty;
import lumina.extensions.base.properties.TextProperty;

/**
 * A command of a given type, with its parameter. Commands without a parameter hold
 * {@link #NO_PARAMETER}.
 */
public class DeviceCommand {

	/**
	 * The parameter of commands that take none: its text is "" and values set on it are ignored.
	 */
	public static final IProperty NO_PARAMETER = new TextProperty() {
		public String getName() {
			return ""; //$NON-NLS-1$
		}

		public String getDescription() {
			return ""; //$NON-NLS-1$
		}

		public Object getValue() {
			return ""; //$NON-NLS-1$
		}

		public boolean isReadOnly() {
			return true;
		}

		public void helperSetValue(final Object value) {
		}
	};

	private final DeviceCommandType commandType;
	private final IProperty parameters;

	public DeviceCommand(final DeviceCommandType commandType) {
		this(commandType, NO_PARAMETER);
	}

	public DeviceCommand(final DeviceCommandType commandType, final IProperty parameters) {
		this.commandType = commandType;
		this.parameters = parameters;
	}

	public DeviceCommandType getCommandType() {
		return commandType;
	}

	/** @return the parameter, {@link #NO_PARAMETER} when there is none */
	public IProperty getParameters() {
		return parameters;
	}

	public boolean hasParameter() {
		return false;
	}

	public boolean isNetwork() {
		return commandType.isNetwork();
	}

	/** @return the description of the command type */
	public String getDescription() {
		return commandType.getDescription();
	}

	/** Equal when the types are equal and the parameters have the same text. */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof DeviceCommand)) {
			return false;
		}
		final DeviceCommand other = (DeviceCommand) obj;
		return commandType.equals(other.commandType)
				&& parameters.toString().equals(other.parameters.toString());
	}

	@Override
	public int hashCode() {
		return 31 * commandType.hashCode() + parameters.toString().hashCode();
	}
}
