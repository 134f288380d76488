package lumina.network.gateways.api;

import lumina.api.properties.IPropertySet;
import lumina.base.model.Area;
import lumina.base.model.IDeviceDriverFactory;
import lumina.network.DatapointInfoProvider;
import lumina.network.IProtocolMessageJob;
import lumina.network.transport.api.ITransportDriver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Specifies the public API exposed by all the gateways defined in the Lumina eco system. A gateway represents an
 * abstraction to access field devices through the underlying network. So, a gateway is the Lumina's representation
 * of a network interface (be it a modem, a LAN connector, . . .) for interfacing with field devices. Because there
 * are different kinds of networks (KNX, IP, . . . ), there are also different gateways to access them.
 */
public interface IGateway {
	
	/**
	 * Types of connection states between the gateway and the network.
	 */
	public static enum GatewayConnectionStatus {
		/**
		 * The two predicates below treat any state they do not list as connected, so a constant
		 * added here counts as connected unless it is also added to them.
		 */
		TRANSPORT_PORT_ABSENT,				// When a gateway doesn't have a transport port assigned.
		TRANSPORT_CONNECTION_NOT_REQUESTED,	// When a gateway doesn't have a connection to the network.
		VALIDATING_GATEWAY_CONNECTION,		// When is validating the connection to the gateway.
		GATEWAY_CONNECTION_VALIDATED,		// When the gateway has been validated.
		TRANSPORT_CONNECTION_LOST;			// When the gateway appears, but the transport connection got lost.
		
		/**
		 * Indicate if the specified gateway status means that there is no network connection available.
		 * @param status a gateway status.
		 * @return true if the gateway status means that there is no transport connection available.
		 */
		public static final boolean isNoTransportConnection(GatewayConnectionStatus status) {
			
			// TRANSPORT_CONNECTION_NOT_REQUESTED, VALIDATING_GATEWAY_CONNECTION and
			// GATEWAY_CONNECTION_VALIDATED all return false here, and so does null. An unrequested
			// connection is therefore not reported as missing transport.
			return (status == TRANSPORT_PORT_ABSENT) || (status == TRANSPORT_CONNECTION_LOST);
		}
		
		/**
		 * Indicate if the specified gateway status means that there is no gateway connection available.
		 * @param status a gateway status.
		 * @return true if the gateway status means that there is no gateway connection available.
		 */
		public static final boolean isNoGatewayConnection(GatewayConnectionStatus status) {
			
			// This covers every state of isNoTransportConnection plus
			// VALIDATING_GATEWAY_CONNECTION, so whenever that method returns true this one does
			// too. Only TRANSPORT_CONNECTION_NOT_REQUESTED, GATEWAY_CONNECTION_VALIDATED and null
			// return false.
			return (status == TRANSPORT_PORT_ABSENT) || (status == TRANSPORT_CONNECTION_LOST) || (status == VALIDATING_GATEWAY_CONNECTION);
		}
	}
	
	/**
	 * Types of device status polling modes.
	 */
	public static enum DeviceStatusPollMode {
		/**
		 * Only CONTINUOUS has its own number in intValue and parseInt. A constant added here would
		 * be saved as 1 and read back as ON_REQUEST.
		 */
		CONTINUOUS,			// Polling of the Datapoints in the network is done continuously.
		ON_REQUEST;			// Polling of Datapoints is done whenever it is requested.
		
		// Constants to convert from an kind to an int, and viceversa, to be able to save the kind value to disk.
		private static final int INT_CONTINUOUS = 0;
		/**
		 * These numbers are what gets written to disk. Changing INT_CONTINUOUS would make every
		 * value saved as 0 read back as ON_REQUEST.
		 */
		private static final int INT_ONREQUEST = 1;
		
		/**
		 * Gets the integer equivalent of a value from the enumeration.
		 * @param kind one of the IGateway.DeviceStatusPollMode values.
		 * @return the integer equivalent of the IGateway.DeviceStatusPollMode value.
		 */
		public final static int intValue(DeviceStatusPollMode kind) {
			
			// Anything other than CONTINUOUS, including null, maps to INT_ONREQUEST. A null
			// argument is saved as 1 rather than throwing.
			return(kind == CONTINUOUS ? INT_CONTINUOUS : INT_ONREQUEST);
		}
		
		/**
		 * Gets the IGateway.DeviceStatusPollMode value corresponding to the passed integer.
		 * @param kind an integer representing the kind value.
		 * @return the IGateway.DeviceStatusPollMode value corresponding to the passed integer.
		 */
		public final static DeviceStatusPollMode parseInt(int kind) {
			
			// Only 0 yields CONTINUOUS. Any other value, such as 1, -1 or 7, falls back to
			// ON_REQUEST instead of failing, so intValue and parseInt round-trip both constants.
			switch(kind) {
			case INT_CONTINUOUS:
				return(CONTINUOUS);
				
			default:
				return(ON_REQUEST);
			}
		}

	}
	
	/**
	 * Interface for listeners to communication messages.
	 */
	public static interface ProtocolMessageListener {
		
		/**
		 * No gateway is passed here. The gateway a message came from or goes to is available
		 * through msg.getInterface().
		 */
		public void messageReceived(IProtocolMessage msg);
		public void messageSent(IProtocolMessage msg);
	}
	
	/** Interface for listeners to datapoint status. */
	public static interface DatapointStatusListener {
		
		/**
		 * Invoked when the status of the Datapoint has been set to 'Unknown' by a probing request.
		 * @param gtw the gateway.
		 * @param address the address of the Datapoint to which the probing request was sent to.
		 */
		public void probed(IGateway gtw, INetworkAddress address);
		
		/**
		 * Invoked when the status of a Datapoint has been set to 'Online' because we have received
		 * a message indicating that there is a device in that situation.
		 * @param gtw the gateway informing of the status notification.
		 * @param address the address of the Datapoint whose status has changed to 'Online'.
		 */
		public void online(IGateway gtw, INetworkAddress address);
		
		/**
		 * Invoked when the status of a Datapoint has been set to 'Offline' because we have received
		 * a message indicating that there is a device in that situation.
		 * @param gtw the gateway informing of the status notification.
		 * @param address the address of the Datapoint whose status has changed to 'Offline'.
		 */
		public void offline(IGateway gtw, INetworkAddress address);
	}
	
	/**
	 * Interface for listeners to gateway connection status.
	 */
	public static interface ConnectionStatusListener {
		
		/**
		 * Each callback receives the gateway, so one listener registered on several gateways can
		 * tell which of them changed state.
		 */
		public void transportPortAbsent(IGateway gtw);
		public void gatewayConnectionClosed(IGateway gtw);
		public void gatewaySearching(IGateway gtw);
		public void gatewayFound(IGateway gtw);
		public void gatewayConnectionLost(IGateway gtw);
	}
	
	/**
	 * Open a new connection with the interface at the given port.
	 */
	public void open();

	/**
	 * Closes the current connection to the field network.
	 */
	public void close();
	
	/**
	 * Method used to indicate if there is an open connection to the field network.
	 * Note that is possible that even when this method returns true, there is still no connection
	 * to the network because the port is not physically or temporarily plugged-in.
	 * @return true when there is an open connection to the field network.
	 */
	public boolean isOpen();

	/**
	 * Method used to obtain the name of the gateway connection. This identifies the concrete Gateway
	 * in relation to the others of its type that are connected to the network.
	 * @return the name of the gateway.
	 */
	public String getGatewayConnectionName();
	
	/**
	 * Add a listener to connection status changes.
	 * @param listener the listener of the connection status.
	 */
	public void addGatewayConnectionStatusListener(ConnectionStatusListener listener);
	
	/**
	 * Removes a listener to connection status changes.
	 * @param listener the listener to connection status changes.
	 */
	public void removeGatewayConnectionStatusListener(ConnectionStatusListener listener);

	/**
	 * Allows to add a listener for network messages.
	 */
	public void addProtocolMessageListener(ProtocolMessageListener listener);
	
	/**
	 * Allows to remove a listener for network messages.
	 */
	public void removeProtocolMessageListener(ProtocolMessageListener listener);
	
	/**
	 * Allows to add a listener for changes in Datapoint status (to be called whenever
	 * a Datapoint changes its status from Unknown to Online or Offline, or viceversa).
	 * @param listener the listener for Datapoint status changes.
	 */
	public void addDatapointStatusListener(DatapointStatusListener listener);
	
	/**
	 * Allows to remove a listener for changes in Datapoint status.
	 * @param listener the listener for Datapoint status changes.
	 */
	public void removeDatapointStatusListener(DatapointStatusListener listener);

	/**
	 * Get the transport driver.
	 */
	public ITransportDriver getTransportDriver();

	/**
	 * Set the transport driver.
	 */
	public void setTransportDriver(ITransportDriver transp);
	
	/**
	 * Set a set of properties for default settings for the current transport driver of the
	 * gateway. Useful when you need to set specific properties just before opening the gateway.
	 * @param properties default properties for the current transport driver of the gateway.
	 */
	public void setDefaultTransportDriverSettings(IPropertySet properties);
	
	/**
	 * Remove the transport driver.
	 */
	public void removeTransportDriver();
	
	/**
	 * Send a message to the interface.
	 * @param message the message to be sent.
	 * @return true whenever the message argument is successfully sent.
	 */
	public boolean send(IProtocolMessage message);

	/**
	 * Indicate wether a transport port is assigned to the gateway or not, in order to
	 * be able to sent messages to the network through that port
	 * @return true whenever there is a transport port assigned to the gateway.
	 */
	public boolean hasTransportPort();
	
	/**
	 * Indicate wether the transport port assigned to the gateway is connected to the network or not.
	 * That is, if it is possible or not to sent messages to the field network. If it is connected
	 * this only means that the port has successfully opened a link with the network, but not that
	 * we have a gateway to the field devices through that link. To validate if we have this gateway
	 * connection, use 'hasGatewayConnection'.
	 * @return true when the port is connected
	 */
	public boolean hasTransportLink();
	
	/**
	 * Indicate if there is a transport connection to the field.
	 * @return true when there is an open link to the field through the transport port assigned to the gateway.
	 * This differs from 'hasTransportLink' in that this method checks that we have effectively established
	 * a connection through the link with the field, and not only that the port has been connected to the network.
	 */
	public boolean hasTransportConnection();
	
	/**
	 * Obtain the status of the current transport connection to the network, in order to know if there is
	 * a hardware problem which blocks the execution of selected actions, if there is no a physical device
	 * for the transport port, if we are in the process of making the connection, . . . 
	 * @return a GatewayConnectionStatus with the current status of the connection.
	 */
	public GatewayConnectionStatus getConnectionStatus();
	
	/**
	 * Obtain a boolean indicating if the gateway has been validated or not to communicate with the
	 * network.
	 * @return true if the gateway has been validated for communication with the network, false otherwise.
	 */
	public boolean hasGatewayConnection();
	
	/**
	 * Gets a textual description with the details about the problem when searching for the gateway
	 * connection to the network, in case it failed.
	 * @return a textual description of the problem that generated the failure searching the
	 * gateway connection to the network.
	 */
	public String getProblemDetails();
	
	/**
	 * Gets a textual description with the details on the actions that can be performed to
	 * solve the reported problem when searching for the gateway connection to the network.
	 * @return a textual description with the details on the actions that can be performed to
	 * solve the reported problem when searching for the gateway connection to the network.
	 */
	public String getProblemResolution();

	/**
	 * Get the current timeout.
	 */
	public int getTimeout();

	/**
	 * Set the timeout.
	 */
	public void setTimeout(int timeout);
	
	/**
	 * Gets a list with all the possible values which can be used by this particular gateway
	 * for the message interval.
	 * @return a list with all the possible values which can be used by this particular gateway
	 * for the message interval.
	 */
	public int[] getSupportedMessageIntervals();
	
	/**
	 * Get the value of the Message Interval used.
	 * @return the Message Interval used by the Gateway connection.
	 */
	public int getMessageInterval();
	
	/**
	 * Gets a list with all the possible values which can be used by this particular gateway
	 * for the hysteresys.
	 * @return a list with all the possible values which can be used by this particular gateway
	 * for the hysteresys.
	 */
	public int[] getSupportedHysteresisPeriods();
	
	/**
	 * Get the hysteresis applied.
	 * @return the hysteresis applied by the Gateway.
	 */
	public int getHysteresisPeriod();

	/**
	 * Sets the value of the message interval.
	 * @param messageInterval the value of the message interval to set.
	 */
	public void setMessageInterval(int messageInterval);
	
	/**
	 * Sets the value of the hysteresis.
	 * @param hysteresis the value of the hysteresis to set.
	 */
	public void setHysteresys(int hysteresis);
	
	/**
	 * Gets a list with all the possible values for the device refresh speed which we can use
	 * for devices managed by the Gateway.
	 * @param refreshSpeed the refresh speed desired, which is not necessary to be one of the
	 * indicated by this method.
	 * @return a list with all the possible values for the device refresh speed which we can use
	 * for devices managed by the Gateway. 
	 */
	public int[] getSupportedRefreshSpeeds(int refreshSpeed);
	
	/**
	 * Get the value of the Device Refresh Interval used by the Gateway to poll the network
	 * devices associated to it.
	 * @return the Refresh Interval used by the Gateway to poll the network devices associated
	 * to it.
	 */
	public int getRefreshMsgInterval();

	/**
	 * Gets the mode for checking the status of devices managed by the gateway.
	 * The status of a device indicates the presence or not of the device in the network managed by the gateway.
	 * @return the mode used by this gateway for checking the status of devices managed by it.
	 */
	public DeviceStatusPollMode getRefreshMode();

	/**
	 * Sets the mode for checking the status of devices managed by the gateway.
	 * The status of a device indicates the presence or not of the device in the network managed by the gateway.
	 * @param pollMode the mode used by this gateway for checking the status of devices managed by it.
	 */
	public void setRefreshMode(DeviceStatusPollMode pollMode);
	
	/**
	 * Set the value of the refresh interval.
	 */
	public void setRefreshSpeed(int speed);
	
	/**
	 * Indicate if the gateway allows the polling of network devices to check their status.
	 * @return true if polling of network devices is allowed, false otherwise.
	 */
	public boolean isDevicePollingAllowed();
	
	/**
	 * Sets whether the gateway allows the polling of network devices.
	 */
	public void setAllowDevicePolling(boolean allowed);
	
	/**
	 * Provide an XML representation of the interface.
	 */
	public Element saveToXML(Document doc);
	
	/**
	 * Restore the configuration from a XML element
	 */
	public void restoreFromXML(Element elem);
	
	/**
	 * Get the property set of the interface.
	 */
	public IPropertySet getPropertySet();
	
	/**
	 * Ask the network of the Gateway to resend device status notifications for all the network devices
	 * managed by the passed network area.
	 * @param area the area to which the response messages will be restricted to.
	 * @return an instance of an IProtocolMessageJob for asking the Gateway to resend device status notifications
	 * for all the network devices managed by the network area passed as parameter.
	 */
	public IProtocolMessageJob requestAreaScan(Area area);
	
	/**
	 * Get the driver factory used by the network for creating Datapoint and protocol related
	 * elements, if any.
	 * @return the factory for the network.
	 */
	public IDeviceDriverFactory getDriverFactory();
	
	/**
	 * Gets a provider for datapoint information.
	 * @return an instance for a provider of datapoint information.
	 */
	public DatapointInfoProvider getDatapointInfoProvider();
	
	/**
	 * Specify a hint with network areas which are expected to have devices connected to them, as a way
	 * to reduce the number of network messages needed to probe the network when wanting to poll all the
	 * network devices.
	 */
	public void setDevicePollingHint(Area[] areas);
	
	/**
	 * Sets a descriptive name for the interface.
	 */
	public void setName(String name);
	
}
