package lumina.network.drivers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lumina.api.properties.IPropertySet;
import lumina.api.properties.PropertySet;
import lumina.base.model.Device;
import lumina.base.model.IDeviceDriver;
import lumina.kernel.util.xml.XML;
import lumina.network.AbstractNetworkAddress;
import lumina.network.ConnectivityStatus;
import lumina.network.DatapointInfoProvider;
import lumina.network.DelayedProtocolMessage;
import lumina.network.IProtocolMessageJob;
import lumina.network.MessageJobScheduler;
import lumina.network.MessageScheduler;
import lumina.network.NetworkAddressFactory;
import lumina.network.TimestampedConnectivityStatus;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for device drivers.
 * <p>Device drivers are directly attached to {@link Device} instances.
 */
public abstract class AbstractDeviceDriver implements IDeviceDriver {

	protected static final String UNASSIGNED_CHANNEL_STRING = Messages.getString("deviceDriver.unassignedChannel");   //$NON-NLS-1$
	
	/**
	 * Parent device of this driver.
	 */
	private final Device parentDevice;
	// Internal human-readable name of this driver, used for reference with the user 
	private String driverName;
	private final IPropertySet propertyManager = new PropertySet();
	/**
	 * Both values are in nanoseconds and stay 0 until setCommandDuration is called.
	 */
	private long commandDuration;
	private long commandDurationCutoffTimestamp;
	
	/**
	 * Constructor
	 * 
	 * @param driverName Initial name of this driver
	 * @param parent Device this driver is attached to
	 */
	public AbstractDeviceDriver(String driverName, Device parent) {
		this.driverName = driverName;
		this.parentDevice = parent;
	}
	
	private MessageJobScheduler getDispacher() {
		return parentDevice.getDispatcher();
	}

	@Override
	public abstract INetworkAddress[] getAddresses();
	
	/**
	 * Combines the statuses of all addresses of this driver: an offline address wins, then the oldest unknown
	 * status, then the oldest probed status, and otherwise the newest online status.
	 */
	@Override
	public TimestampedConnectivityStatus getConnectivity(DatapointInfoProvider datapointTable)
	{
		// The table must give a non-null status for each address. With no addresses, or only
		// statuses outside these four kinds, the result is null.
		INetworkAddress[] addresses = AbstractDeviceDriver.this.getAddresses();
		boolean foundSomethingProbed = false;
		TimestampedConnectivityStatus onlineMSGstatus   = null;
		TimestampedConnectivityStatus probingMSGstatus  = null;
		boolean foundSomethingUnknown = false;
		TimestampedConnectivityStatus unknownMSGstatus  = null;
		
		for (INetworkAddress address : addresses) {
			TimestampedConnectivityStatus circuitStatus = datapointTable.getDatapointStatus(address);
			
			ConnectivityStatus status = circuitStatus.getStatus();
			// Tests the plain status, so a PROBED entry that carries an inherited offline flag
			// does not end the search. The first OFFLINE address is returned at once.
			if (status == ConnectivityStatus.OFFLINE) {
				return circuitStatus;
			} else if (status == ConnectivityStatus.ONLINE) {
				if (onlineMSGstatus == null) {
					onlineMSGstatus = circuitStatus;
				} else if (onlineMSGstatus.isOlderThan(circuitStatus)) {
					onlineMSGstatus = circuitStatus;
				}
			} else if (status == ConnectivityStatus.PROBED) {
				if (probingMSGstatus == null) {
					probingMSGstatus = circuitStatus;
				} else if (circuitStatus.isOlderThan(probingMSGstatus)) {
					probingMSGstatus = circuitStatus;
				}
				foundSomethingProbed = true;
			} else if (status == ConnectivityStatus.UNKNOWN) {
				if (unknownMSGstatus == null) {
					unknownMSGstatus = circuitStatus;
				} else if (circuitStatus.isOlderThan(unknownMSGstatus))
					unknownMSGstatus = circuitStatus;
				foundSomethingUnknown = true;
			}
		}
		
		// Any UNKNOWN entry outranks PROBED ones, and PROBED ones outrank ONLINE.
		if (foundSomethingProbed && !foundSomethingUnknown)
			   {  return probingMSGstatus;  }
		else if (foundSomethingUnknown)
			   {  return unknownMSGstatus;  }
		else   {
			return onlineMSGstatus;
		}
	}

	/**
	 * Gets a new management listener that forwards node messages to the {@link #processNetworkMessage} method
	 * if they are determined to be targeted according to its {@link #isTargetOf} method.
	 */
	@Override
	public IGateway.ProtocolMessageListener getNetworkListener() {
		// Sent messages are ignored; only received ones are filtered and processed.
		return new IGateway.ProtocolMessageListener() {

			@Override
			public void messageSent(IProtocolMessage message) { }
			
			@Override
			public void messageReceived(IProtocolMessage message) {
				if (isTargetOf(message)) {
					processNetworkMessage(message);
				}
			}
		};
	}

	@Override
	public final Device getParentDevice() {
		return parentDevice;
	}

	@Override
	public IProtocolMessage[] getScanRequest() {
		return null;
	}
	
	@Override
	public boolean mustAllocateAddresses() {
		INetworkAddress[] addrs = getAddresses();
		// A null address array means addresses must be allocated; an empty array means none are
		// needed.
		if (addrs != null) {
			for (INetworkAddress a : addrs) {
				if (a.isUndefined()) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final IPropertySet getPropertyManager()
	{
		return propertyManager;
	}
	
	@Override
	public String getName()
	{
		return driverName;
	}
	
	@Override
	public void setName(String name)
	{
		this.driverName = name;
	}

	/**
	 * Locates the network interface for sending and receiving messages associated with this device.
	 * 
	 * @return The gateway of the parent device.
	 */
	protected final IGateway findInterface() {
		return parentDevice.getDeviceInterface();
	}

	/**
	 * Queues a message job for exclusive execution.
	 * 
	 * @param job Message job to schedule exclusively.
	 */
	protected final void submitJobExclusive(IProtocolMessageJob job) {
		MessageJobScheduler dispatcher = getDispacher();
		// Without a dispatcher the job is dropped without notice.
		if (dispatcher != null) {
			dispatcher.scheduleExclusive(this, job);
		}
	}

	/**
	 * Queues a message for execution.
	 * 
	 * @param message Message to be added.
	 */
	protected final void submitMessage(IProtocolMessage message) {
		MessageScheduler dispatcher = getDispacher();
		if (dispatcher != null) {
			// Delayed messages keep their own delay; all others are scheduled with delay 0.
			if (message instanceof DelayedProtocolMessage) {
				dispatcher.schedule((DelayedProtocolMessage) message);
			} else {
				dispatcher.schedule(message, 0);
			}
		}
	}
	
	/**
	 * Checks whenever a message should be processed by this device driver.
	 * 
	 * @param message Message to process.
	 * 
	 * @return True if it should be processed, false otherwise.
	 */
	@Override
	public abstract boolean isTargetOf(IProtocolMessage message);

	/**
	 * Processes the incoming message. The actual processing must be implemented by subclasses.
	 * <p>The listener from {@link #getNetworkListener} only passes messages targeted at this driver.
	 * 
	 * @param message Message to process.
	 */
	@Override
	public abstract void processNetworkMessage(IProtocolMessage message);	
	
	public synchronized void setCommandDuration(int duration, TimeUnit unit)
	{	
		// Negative durations are ignored and leave the previous duration and cutoff in place.
		if (duration < 0)
			return;
		
		long currentTime = System.nanoTime();
		this.commandDuration                = TimeUnit.NANOSECONDS.convert(duration, unit);
		// The cutoff is on the System.nanoTime scale, so it can only be compared with nanoTime
		// readings. For 2 seconds, commandDuration is 2,000,000,000 ns and the cutoff is now plus
		// that amount.
		this.commandDurationCutoffTimestamp = currentTime + this.commandDuration;
	}
	
	@Override
	public synchronized int getCommandDuration()
	{
		// Converted back to whole milliseconds, truncating; 1,500,000 ns gives 1.
		return (int) TimeUnit.MILLISECONDS.convert(commandDuration, TimeUnit.NANOSECONDS);
	}
	
	@Override
	public synchronized int getTimeToCompletion()
	{
		long currentTime = System.nanoTime();
		
		// Returns 0 once the cutoff has passed; otherwise returns the remaining milliseconds,
		// truncated.
		if (commandDurationCutoffTimestamp < currentTime)
			return 0;
		else
			return (int) TimeUnit.MILLISECONDS.convert(commandDurationCutoffTimestamp - currentTime, TimeUnit.NANOSECONDS);
	}

	@Override
	public Element saveToXML(Document doc) {
		// restoreFromXML reads the layout written here: a name child and one address child per
		// address, each tagged with its class name. Addresses not yet allocated (null) write no
		// addresses element, so a restore keeps the driver's own.
		Element elem = doc.createElement("deviceDriver");
		elem.setAttribute("class", getClass().getName());
		{
			elem.appendChild(XML.createElementWithText(doc, "name", getName()));
		}
		final INetworkAddress[] addresses = getAddresses();
		if (addresses != null) {
			Element addressesElem = (Element) elem.appendChild(doc.createElement("addresses"));
			for (INetworkAddress a : addresses) {
				Element subelem = XML.createElementWithText(doc, "address", a);
				subelem.setAttribute("class", a.getClass().getName());
				addressesElem.appendChild(subelem);
			}
		}
		return elem;
	}

	@Override
	public void restoreFromXML(Element elem) {
		String newName = XML.getChildElementText(elem, "name");
		// The name is required, but the assert only checks this when assertions are enabled.
		assert newName != null;
		setName(newName);
		Element addressesElem = XML.getChildElement(elem, "addresses");
		// Without an addresses element the current addresses are kept; otherwise they are replaced
		// in document order.
		if (addressesElem != null) {

			ArrayList<Element> nodes = XML.getChildElements(addressesElem, "address");
			AbstractNetworkAddress[] addresses = new AbstractNetworkAddress[nodes.size()];
			for (int i = 0; i < nodes.size(); i++) {
				String addrString = nodes.get(i).getTextContent();
				String addrClass = nodes.get(i).getAttribute("class");
				addresses[i] = NetworkAddressFactory.createNetworkAddress(addrClass, addrString);
			}
			setAddresses(addresses);
		}
	}

}
