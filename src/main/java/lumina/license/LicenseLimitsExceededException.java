package lumina.license;

/**
 * Thrown when an operation would go beyond what the licence allows.
 */
public class LicenseLimitsExceededException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String extraInfo;

	/**
	 * @param title short description, the exception message
	 * @param message the details, kept as extra information
	 */
	public LicenseLimitsExceededException(String title, String message) {
		super(title);
		this.extraInfo = message;
	}

	public String getExtraInfo() {
		return extraInfo;
	}
}
