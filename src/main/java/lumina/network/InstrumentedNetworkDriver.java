package lumina.network;

import java.util.concurrent.TimeUnit;

import lumina.extensions.drivers.rs232rxtx.transport.RS232Driver;
import lumina.kernel.util.xml.XML;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.transport.api.ITransportDriver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for protocols, implements infrastructure to support network
 * timeout and transport driver events.
 * 
 */
public abstract class InstrumentedNetworkDriver extends
		AbstractGateway {

	/**
	 * This id is not registered in Diagnostic, so messages sent under it are dropped unless an
	 * entry is added there.
	 */
	private static final String DIAG_ID = "lumina.network.BaseProtocol";

	/**
	 * Supported message intervals in milliseconds
	 */
	private static final int[] SUPPORTED_MESSAGE_INTERVALS = { 50, 100, 150,
			200, 250 };

	/**
	 * Generates connection status events for IProtocolDriver
	 * 
	 * 
	 */
	private final class MessageErrorEventListener implements  ITransportDriver.MessageEventListener {

		/**
		 * Default constructor
		 */
		public MessageErrorEventListener() {
		}

		/**
		 * Any message received from the transport counts as link activity and clears the timeout
		 * flag.
		 */
		public synchronized void receive(int message) {
			networkLinkTimeoutHandler.clearTimeout();
		}

		/**
		 * Generates an error event message roughly indicating when there are
		 * too many transmission errors
		 */
		public synchronized void error() {
			// Every transport error is reported to higher layers as a lost connection.
			notifyGatewayConnectionLost();
		}

	}

	/**
	 * Translates one kind of transport level events into network level events.
	 * Physical transport driver notifications regarding connectivity of the
	 * supporting driver (i.e. serial driver) are only generated when the driver
	 * is open. Therefore the cable may be disconnected but the driver may not
	 * know it. We need to make sure that once the cable is reconnected, the
	 * driver does it's job and we need to inform higher layers.
	 * 
	 * 
	 */
	private final class CableConnectionMonitor implements
			ITransportDriver.ConnectionStatusListener {

		/**
		 * Starts as false, so the cable counts as connected until a disconnect event arrives.
		 */
		private volatile boolean isCableDisconnected;

		public boolean isCableDisconnected() {
			return isCableDisconnected;
		}

		public CableConnectionMonitor() {
		}

		public synchronized void cableConnected() {
			// Only a change of state triggers notification; repeated connect or disconnect events
			// are ignored.
			if (isCableDisconnected) {
				isCableDisconnected = false;
				probeGatewayAvailability();
				notifyGatewaySearching();
			}
		}

		public synchronized void cableDisconnected() {
			if (!isCableDisconnected) {
				isCableDisconnected = true;
				notifyGatewayConnectionLost();
			}
		}

		public synchronized void portVanished() {
			notifyTransportPortAbsent();

		}

		/**
		 * We reset the flag here in case we miss the cable connect event
		 */
		public synchronized void portOpen() {
			// The flag is reset without any notification, so a missed connect event does not leave
			// the cable marked as disconnected.
			isCableDisconnected = false;
		}

		public void portClosed() {
		}
	}

	private final MessageErrorEventListener messageErrorListener=new MessageErrorEventListener();
	
	private final CableConnectionMonitor cableConnectionMonitor=new CableConnectionMonitor();

	/**
	 * Handles the link timeouts reported by the timeout detector, which lets
	 * us know if we are 'online' or 'offline'.
	 */
	private final class NetworkLinkTimeoutHandler implements NetworkLinkTimeoutDetector.LinkTimeoutHandler {

		/**
		 * Volatile because getGatewayProblem() reads it under the gateway's lock, not this
		 * handler's, and from other threads.
		 */
		private volatile boolean isTimeout;

		public NetworkLinkTimeoutHandler() {
		}

		/**
		 * Marks the timeout and either re-probes the gateway or reports the
		 * connection as lost
		 */
		@Override
		public void timeOut() {
			// The flag stays set until a message is received or beforeStartup() clears it.
			this.isTimeout = true;
			
			/*
			 * check the transport driver, check cable connection.
			 * cable connection are only monitored when the driver is open.
			 */
			if (isTransportDriverOpen()) {
				Diagnostic.diagnostic(DIAG_ID, 
						"Rechecking network availability due to timeout.");
				probeGatewayAvailability();
				notifyGatewaySearching();
			} else{
				/*
				 * transport driver is not open therefore we
				 * are going to generate the event to notify the user
				 */
				notifyGatewayConnectionLost();
			}
		}

		public void clearTimeout() {
			this.isTimeout = false;
		}

		public boolean isTimeout() {
			return isTimeout;
		}

	}

	private final NetworkLinkTimeoutHandler networkLinkTimeoutHandler=new NetworkLinkTimeoutHandler(); 
	
	/**
	 * Finds and address in serial interface format from a node id
	 * This method is used to construct a NetworkId for a particular interface
	 * from a simple numerical id representing an interface number.
	 * For example, a networked interface may simply use a DHCP address like 192.168.1.1
	 * In a serial interface, addresses may be simple non-negative numbers.
	 * This facilitates CLI and other points where ID's are entered and numeric 
	 * values are easier to manipulate.
	 * @param interfaceNumber
	 * @return a valid interface Id for this protocol
	 */
	protected abstract INetworkAddress getNetworkAddress(int interfaceNumber);

	/**
	 * Returns the maximum number of areas supported by this protocol.
	 * The subclasses are forced to implement this information because they know
	 * the correct range of the numerical areas.
	 * 
	 * @return - the maximum number of areas supported by this protocol
	 */
	protected abstract int getMaxAreaNumber();
	
	private final DatapointTimeoutDetector offlineDatapointConditionDetector;

	public InstrumentedNetworkDriver(String name) {
		super(name);
		
		/* 
		 * Connection timeout events detection
		 */
		timeoutWatchDog = new NetworkLinkTimeoutDetector(getTimeout(),
				networkLinkTimeoutHandler);
		addProtocolMessageListener(timeoutWatchDog);		
		
		/*
		 * Monitors sent requests and detects the ones that has not received
		 * a response for a certain amount of time, for instance a light when changed. 
		 * The detector sends an off line event to the datapoint
		 */
		offlineDatapointConditionDetector = new DatapointTimeoutDetector(
				(DatapointInfoTable) getDatapointInfoProvider()) {
			
			@Override
			protected long getQuarantinePeriod() {
				// Evaluated on every call, so it follows later setTimeout() changes. For example,
				// a timeout of 5 s gives a quarantine of 5000 ms.
				return TimeUnit.MILLISECONDS.convert(InstrumentedNetworkDriver.this.getTimeout(), TimeUnit.SECONDS);
			}
		};
		addProtocolMessageListener(offlineDatapointConditionDetector);
		addGatewayConnectionStatusListener(offlineDatapointConditionDetector);		
	}

	public InstrumentedNetworkDriver() {
		this(null);
	}

	/**
	 * Makes sure that the timer task is cancelled.
	 * 
	 * @see lumina.network.gateways.api.IGateway#close()
	 */
	@Override
	public final synchronized void close() {
		// The detectors are stopped before super.close(), so neither of them fires against a
		// closed gateway.
		offlineDatapointConditionDetector.stop();
		timeoutWatchDog.stop();
		super.close();
	}

	/**
	 * Clears the timeout state and starts the detectors.
	 * 
	 * @param networkLink
	 */
	@Override
	public synchronized void beforeStartup(ITransportDriver networkLink) {
		// A timeout left over from an earlier run is cleared before the watchdog starts, so
		// getGatewayProblem() does not report it.
		this.networkLinkTimeoutHandler.clearTimeout();
		this.timeoutWatchDog.start(); 
		this.offlineDatapointConditionDetector.start();		
	}

	/**
	 * Retrieves the supported message intervals by the protocol, in milliseconds
	 * @return the supported messages intervals, in milliseconds
	 */
	@Override
	public final int[] getSupportedMessageIntervals() {
		// getSupportedHysteresisPeriods() builds a new array on each call; this method shares one.
		return SUPPORTED_MESSAGE_INTERVALS;
	}

	/**
	 * Retrieves the supported hysteresis periods by the protocol, in milliseconds
	 * @return the supported hysteresis periods , in milliseconds
	 */
	@Override
	public final int[] getSupportedHysteresisPeriods() {
		return new int[] { 0, 200, 500 };
	}
	
	/**
	 * Checks whether the Protocol has and open communications link 
	 * @return true if the Protocol has an open communications link, false
	 * otherwise
	 */
	@Override
	public final boolean hasTransportLink() {
		// Reflects only cable events, not whether the driver is open.
		boolean isCableConnected = ! cableConnectionMonitor.isCableDisconnected();
		return isCableConnected;
	}

	/**
	 * Installs the driver and registers event listeners
	 */
	@Override
	protected synchronized void setTransportDriverInternal(ITransportDriver driverToSet) {
		driverToSet.addMessageListener(messageErrorListener);
		driverToSet.addConnectionStatusListener(cableConnectionMonitor);
	}

	/**
	 * Removes the event listeners from a transport driver
	 */
	@Override
	protected synchronized void removeTransportDriverInternal(ITransportDriver driverToRemove) {
		// Listeners are removed in the reverse order of setTransportDriverInternal.
		driverToRemove.removeConnectionStatusListener(cableConnectionMonitor);
		driverToRemove.removeMessageListener(messageErrorListener);
	}

	@Override
	protected void notifyProtocolMessageReceived(IProtocolMessage m) {
		/*
		 * in order to detect if the network is actually configured,
		 * we wait until we have received an answer
		 */
		if (getConnectionStatus() != IGateway.GatewayConnectionStatus.GATEWAY_CONNECTION_VALIDATED) {
			boolean isNetworkConfirmation = (m.getKind() == IProtocolMessage.Kind.RESPONSE);
			if (isNetworkConfirmation) {
				notifyGatewayFound();
			}
		}
		super.notifyProtocolMessageReceived(m);
	}
	
	/**
	 * Returns a message explaining any problem that the interface is
	 * experiencing, if exists
	 * 
	 * @return the problem that the interface is experiencing, if exists
	 * @see lumina.network.gateways.api.IGateway#getGatewayProblem()
	 */
	@Override
	public final synchronized String getGatewayProblem() {
		if (this.networkLinkTimeoutHandler.isTimeout()) {
			return Messages.getString("Protocol.interfaceTimeoutProblem", getName());
		}
		// With no timeout pending, this uses the transport driver, so a driver must be set.
		return this.getTransportDriver().getErrorMessage();
	}

	/**
	 * Returns a message explaining the solution to the problem that the
	 * interface is experiencing, if exists
	 * 
	 * @return the solution to the problem that the interface is experiencing,
	 * if exists
	 * @see lumina.network.gateways.api.IGateway#getGatewayProblemResolution()
	 */
	@Override
	public final synchronized String getGatewayProblemResolution() {
		if (this.networkLinkTimeoutHandler.isTimeout()) {
			return Messages.getString("Protocol.interfaceTimeoutResolution");
		}
		return this.getTransportDriver().getErrorResolution();
	}

	/**
	 * Sets the timeout interval, in seconds
	 * 
	 * @see lumina.network.AbstractGateway#setTimeout(int)
	 */
	@Override
	public final synchronized void setTimeout(int t) {
		super.setTimeout(t);
		// timeoutWatchDog is null until the constructor assigns it; a call made before then only
		// updates the stored value.
		if (timeoutWatchDog != null) {
			/*
			 * The watchdog must be restarted to apply the new timeout
			 * interval.
			 */
			this.timeoutWatchDog.stop();
			// t is in seconds.
			this.timeoutWatchDog.setTimeoutInterval(t);
			this.timeoutWatchDog.start();
			Diagnostic.diagnostic(DIAG_ID, "Timeout interval set to: " + t + " secs.");
		}
	}

	@Override
	public final synchronized Element saveToXML(Document doc) {
		super.saveToXML(doc);

		Element elem = super.saveToXML(doc);
		RS232DriverXMLSerialiser s = new RS232DriverXMLSerialiser();
		// The transport driver must be an RS232Driver, or this cast throws ClassCastException.
		elem.appendChild(s.saveToXML(doc, (RS232Driver) getTransportDriver()));
		return elem;
	}

	@Override
	public final void restoreFromXML(Element elem) {
		super.restoreFromXML(elem);

		// The asserts are checked only with -ea. Without them, a missing driver element fails on
		// the next line with NullPointerException.
		Element driverElem = XML.getChildElement(elem, "driver");
		assert driverElem != null;
		String className = driverElem.getAttribute("class");
		assert className != null;
		// An unknown or missing class name ends in IllegalArgumentException from DriverFactory.
		ITransportDriver driver = DriverFactory.createDriver(className);
		RS232DriverXMLSerialiser s = new RS232DriverXMLSerialiser();
		// The settings are restored before setTransportDriver(), so listeners are attached to a
		// driver that is already configured.
		s.restoreFromXML(driverElem, (RS232Driver) driver);
		setTransportDriver(driver);
	}
	
	
	
	private final NetworkLinkTimeoutDetector timeoutWatchDog;

	
}
