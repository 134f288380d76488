package lumina.base.model.commands;

/**
 * A kind of command a device can execute. Types are equal when their ids are equal, so a type
 * built for one value (e.g. a given intensity) matches the shared generic type of the same id.
 */
public abstract class DeviceCommandType {

	private final String domain;
	private final String id;
	private final String name;
	private final String description;

	public DeviceCommandType(final String domain, final String id, final String name,
			final String description) {
		this.domain = domain;
		this.id = id;
		this.name = name;
		this.description = description;
	}

	/** Creates a new command of this type. */
	public abstract DeviceCommand createCommand();

	/** @return whether commands of this type go to the network by default */
	public boolean isNetwork() {
		return false;
	}

	public String getDomain() {
		return domain;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The name, used as menu label. */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof DeviceCommandType && id.equals(((DeviceCommandType) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
