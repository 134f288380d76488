package lumina.base.model;

/**
 * Exception representing a generic application error. It provides a simple support
 * to make the message displayed to the users of an application more clear and <i>user-friendly</i>.
 * 
 * 
 */
public class LuminaException extends RuntimeException
{
  /**
   * Fixed so serialized instances stay compatible while the fields are unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Never null when built by the constructors without extraInfo. The other two store the caller's
   * value as given.
   */
  private final String extraInfo;
  
  /**
   * Creates a new exception.
   * 
   * @param message the message that describes the exception
   */
  public LuminaException(String message)
  {
    super(message);
    // Empty rather than null, so getExtraInfo needs no null check for exceptions built this way.
    this.extraInfo = "";
  }

  /**
   * Creates a new exception, providing additional information about the error condition.
   * 
   * @param message the message that describes the exception
   * @param extraInfo extra information about the error
   */
  public LuminaException(String message, String extraInfo)
  {
    super(message);
    this.extraInfo = extraInfo;
  }

  /**
   * Creates a new exception, using an existing exception to derive the basic information.
   * 
   * @param message the message that describes the exception
   * @param cause wrapped exception
   */
  public LuminaException(String message, Throwable cause)
  {
    // The cause is kept, so its stack trace shows in the chained exception.
    super(message, cause);
    this.extraInfo = "";
  }

  /**
   * Creates a new exception, using an existing exception to derive the basic information, and providing additional
   * information about the error condition.
   * 
   * @param message the message that describes the exception
   * @param extraInfo extra information about the error
   * @param cause wrapped exception
   */
  public LuminaException(String message, String extraInfo, Throwable cause)
  {
    super(message, cause);
    this.extraInfo = extraInfo;
  }

  /**
   * Gets additional information about the exception.
   * 
   * @return a string containing a second short message
   */
  public String getExtraInfo()
  {
    return extraInfo;
  }
}
