package lumina.extensions.drivers.x10;

import lumina.network.AbstractNetworkAddress;

/**
 * Convenient class for holding the device address in X10's standard:
 * a house code and a device code.
 */
public final class X10NetworkAddress extends AbstractNetworkAddress {

	/**
	 * Shift applied to the house code when building the address number: the device code takes
	 * the low two bytes, where an area's channel sequence reads a channel.
	 */
	private static final int BYTE_BIT_DISPLACEMENT = 16;
	
	/**
	 * Undefined representation
	 */
	private static final String UNDEFINED_REPRESENTATION = "A0";
	
	/**
	 * Undefined house code
	 */
	private static final char UNDEFINED_HOUSE_CODE = 'A';
	
	/**
	 * The device code for using as an undefined address
	 */
	private static final int UNDEFINED_DEVICE_CODE = 0;
	
	/**
	 * Undefined address representation
	 */
	public static final X10NetworkAddress UNDEFINED_ADDRESS =
		new X10NetworkAddress(UNDEFINED_HOUSE_CODE, UNDEFINED_DEVICE_CODE);

	private static final int INT_BYTE_MASK = 0x000000FF;

	private static final int BITS_PER_BYTE = 8;

	/**
	 * The house code, between A and P.
	 */
	private final char houseCode;

	/**
	 * The device code- the "number" of the device in the
	 * selected house code.
	 */
	private final int deviceCode;

	/**
	 * Default constructor. Sets the house code and device code.
	 * @param code The house code of the device.
	 * @param device The number of the device ( 1, 2, 3, etc.)
	 */
	public X10NetworkAddress(final char code, final int device) {
		// Values are stored unchecked; isValid reports range errors. The char is used as given, so
		// a lowercase house code is invalid here, unlike in parseAddress.
		this.houseCode = code;
		this.deviceCode = device;
	}

	/**
	 * Loads the address from a string. The string must contain
	 * the house code followed by the device number, without
	 * spaces or any separators. Whitespace is trimmed before
	 * parsing.
	 * @param address The address in the format xyy, where x is
	 * the house code and yy is the device number.
	 */
	public X10NetworkAddress(final String address) {
		// Invalid or too-short strings yield a copy of A0 rather than an exception. A null string
		// throws NullPointerException, because parseAddress trims before its try block.
		this(parseAddress(address));
	}

	/**
	 * Creates an address from a raw byte. The nibbles are extracted,
	 * but the address is always set to A1.
	 * @param address Raw address byte
	 */
	public X10NetworkAddress(final byte address) {
		// Extract the nibbles
		byte house = (byte)((address >> 4) & 0x0F);
		byte unit = (byte)(address & 0x0F);

		houseCode = 'A'; // TODO
		deviceCode = 1;  // TODO
	}
	
	/**
	 * Copy constructor
	 * @param other Other address from which data will be copied
	 */
	public X10NetworkAddress(final X10NetworkAddress other) {
		this.houseCode = other.houseCode;
		this.deviceCode = other.deviceCode;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumber() {
		// Return the house code followed by the device code
		return ((this.houseCode - 'A') << BYTE_BIT_DISPLACEMENT) | this.deviceCode;
	}

	/**
	 * Checks if a house code is valid, i.e. between 'A' and 'P'.
	 * 
	 * @param houseCode House code to check
	 * @return true if valid, false otherwise.
	 */
	private static boolean isValidHouseCode(final char houseCode) {
		// Only uppercase letters pass. parseAddress uppercases first, so "c5" parses but new
		// X10NetworkAddress('c', 5) does not validate.
		if (houseCode >= 'A' && houseCode <= 'P') {
			return true;
		}

		// Invalid
		return false;
	}

	/**
	 * Checks if a device code is valid- i.e., between 1 and 16.
	 * @param deviceCode Device code to check
	 * @return True if valid, false if not.
	 */
	private static boolean isValidDeviceCode(final int deviceCode) {
		// Device code 0, used for the undefined address, fails here, so
		// UNDEFINED_ADDRESS.isValid() is false.
		if ((deviceCode >= 1) && (deviceCode <= 16)) {
			return true;
		}

		// Invalid
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isValid() {
		return (isValidHouseCode(this.houseCode) && isValidDeviceCode(this.deviceCode));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isUndefined() {
		// Only the device code decides this, so any house code with device 0 counts as undefined.
		return (deviceCode == UNDEFINED_DEVICE_CODE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getBytes() {
		// Store in 4 bytes
		byte[] output = new byte[4];

		// Copy the house code. For consistent storage on 
		// byte arrays, we rebase the house code in 0, that is:
		// A = 0, B = 1, C = 2, etc.
		output[0] = (byte)(this.houseCode - 'A');

		// Store the device code in the second byte
		output[1] = (byte)(this.deviceCode);

		// Zero out the remaining bytes
		output[2] = 0x00;
		output[3] = 0x00;
		// House code is stored zero-based, so C5 gives {2, 5, 0, 0}.
		return output;
	}

	/**
	 * Returns the house code.
	 * @return House code.
	 */
	public char getHouseCode() {
		return this.houseCode;
	}

	/**
	 * Returns the device code.
	 * @return Device code.
	 */
	public int getDeviceCode() {
		return this.deviceCode;
	}

	/**
	 * Parses a raw string for a X10 address. Removes all whitespace
	 * before parsing.
	 * @param s X10 address (example: A1)
	 * @return Address parsed from the string, or UNDEFINED_ADDRESS if
	 * parsing not possible.
	 */
	public static X10NetworkAddress parseAddress(final String s) {
		// Trim it and put it to upper case
		final String cleanString = s.trim().toUpperCase();

		try {
			// At least 2 chars needed
			if (cleanString.length() < 2) {
				// Covers the empty string and a lone house code such as "A".
				return UNDEFINED_ADDRESS;
			}

			// Return the result- if is valid then we are ok!
			final char houseCode = cleanString.charAt(0);
			if (isValidHouseCode(houseCode)) {
				// The rest is trimmed again and parsed as decimal, so "A 5", "A05" and "A+5" all
				// give device 5.
				final int deviceCode = Integer.parseInt(cleanString.substring(1).trim());
				// Out-of-range codes such as A17 or A0 fall through to UNDEFINED_ADDRESS.
				if (isValidDeviceCode(deviceCode)) {
					return new X10NetworkAddress(houseCode, deviceCode);
				}
			}
		}
		catch (Exception e) {
			// Do nothing- exception here consider
			// it the same as if not valid
		}

		// Not a valid string
		return UNDEFINED_ADDRESS;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {

		if (isUndefined()) {
			// Every undefined address prints "A0", whatever its house code.
			return UNDEFINED_REPRESENTATION;
		}
		else {
			// House 'B' and device 12 give "B12".
			return (new StringBuilder(String.valueOf(this.houseCode)))
				.append(Integer.toString(this.deviceCode)).toString();
		}
	}

}
