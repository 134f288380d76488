package lumina.bundles.drivers.ilight;

import lumina.base.model.Area;
import lumina.network.AbstractNetworkAddress;

/**
 * An SI2 address is composed of two numbers: the area and channel.
 */

public final class SI2NetworkAddress extends AbstractNetworkAddress {

	private static final int TWO_DIGIT_LIMIT = 99;
	private static final int ONE_DIGIT_LIMIT = 9;

	private static final String AREA_PREFIX = "A"; //$NON-NLS-1$
	private static final String CHANNEL_PREFIX = "C"; //$NON-NLS-1$
	/**
	 * The area sits above the low 16 bits. For example, area 3 and channel 12 give (3 << 16) | 12
	 * = 196620.
	 */
	private static final int TWO_BYTES_BIT_DISPLACEMENT = 16; // 2 bytes * 8 bits/byte
	
	/**
	 * Area 0 marks an address as undefined, whatever its channel.
	 */
	private static final int UNDEFINED_AREA = 0;
	private static final int UNDEFINED_CHANNEL = 0;

	/** This represents an undefined network address. */
	public static final SI2NetworkAddress UNDEFINED_ADDRESS = new SI2NetworkAddress(
			UNDEFINED_AREA, UNDEFINED_CHANNEL);

	private final int areaNumber;
	private final int channelNumber;

	/*
	 * Mask to capture the first byte of an integer
	 */
	private static final int INT_BYTE_MASK = 255;

	/** Number of bits in a byte. */
	private static final int BITS_PER_BYTE = 8;

	/**
	 * Constructor using only the area number.
	 * 
	 * @param area
	 *            Area number to display/process devices in
	 */
	public SI2NetworkAddress(int area) {
		this.areaNumber = area;
		this.channelNumber = UNDEFINED_CHANNEL;
	}

	/**
	 * Constructor using both the area and channel number.
	 * 
	 * @param area
	 *            Area number to display/process devices in
	 * @param channel
	 *            Channel number to display/process devices in
	 */
	public SI2NetworkAddress(int area, int channel) {
		this.areaNumber = area;
		this.channelNumber = channel;
	}

	/**
	 * Constructor parsing a string representation of an SI2 network address
	 * 
	 * @param address
	 *            String to take the area and channel number from
	 */
	public SI2NetworkAddress(String address) {
		// A malformed string gives the undefined address, not an exception. A null string throws
		// NullPointerException, because trim runs before the try block.
		this(parseAddress(address));
	}

	/**
	 * Constructor using an existing SI2 network address
	 * 
	 * @param other
	 *            Address to receive the area and channel number
	 */
	public SI2NetworkAddress(SI2NetworkAddress other) {
		this.areaNumber = other.areaNumber;
		this.channelNumber = other.channelNumber;
	}

	/**
	 * Create a network address based on an Lumina area. The channel number
	 * is not used.
	 * 
	 * @param area The area to base the address on.
	 * @return a new SI2NetworkAddress
	 */
	public static SI2NetworkAddress create(Area area) {
		// The channel is 0, meaning no channel.
		return new SI2NetworkAddress(area.getAreaNumber());
	}

	/**
	 * Create a new network address based on the area number from an existing
	 * SI2NetworkAddress.
	 * 
	 * @param address Address to take the area from.
	 * @param channel Channel to use for the new address
	 * @return A new address
	 */
	public static SI2NetworkAddress replaceChannel(SI2NetworkAddress address, int channel) {
		return new SI2NetworkAddress(address.getArea(), channel);
	}

	/**
	 * Get the canonical numeric representation -- an integer whose two least
	 * significant bytes are the channel and whose upper bytes are the area.
	 * 
	 * @return int number representing this address.
	 */
	@Override
	public int getNumber() {
		// Channels above 65535 would run into the area bits. Valid channels are at most 999, and
		// area 999 shifted is 65470464, which fits in an int.
		return (this.areaNumber << TWO_BYTES_BIT_DISPLACEMENT) | this.channelNumber;
	}

	/**
	 * Indicates if a network address of this type is valid.
	 * 
	 * @param area area to validate
	 * @param channel Channel to validate
	 * 
	 * @return True if the address is valid, otherwise False
	 */
	private static boolean isValid(int area, int channel) {
		// The area must be 1–999 and the channel 0–999, with 0 meaning no channel.
		boolean isValidArea = area > 0 && area <= 999;
		boolean isValidChannel = channel == 0 ||
				(channel >= 0 && channel <= 999);
		if (isValidArea && isValidChannel) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Determine if this network address is valid
	 * 
	 * @return True if address is valid. Address may be undefined.
	 */
	@Override
	public boolean isValid() {
		return isValid(this.areaNumber, this.channelNumber);
	}

	/**
	 * Indicate if this address is to be considered undefined.
	 * 
	 * @return True if it's undefined, otherwise False.
	 */
	@Override
	public boolean isUndefined() {
		// If the area is zero, it doesn't matter what the
		// channel number is, the address is undefined.
		if (this.areaNumber == UNDEFINED_AREA) {
			// This is separate from isValid: area 1000 is neither undefined nor valid.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the network address in a byte array format
	 * 
	 * @return Network address as a byte array
	 */

	@Override
	public byte[] getBytes() {
		int address = getNumber();

		// Least significant byte first. Area 3, channel 12 gives {0x0C, 0x00, 0x03, 0x00}.
		byte[] output = new byte[4];

		output[0] = (byte) (address & INT_BYTE_MASK);
		output[1] = (byte) ((address >> BITS_PER_BYTE) & INT_BYTE_MASK);
		output[2] = (byte) ((address >> (BITS_PER_BYTE * 2)) & INT_BYTE_MASK);
		output[3] = (byte) ((address >> (BITS_PER_BYTE * 3)) & INT_BYTE_MASK);

		return output;
	}

	/**
	 * Get the current area number.
	 * 
	 * @return Gets the area number.
	 */
	public int getArea() {
		return this.areaNumber;
	}

	/**
	 * Get the current channel number.
	 * 
	 * @return Gets the channel number.
	 */
	public int getChannel() {
		return this.channelNumber;
	}

	/**
	 * Format a number in the format that SI2 wants.
	 * 
	 * @param addr
	 *            An area or channel number
	 * @return That address as a three-digit string.
	 */
	private static String safe(int addr) {
		// Pads to three digits: 7 gives "007" and 42 gives "042". 100 and above are unchanged, so
		// 1234 stays "1234". Negatives give "???".
		if (addr >= 100) {
			return Integer.toString(addr);
		} else if (ONE_DIGIT_LIMIT < addr &&
				addr <= TWO_DIGIT_LIMIT) {
			return ("0" + Integer.toString(addr)); //$NON-NLS-1$
		} else if (addr >= 0 &&
				addr <= ONE_DIGIT_LIMIT) {
			return ("00" + Integer.toString(addr)); //$NON-NLS-1$
		} else {
			return "???"; //$NON-NLS-1$
		}
	}

	/**
	 * Convert a string representation of an address to such an object.
	 * 
	 * @param s
	 *            The string to parse
	 * @return The parsed address, or UNDEFINED_ADDRESS if it is not valid.
	 */

	public static SI2NetworkAddress parseAddress(String s) {
		// Accepts "A003:C012", "3:12", lowercase and surrounding spaces, but needs exactly two
		// tokens. A bad number such as "A:12", or an out-of-range value, falls through to
		// UNDEFINED_ADDRESS.
		String[] tokens = s.trim().toUpperCase().split(":"); //$NON-NLS-1$
		int area;
		int channel;
		try {
			if (tokens.length == 2) {

				// Get the area number, which may contain a one-character prefix
				if (tokens[0].startsWith(AREA_PREFIX)) {
					area = Integer.parseInt(tokens[0].substring(1));
				} else {
					area = Integer.parseInt(tokens[0]);
				}

				// Get the channel number. It may also contain a one-character prefix.
				if (tokens[1].startsWith(CHANNEL_PREFIX)) {
					channel = Integer.parseInt(tokens[1].substring(1));
				} else { channel = Integer.parseInt(tokens[1]); }
				if (isValid(area, channel)) {
					return new SI2NetworkAddress(area, channel);
				}
			}

		} catch (Exception e) {
		}
		return UNDEFINED_ADDRESS;
	}

	/**
	 * Convert this object to a string.
	 * 
	 * @return String representation of this networkAddress.
	 */
	@Override
	public String toString() {
		// This produces text such as "A003:C012", which parseAddress reads back to the same
		// address when valid.
		return AREA_PREFIX + safe(this.areaNumber) + ":" +
				CHANNEL_PREFIX + safe(this.channelNumber);
	}
}
