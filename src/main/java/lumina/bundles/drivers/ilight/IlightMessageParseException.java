package lumina.bundles.drivers.ilight;

/**
 * Exception wraps messages interpretation errors. Thrown by IL message
 * constructors when the input data is inconsistent.
 * 
 */
public class IlightMessageParseException extends Exception {
	/**
	 * Keep this value fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = -1319871077379457127L;

	/**
	 * Creates new exception with the message details.
	 * 
	 * @param message
	 *            a message describing the exception.
	 */
	public IlightMessageParseException(String message) {
		super(message);
	}

	/**
	 * Creates new exception with given message and cause.
	 * 
	 * @param message
	 *            a message describing the exception.
	 * @param cause
	 *            the cause of the exception as another
	 *            <code>Throwable</code> instance
	 * @see Exception#Exception(String, Throwable)
	 */
	public IlightMessageParseException(String message, Throwable cause) {
		// The cause is kept so that the underlying error stays visible in stack traces.
		super(message, cause);
	}
}
