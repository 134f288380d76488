package lumina.base.model.commands;

import java.util.ArrayList;
import java.util.List;

import lumina.extensions.base.properties.ChoiceProperty;

/**
 * A property whose choices are the descriptions of the registered command types. Parsing a
 * description gives a new command of that type.
 */
public abstract class CommandProperty extends ChoiceProperty {

	/**
	 * @return a new command of the registered type with that description, or the null command
	 *         when none matches
	 */
	@Override
	public Object parse(final String description) {
		for (DeviceCommandType t : DeviceCommandTypeRegistry.getInstance().getCommandTypes()) {
			if (t.getDescription().equals(description)) {
				return t.createCommand();
			}
		}
		return NullDeviceCommand.getInstance();
	}

	@Override
	public String[] getChoices() {
		final List<String> choices = new ArrayList<String>();
		for (DeviceCommandType t : DeviceCommandTypeRegistry.getInstance().getCommandTypes()) {
			choices.add(t.getDescription());
		}
		return choices.toArray(new String[choices.size()]);
	}
}
