package lumina.kernel.sequences;

/**
 * Hands out new ids, names or numbers. Each value is made from a number above both the last one
 * handed out and the highest one in use ({@link #findMax}), and never below the start.
 * The constructor does not call findMax, so subclasses may read fields that are not yet set.
 */
public abstract class ItemSequence {

	private final String prefix;

	/** The last number handed out (or start - 1). */
	private int current;

	public ItemSequence(String prefix, int start) {
		this.prefix = prefix;
		this.current = start - 1;
	}

	public ItemSequence(int start) {
		this("", start);
	}

	/** Highest number already in use for the prefix, 0 when none. */
	protected abstract int findMax(String prefix);

	protected abstract Object makeNew(String prefix, int seqno);

	public Object next() {
		current = Math.max(current, findMax(prefix)) + 1;
		return makeNew(prefix, current);
	}

	/** Raises the counter to at least the highest number in use. */
	public void ensureMax() {
		current = Math.max(current, findMax(prefix));
	}

	public static String numberToId(String prefix, int n) {
		return prefix + n;
	}

	/** The number after the prefix, 0 when the id is not the prefix followed by digits. */
	public static int idToNumber(String prefix, String id) {
		if (!id.startsWith(prefix)) {
			return 0;
		}
		return toNumber(id.substring(prefix.length()));
	}

	/** The number in a name made by {@link #createDefaultName}, 0 when there is none. */
	public static int parseNameSequence(String name, String prefix) {
		if (!name.startsWith(prefix + " ")) {
			return 0;
		}
		return toNumber(name.substring(prefix.length() + 1));
	}

	public static String createDefaultName(String prefix, int seqno) {
		return prefix + " " + seqno;
	}

	private static int toNumber(String digits) {
		return digits.matches("[0-9]{1,9}") ? Integer.parseInt(digits) : 0;
	}
}
