package lumina.base.model.devices.status;

import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;

/**
 * A device command type with no associated parameter (both in the level of 
 * message passing and regarding direct method invocation or binding to value 
 * containers).
 */
public class NoParameterCommandType extends DeviceCommandType {

	/**
	 * Fully-qualified constructor just forwards parameters to the super-class.
	 */
	public NoParameterCommandType(String domain, String id, String name,
			String desc) {
		super(domain, id, name, desc);
	}

	/** Create a dummy (parameterless) command that applies to this command type */
	@Override
	public DeviceCommand createCommand() {
		// Each call returns a new command that carries only this type and no value.
		return new DeviceCommand(this);
	}
}
