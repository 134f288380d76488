/*
 * Holds an immutable area and channel pair for a device and converts it between forms: text like
 * "A05:C12" via parseAddress and toString, one packed int via getNumber, and four bytes via
 * getBytes. Unreadable text falls back to UNDEFINED_ADDRESS, and isUndefined tests only its area
 * of 0.
 */
package lumina.bundles.drivers.ilight;

import lumina.base.model.Area;
import lumina.network.AbstractNetworkAddress;

/**
 * Network address of a PC node device, made of an area and a channel number.
 */
public final class PCNodeNetworkAddress extends AbstractNetworkAddress {

	private static final String AREA_PREFIX = "A";
	private static final String CHANNEL_PREFIX = "C";
	
	// Helper constants
	private static final int TWO_BYTES_BIT_DISPLACEMENT = 2*Byte.SIZE;
	
    private static final int UNDEFINED_AREA = 0;
    private static final int UNDEFINED_CHANNEL = 0;
    public static final PCNodeNetworkAddress UNDEFINED_ADDRESS = new PCNodeNetworkAddress(UNDEFINED_AREA, UNDEFINED_CHANNEL);

    private static final int INT_BYTE_MASK = 0xFF;
    private static final int BITS_PER_BYTE = Byte.SIZE;
    
	private final int areaNumber;
	private final int channelNumber;

    private static final int TWO_DIGIT_LIMIT = 10;

	public PCNodeNetworkAddress(int area) {
		this.areaNumber = area;
		this.channelNumber = UNDEFINED_CHANNEL;
	}

	public PCNodeNetworkAddress(int area, int channel) {
		this.areaNumber = area;
		this.channelNumber = channel;
	}

	public PCNodeNetworkAddress(String address) {
		// Unreadable text yields a copy of the undefined address, not an exception; a null string
		// still throws, since parseAddress trims before its try block.
		this(parseAddress(address));
	}
	
	public PCNodeNetworkAddress(PCNodeNetworkAddress other) {
		this.areaNumber = other.areaNumber;
		this.channelNumber = other.channelNumber;
	}

    public static PCNodeNetworkAddress create(final Area area) {        
        return new PCNodeNetworkAddress(area.getAreaNumber());
    }
    
    public static final PCNodeNetworkAddress replaceChannel(PCNodeNetworkAddress address, int channel) {
        return new PCNodeNetworkAddress(address.getArea(), channel);
    }
    
    @Override
    public int getNumber() {
        // The area sits above the low 16 bits: area 5, channel 12 gives 5*65536 + 12 = 327692.
        return areaNumber << TWO_BYTES_BIT_DISPLACEMENT | channelNumber;
    }
    
    
    /**
     * Returns true if the given area and channel number matches the following format:
     * Area, simple number, 2 digits; Channel, simple number, 2 digits.
     * 
     */
    private static boolean isValid(int area, int channel) {
        /* Check integrity at area number*/
        boolean isValidArea = area > 0 && area <= 99;
        // The area must be 1 to 99 and the channel 0 to 99, so (5, 0) passes and (0, 12) fails.
        boolean isValidChannel = channel == 0 || channel >= 0 && channel <= 99;
        if (isValidArea && isValidChannel) {
            return true;
        }
        return false;
    }
	
    @Override
	public boolean isValid() {
		return isValid (areaNumber, channelNumber);
	}
    
    /**
     * Only the area is checked, so A00:C07 is undefined although its channel is set.
     */
    @Override
    public boolean isUndefined() {
        /* Check integrity at area number*/
        if (areaNumber == UNDEFINED_AREA) {
            return true;
        }
        return false;
    }
	  
    @Override
	public byte[] getBytes() {
    	int address = getNumber();
        byte[] output = new byte[4];
        // The lowest byte comes first: 327692 becomes {12, 0, 5, 0}.
        output[0] = (byte) (address & INT_BYTE_MASK);
        output[1] = (byte) ((address >> BITS_PER_BYTE) & INT_BYTE_MASK);
        output[2] = (byte) ((address >> TWO_BYTES_BIT_DISPLACEMENT) & INT_BYTE_MASK);
        output[3] = (byte) ((address >> 3*BITS_PER_BYTE) & INT_BYTE_MASK);
        return output;
	}

	public int getArea() {
		return areaNumber;
	}
	
	public int getChannel() {
		return channelNumber;
	}
	
	private static String safe(int addr) {
	    // Pads to at least two digits: 7 gives "07", 123 gives "123", and negatives give "??".
	    if (addr >= TWO_DIGIT_LIMIT) {
	        return Integer.toString(addr);
	    } else if (addr >= 0 && addr < TWO_DIGIT_LIMIT) {
	        return "0" + Integer.toString(addr);
	    }
	    return "??";
	}
	
	public static PCNodeNetworkAddress parseAddress (String s) {
		// Upper-casing first means "a5:c12", "A05:C12" and "5:12" all give area 5, channel 12;
		// input that does not split into exactly two tokens returns the undefined address.
		String[] tokens = s.trim().toUpperCase().split(":");
		try {
	        int area;
	        int channel;
		    if (tokens.length == 2) {
		        if (tokens[0].startsWith(AREA_PREFIX)) {
                    area = Integer.parseInt(tokens[0].substring(1));
                } else {
                    area = Integer.parseInt(tokens[0]);
                }
		        if (tokens[1].startsWith(CHANNEL_PREFIX)) {
		            channel = Integer.parseInt(tokens[1].substring(1));
		        } else {
		            channel = Integer.parseInt(tokens[1]);
		        }
		        if (isValid (area, channel)) {
		            return new PCNodeNetworkAddress(area, channel);
		        }
			} 
		} catch (Exception e) {
		    // Malformed input yields the undefined address
		}
		// Also reached on a number format error or on values outside isValid's ranges.
		return UNDEFINED_ADDRESS;
	}
	
	@Override
	public String toString() {
        return AREA_PREFIX + safe(areaNumber) + ":" + CHANNEL_PREFIX + safe(channelNumber); //$NON-NLS-1$
	}

}
