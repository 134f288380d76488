// Stand-in for the hardware: a CM17A X10 transmitter on a serial line, written from the project's
// callers (CM17AGateway writes each command as two bytes, high byte first; the transmitter never
// answers). Usage: java standin.CM17AStandIn <pty>
// It reads two bytes per command from one end of a pseudo-terminal pair and prints the house, unit
// and function they carry.
package standin;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import lumina.extensions.drivers.x10.X10Message.X10MessageType;

public final class CM17AStandIn {

	/** House letters by the value of the high nibble. */
	private static final String HOUSES = "MNOPCDABEFGHKLIJ";

	/** The functions that name no unit, by the low byte. */
	private static final Map<Integer, X10MessageType> HOUSE_FUNCTIONS = Map.of(0x88, X10MessageType.BRIGHT, 0x98,
			X10MessageType.DIM, 0x80, X10MessageType.ALL_UNITS_OFF, 0x90, X10MessageType.ALL_LIGHTS_ON, 0xA0,
			X10MessageType.ALL_LIGHTS_OFF);

	private CM17AStandIn() {
	}

	public static void main(String[] args) throws IOException {
		try (RandomAccessFile port = new RandomAccessFile(args[0], "rw")) {
			while (true) {
				System.out.println(decode(port.readUnsignedShort()));
			}
		}
	}

	/**
	 * The house, unit and function of a command, e.g. "B12 ON", or "B DIM" for a function that names
	 * no unit.
	 */
	public static String decode(int word) {
		char house = HOUSES.charAt(word >> 12 & 0xF);
		if ((word & 0x80) != 0) {
			return house + " " + HOUSE_FUNCTIONS.get(word & 0xFF);
		}
		int unit = 1 + ((word >> 7 & 8) | (word >> 4 & 4) | (word >> 2 & 2) | (word >> 4 & 1));
		return house + Integer.toString(unit) + " " + ((word & 0x20) != 0 ? X10MessageType.OFF : X10MessageType.ON);
	}
}
