/*
 * Unchecked exception carrying an extra info string besides message and cause.
 */
package lumina.network;

public class LuminaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String extraInfo;

	public LuminaException(String message) {
		super(message);
		// Constructors without an extraInfo argument store an empty string rather than null.
		this.extraInfo = "";
	}

	/**
	 * extraInfo is kept as given, so a null here stays null.
	 */
	public LuminaException(String message, String extraInfo) {
		super(message);
		this.extraInfo = extraInfo;
	}

	public LuminaException(String message, Throwable cause) {
		super(message, cause);
		this.extraInfo = "";
	}

	public LuminaException(String message, String extraInfo, Throwable cause) {
		super(message, cause);
		this.extraInfo = extraInfo;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

}
