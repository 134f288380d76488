package lumina.extensions.drivers.x10.cm17a;

import lumina.extensions.drivers.x10.X10Message;
import lumina.extensions.drivers.x10.X10NetworkAddress;

/**
 * The 16 data bits of a CM17A packet (the gateway writes them without header and footer).
 * High nibble: house code. Unit number minus one, bits 8,4,2,1 at 0x0400, 0x0040, 0x0008,
 * 0x0010. ON has 0x0020 clear, OFF set. Functions without a unit have 0x0080 set: BRIGHT 0x0088,
 * DIM 0x0098, ALL_UNITS_OFF 0x0080, ALL_LIGHTS_ON 0x0090, ALL_LIGHTS_OFF 0x00A0.
 */
public final class CM17ACommandByteRepresentation {

	/**
	 * House code nibbles for A to P.
	 */
	private static final int[] HOUSE_CODES = { 0x6, 0x7, 0x4, 0x5, 0x8, 0x9, 0xA, 0xB, 0xE, 0xF,
			0xC, 0xD, 0x0, 0x1, 0x2, 0x3 };

	private final short messageBytes;

	public CM17ACommandByteRepresentation(final X10Message message) {
		final X10NetworkAddress address = message.getNetworkAddress();
		int bits = HOUSE_CODES[address.getHouseCode() - 'A'] << 12;
		switch (message.getProtocolMessageType()) {
		case ON:
		case OFF:
			final int unit = address.getDeviceCode() - 1;
			bits |= ((unit & 8) << 7) | ((unit & 4) << 4) | ((unit & 2) << 2) | ((unit & 1) << 4);
			if (message.getProtocolMessageType() == X10Message.X10MessageType.OFF)
				bits |= 0x0020;
			break;
		case BRIGHT:
			bits |= 0x0088;
			break;
		case DIM:
			bits |= 0x0098;
			break;
		case ALL_UNITS_OFF:
			bits |= 0x0080;
			break;
		case ALL_LIGHTS_ON:
			bits |= 0x0090;
			break;
		case ALL_LIGHTS_OFF:
			bits |= 0x00A0;
			break;
		}
		messageBytes = (short) bits;
	}

	public short getMessageBytes() {
		return messageBytes;
	}
}
