package lumina.extensions.drivers.x10;

import lumina.extensions.drivers.x10.cm17a.CM17ACommandByteRepresentation;
import lumina.network.AbstractProtocolMessage;
import lumina.network.gateways.api.IGateway;

/**
 * An X10 command for one address. X10 devices never answer, so every message is a command.
 */
public final class X10Message extends AbstractProtocolMessage {

	/**
	 * X10 functions. DIM and BRIGHT each move the level one step (5%).
	 */
	public enum X10MessageType {
		ON, OFF, DIM, BRIGHT, ALL_UNITS_OFF, ALL_LIGHTS_OFF, ALL_LIGHTS_ON
	}

	private final X10NetworkAddress address;

	private final X10MessageType type;

	public X10Message(final X10NetworkAddress address, final X10MessageType type, final IGateway gateway) {
		super(gateway);
		if (address == null || !address.isValid()) {
			throw new IllegalArgumentException("Address has to be assigned and be valid.");
		}
		this.address = address;
		this.type = type;
	}

	public static X10Message turnOn(final X10NetworkAddress address, final IGateway gateway) {
		return new X10Message(address, X10MessageType.ON, gateway);
	}

	public static X10Message turnOff(final X10NetworkAddress address, final IGateway gateway) {
		return new X10Message(address, X10MessageType.OFF, gateway);
	}

	/**
	 * One DIM command: the device dims one step (5%) per command, so the target is not sent.
	 */
	public static X10Message dimToLevel(final X10NetworkAddress address, final int targetPercent, final IGateway gateway) {
		return new X10Message(address, X10MessageType.DIM, gateway);
	}

	/**
	 * One BRIGHT command: the device brightens one step (5%) per command, so the target is not sent.
	 */
	public static X10Message brightToLevel(final X10NetworkAddress address, final int targetPercent, final IGateway gateway) {
		return new X10Message(address, X10MessageType.BRIGHT, gateway);
	}

	public X10MessageType getProtocolMessageType() {
		return type;
	}

	@Override
	public X10NetworkAddress getNetworkAddress() {
		return address;
	}

	/**
	 * The two data bytes of the CM17A packet, high byte first.
	 */
	@Override
	public byte[] asByteArray() {
		final short bytes = new CM17ACommandByteRepresentation(this).getMessageBytes();
		return new byte[] { (byte) (bytes >> 8), (byte) bytes };
	}

	@Override
	public Kind getKind() {
		return Kind.COMMAND;
	}

	@Override
	public String toString() {
		return type + " |addr:" + address;
	}
}
