/*
 * Represents an ilight sequence address made of segment, node, sequence and an optional step, all
 * immutable. Instances are built directly, copied, or parsed from colon-separated text, with
 * malformed text mapped to the shared undefined instance whose fields are all -1. Validity is
 * checked per field against fixed ranges, an undefined step being allowed. The address converts to
 * a packed integer, a four-byte array and back to text, and equality and hashing cover all four
 * fields.
 */
package lumina.bundles.drivers.ilight;

import lumina.network.AbstractNetworkAddress;

public class IlightSequenceAddress extends AbstractNetworkAddress {
	public static final int UNDEFINED_NODE = -1;
	public static final int UNDEFINED_SEGMENT = -1;
	public static final int UNDEFINED_SEQUENCE = -1;
	public static final int MAX_NODE_NUMBER = 255;
	public static final int MAX_SEGMENT_NUMBER = 255;
	public static final int MAX_SEQUENCE_NUMBER = 16;
	public static final int MAX_STEP_NUMBER = 128;
	public static final int UNDEFINED_STEP = -1;
	/**
	 * Text printed only for the shared undefined instance itself.
	 */
	private static final String UNDEFINED_ADDRESS = "0:0:0:0";
	private static final int INT_BYTE_MASK = 0xFF;
	private static final int BITS_PER_BYTE = 8;

	/**
	 * Shared sentinel with every field set to -1; it is neither valid nor defined.
	 */
	public static final IlightSequenceAddress UNDEFINED_SEQUENCE_ADDRESS = new IlightSequenceAddress(
			UNDEFINED_SEGMENT, UNDEFINED_NODE, UNDEFINED_SEQUENCE,
			UNDEFINED_STEP);

	private final int segment;
	private final int node;
	private final int sequence;
	private final int step;

	public IlightSequenceAddress(int segment, int node, int sequence) {
		this(segment, node, sequence, UNDEFINED_STEP);
	}

	/**
	 * Values are stored as given with no range check; isValid reports whether they fit.
	 */
	public IlightSequenceAddress(int segment, int node, int sequence, int step) {
		this.segment = segment;
		this.node = node;
		this.sequence = sequence;
		this.step = step;
	}

	public IlightSequenceAddress(String address) {
		// Parses first and then copies the result, so malformed text yields a copy of the
		// undefined sentinel.
		this(parseAddress(address));
	}

	public IlightSequenceAddress(final IlightSequenceAddress other) {
		this.segment = other.segment;
		this.node = other.node;
		this.sequence = other.sequence;
		this.step = other.step;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + node;
		result = prime * result + segment;
		result = prime * result + sequence;
		result = prime * result + step;
		return result;
	}
	
	@Override
	public int getNumber(){
		// Packs the low byte of each field, node lowest and step highest; segment 2, node 3,
		// sequence 4 and undefined step -1 give 0xFF040203, a negative int.
		return (node & INT_BYTE_MASK)
		| ((segment & INT_BYTE_MASK) << BITS_PER_BYTE)
		| ((sequence & INT_BYTE_MASK) << (2 * BITS_PER_BYTE)) 
		| ((step & INT_BYTE_MASK) << (3 * BITS_PER_BYTE)) ;
	}

	@Override
	public byte[] getBytes() {
		// An undefined step is written as 0 in the last byte.
		if (step == UNDEFINED_STEP)
			return new byte[] { (byte) segment, (byte) node, (byte) sequence, 0 };
		else
			return new byte[] { (byte) segment, (byte) node, (byte) sequence,
					(byte) step };
	}

	@Override
	public boolean isValid() {
		// Segment, node and sequence must all be in range; the step may be undefined or in
		// 0..MAX_STEP_NUMBER.
		if (isValidSegment(segment) && isValidNode(node)
				&& isValidSequence(sequence)) {
			if ((step == UNDEFINED_STEP) || isValidStep(step)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isUndefined() {
		// Any one undefined field among segment, node and sequence makes the address undefined;
		// the step is not considered.
		return (segment == UNDEFINED_SEGMENT || node == UNDEFINED_NODE || sequence == UNDEFINED_SEQUENCE);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final IlightSequenceAddress other = (IlightSequenceAddress) obj;
		if (node != other.node)
			return false;
		if (segment != other.segment)
			return false;
		if (sequence != other.sequence)
			return false;
		if (step != other.step)
			return false;
		return true;
	}

	public int getSegment() {
		return segment;
	}

	public int getNode() {
		return node;
	}

	public int getSequence() {
		return sequence;
	}

	public int getStep() {
		return step;
	}

	public static boolean isValidSequence(int sequence) {
		if (1 <= sequence && sequence <= MAX_SEQUENCE_NUMBER)
			return true;
		return false;
	}

	public static boolean isValidSegment(int segment) {
		if (1 <= segment && segment <= MAX_SEGMENT_NUMBER)
			return true;
		return false;
	}

	public static boolean isValidNode(int node) {
		if (1 <= node && node <= MAX_NODE_NUMBER)
			return true;
		return false;
	}

	public static boolean isValidStep(int step) {
		// Unlike the other fields, step 0 is in range.
		if (0 <= step && step <= MAX_STEP_NUMBER)
			return true;
		return false;
	}

	/**
	 * 
	 * @param s the address text, as segment:node:sequence[:step]
	 * @return IlightSequenceAddress.UNDEFINED_SEQUENCE_ADDRESS if the address
	 *         has an invalid format
	 */
	public static IlightSequenceAddress parseAddress(String s) {
		// Three tokens give an address with undefined step, four give a full address; "2:3:4"
		// yields segment 2, node 3, sequence 4.
		String[] tokens = s.split(":");

		try {
			if (tokens.length == 4) {
				return new IlightSequenceAddress(Integer.parseInt(tokens[0]),
						Integer.parseInt(tokens[1]), Integer
								.parseInt(tokens[2]), Integer
								.parseInt(tokens[3]));
			} else if (tokens.length == 3) {
				return new IlightSequenceAddress(Integer.parseInt(tokens[0]),
						Integer.parseInt(tokens[1]), Integer
								.parseInt(tokens[2]));
			} else {
				return UNDEFINED_SEQUENCE_ADDRESS;
			}
		} catch (Exception e) {
			return UNDEFINED_SEQUENCE_ADDRESS;
		}

	}

	@Override
	public String toString() {
		// Compared by identity, so a separately built all -1 address prints as "-1:-1:-1".
		if (this == UNDEFINED_SEQUENCE_ADDRESS) {
			return UNDEFINED_ADDRESS;
		}
		if (step == UNDEFINED_STEP) {
			return (Integer.toString(segment)).concat(":")
					.concat(Integer.toString(node)).concat(":")
					.concat(Integer.toString(sequence));
		} else {
			return (Integer.toString(segment)).concat(":")
					.concat(Integer.toString(node)).concat(":")
					.concat(Integer.toString(sequence)).concat(":")
					.concat(Integer.toString(step));
		}
	}
}
