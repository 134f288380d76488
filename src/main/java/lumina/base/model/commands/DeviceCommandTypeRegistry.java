package lumina.base.model.commands;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The command types known by id, in registration order. A type registered under an id already
 * present replaces the earlier one.
 */
public final class DeviceCommandTypeRegistry {

	private static final DeviceCommandTypeRegistry INSTANCE = new DeviceCommandTypeRegistry();

	private final Map<String, DeviceCommandType> types = new LinkedHashMap<String, DeviceCommandType>();

	private DeviceCommandTypeRegistry() {
	}

	public static DeviceCommandTypeRegistry getInstance() {
		return INSTANCE;
	}

	public void register(final DeviceCommandType type) {
		types.put(type.getId(), type);
	}

	/** @return the type registered under the id, or null */
	public DeviceCommandType getCommandTypeById(final String id) {
		return types.get(id);
	}

	public Collection<DeviceCommandType> getCommandTypes() {
		return types.values();
	}
}
