package lumina.base.model;

import lumina.api.properties.IPropertySet;
import lumina.kernel.sequences.ItemSequence;
import lumina.kernel.util.xml.XMLSerializable;
import lumina.network.DatapointInfoProvider;
import lumina.network.TimestampedConnectivityStatus;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Interface that defines some common getter methods for a device driver.
 *
 */
public interface IDeviceDriver extends XMLSerializable
{
  /**
   * Default value for an unassigned channel number.
   */
  public static final int UNASSIGNED_CHANNEL = 0;
  
  /**
   * Returns the device that this driver is attached to, or <code>null</code> if the driver is not attached to a
   * device.
   * 
   * @return the parent device, or <code>null</code> if no device is provided
   */
  public abstract Device getParentDevice();

  /**
   * Returns an array (possibly empty but never <code>null</code>) containing the addresses of this device.
   * 
   * @return an array of network addresses, which can be of any concrete implementation type
   */
  public abstract INetworkAddress[] getAddresses();

  /**
   * Sets the addresses of this device.
   * 
   * @param addresses the addresses to assign, which should be of a type handled by the network that is going to
   *          provide services for this device
   */
  public abstract void setAddresses(INetworkAddress[] addresses);

  /**
   * Assigns one or more network addresses to the driver, according to the mandatory values that have been preventively
   * filled in by the user.
   * <p>
   * The method should also assign any optional addresses that must be used are defined for the current driver, by
   * considering the available sequence provided by the caller (which automatically extracts an appropriate
   * sequence, based on the default device name).
   * <p>
   * If any address cannot be assigned (because of an invalid value), an exception will be thrown.
   * 
   * @param defaultAddress sequence to use for address related to the current driver (which should not already be in
   *          use by other gateways)
   */
  public abstract void allocateAddresses(ItemSequence defaultAddress);

  /**
   * Checks whether the current driver must actively allocate addresses of their own, or can rely on the driver's default
   * address allocation mechanism.
   * 
   * @return <code>true</code> if the driver must allocate its own addresses, <code>false</code> otherwise
   */
  public abstract boolean mustAllocateAddresses();

  /**
   * Gets the name assigned to the driver.
   * 
   * @return name
   */
  public abstract String getName();

  /**
   * Assigns a name to the driver.
   * 
   * @param name name to be used
   */
  public abstract void setName(String name);

  /**
   * Returns a set of item properties that can be displayed in the device properties view.
   * 
   * @return an instance of <code>PropertySet</code> that manages the device properties.
   *         <code>null</code> is for drivers without.
   */
  public abstract IPropertySet getPropertyManager();

  /**
   * Clears all addresses associated with the current driver, which can be either
   * added by the user or allocated by the driver. After this method has been called,
   * {@link #getAddresses()} will return an empty array and the device will not be operational
   * anymore, because all addresses will have to be assigned with {@link #setAddresses(INetworkAddress[])} or
   * {@link #allocateAddresses(ItemSequence)}.
   */
  public abstract void clearAddresses();

  /**
   * Returns true if a gateway message represents a query destined to the current driver.
   * 
   * @param message queued message
   * @return <code>true</code> if the message is destined to this driver, <code>false</code> otherwise
   */
  public abstract boolean isTargetOf(IProtocolMessage message);

  /**
   * Processes a message received from a gateway, and ignores it otherwise.
   * 
   * @param message a message to process
   */
  public abstract void processNetworkMessage(IProtocolMessage message);

  /**
   * Returns a list (or <code>null</code> if no operation) of network protocol messages that identify a scanning
   * operation over the device of the current driver that involve only the current driver, and hence its parent device.
   * <p>
   * The returned list may contain more than one message, to be processed one by one in the order in which they appear in
   * the array. As soon as the device has one of the driver instances updated, the scan operation should stop.
   * 
   * @return an array with one or more messages to send, or <code>null</code> if no messages are required
   */
  public abstract IProtocolMessage[] getScanRequest();

  /**
   * Checks how <reliable> is the connection to the device identified by the
   * current driver.
   * 
   * @param infoProvider
   *          A <code>DatapointInfoProvider</code> that provides additional
   *          information about the driver and the underlying network. It is
   *          used to handle cases when the driver does not provide complete
   *          information.
   * @return A status hint about the quality of the underlying connection for
   *         this driver at the current moment, or a {@link TimestampedConnectivityStatus}
   *         with value of <code>ConnectivityStatus.NO_INFO</code> if it is not
   *         possible to determine a status for the current configuration.
   */
  public abstract TimestampedConnectivityStatus getConnectivity(DatapointInfoProvider infoProvider);

  /**
   * Returns a network listener for the current driver, that can be added to any gateway that supports at least one of
   * the addresses assigned to the device.
   * <p>
   * The listener will: 1. notify any valid state change to the device; 2. send back responses of the internal procedure
   * of the device.
   * 
   * @return listener for state changes of the device
   */
  public abstract IGateway.ProtocolMessageListener getNetworkListener();

  /**
   * Returns the time to completion for an execution of multiple driver commands.
   * 
   * @return the estimated execution duration (in milliseconds), or <CODE>0</CODE> if an estimate is not available.
   */
  public int getTimeToCompletion();

  /**
   * Returns approx command duration.
   * 
   * @return command duration.
   */
  public int getCommandDuration();
}
