package lumina.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lumina.kernel.Logger;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Class to store gateway PROBED and ONLINE status.
 * 
 * <p>For each data-point in the home network (i.e. device) that receives a telegram from the gateway,
 * the 'DatapointInfoTable' remembers the "response time", that is the timestamp of
 * the reply and the probed address. Timestamps are originally in milliseconds.
 * 
 * <p>This class is able to listen to events taking place in the associated gateway.
 * These events can be distinguished in events concerning message sending and receiving and events
 * concerning changes in gateway status.
 * 
 */
public class DatapointInfoTable implements DatapointInfoProvider, IGateway.ProtocolMessageListener,
		IGateway.ConnectionStatusListener {

	private static final String DIAG_ID = "lumina.network.BaseCircuitInfoTable"; //$NON-NLS-1$
	/**
	 * When true, both message callbacks ignore all traffic, so no status changes through messages.
	 */
	private static final boolean DEBUG_IGNORE_RESPONSES = false;

	// listeners list.
	private final List<IGateway.DatapointStatusListener> datapointStatusListeners = 
			new ArrayList<IGateway.DatapointStatusListener>();

	// map that associates to each device the relative response time.
	private final Map<INetworkAddress, TimestampedConnectivityStatus> statusPerDatapoint = new HashMap<INetworkAddress, TimestampedConnectivityStatus>();

	/**
	 * Class constructor. Note the gateway 'protocol'.
	 */
	public DatapointInfoTable(final IGateway protocol) {
		// The gateway is passed to every status listener callback as the source of the event.
		networkInterface = protocol;
	}

	/*
	 * Notifies the registered listeners line condition
	 * 
	 * (Implementa lo schema Observer)
	 */
	
	protected final void notifyProbed(final INetworkAddress address) {
		// Iterates over a copy so listeners may register or unregister during a callback. A
		// failing listener is logged and does not stop the others; the same holds for
		// notifyOffline and notifyOnline.
		for (IGateway.DatapointStatusListener l : datapointStatusListeners.toArray(new IGateway.DatapointStatusListener[0])) {
			try {
				l.probed(networkInterface, address);
			} catch (Exception e) {
				Logger.getInstance().log(1,"Circuit status listener threw exception", e); //$NON-NLS-1$				
			}
		}
	}

	protected final void notifyOffline(final INetworkAddress address) {
		for (IGateway.DatapointStatusListener l : datapointStatusListeners.toArray(new IGateway.DatapointStatusListener[0])) {
			try {
				l.offline(networkInterface, address);
			} catch (Exception e) {
				Logger.getInstance().log(1,"Circuit status listener threw exception", e); //$NON-NLS-1$				
			}
		}
	}

	protected final void notifyOnline(final INetworkAddress address) {
		for (IGateway.DatapointStatusListener l : datapointStatusListeners.toArray(new IGateway.DatapointStatusListener[0])) {
			try {
				l.online(networkInterface, address);
			} catch (Exception e) {
				Logger.getInstance().log(1,"Circuit status listener threw exception", e); //$NON-NLS-1$				
			}
		}

	}

	// **************************************************************************
	// Public Instance Method - DatapointInfoProvider Interface.
	// **************************************************************************

	/**
	 * Returns the status associated to the address.
	 * @see ConnectivityStatus
	 */
	@Override
	public TimestampedConnectivityStatus getDatapointStatus(final INetworkAddress addr) {
		TimestampedConnectivityStatus status = statusPerDatapoint.get(addr);
		// A missing entry yields the shared UNKNOWN constant instead of null, so callers need no
		// null check. This includes addresses dropped by reset().
		if (status == null) {
			status = TimestampedConnectivityStatus.UNKNOWN;
		}
		return status;
	}

	// **************************************************************************
	// Public Instance Method - ProtocolMessageListener Interface.
	// **************************************************************************

	@Override
	public void messageReceived(final IProtocolMessage command) {
		if (DEBUG_IGNORE_RESPONSES) {
			return;
		}
		
		// Only responses mark a data-point online. The time stored is the local receipt time, not
		// a time carried in the message.
		if (command.getKind() == IProtocolMessage.Kind.RESPONSE) {
			setOnline(command.getNetworkAddress(), System.currentTimeMillis());
		}
	}

	@Override
	public void messageSent(final IProtocolMessage command) {
		// Only requests mark a data-point probed.
		if ( !DEBUG_IGNORE_RESPONSES && command.getKind() == IProtocolMessage.Kind.REQUEST) {
			setProbed(command.getNetworkAddress(), System.currentTimeMillis());
		}
	}

	// **************************************************************************
	// Public Instance Method - ConnectionStatusListener Interface.
	// **************************************************************************
	@Override
	public void gatewaySearching(IGateway protocol) {
	}
	
	@Override
	public void gatewayFound(IGateway protocol) {
	}
	
	@Override
	public void gatewayConnectionClosed(IGateway protocol) {
		// A closed or lost connection and an absent transport port all forget every status.
		// Afterwards each address reads UNKNOWN until traffic resumes.
		reset();
	}

	@Override
	public void transportPortAbsent(IGateway protocol) {
		reset();
	}

	@Override
	public void gatewayConnectionLost(IGateway protocol) {
		reset();
	}

	
	public final void addCircuitStatusListener(final IGateway.DatapointStatusListener listener) {
		// Duplicates are ignored, so a listener is notified once per event.
		if (!datapointStatusListeners.contains(listener)) {
			datapointStatusListeners.add(listener);
		}
	}

	public final void removeDatapointStatusListener(final IGateway.DatapointStatusListener listener) {
		datapointStatusListeners.remove(listener);
	}

	// **************************************************************************
	// Public Instance Method.
	// **************************************************************************
	// Clears the table by cancelling all data about known line status.
	public final void reset() {
		// Status listeners are not notified of the cleared entries.
		statusPerDatapoint.clear();
	}

	/**
	 * Records that a request was sent to a data-point that is not yet known to be online.
	 * 
	 * @param address the network address of the data-point the request was sent to
	 * @param timestamp the time the request was sent.
	 */
	public void setProbed(final INetworkAddress address, final long timestamp) {
		TimestampedConnectivityStatus info = statusPerDatapoint.get(address);
		// An ONLINE data-point stays ONLINE when probed again. Only an unknown, probed or offline
		// one becomes PROBED.
		if (info == null || !info.getStatus().isOnline()) {
			// Listeners run before the table changes, so getDatapointStatus() still returns the
			// previous status during probed().
			notifyProbed(address);
			
			// Read again after the listeners ran, since a listener may have changed the entry. May
			// be null.
			TimestampedConnectivityStatus existing = statusPerDatapoint.get(address);
			
			statusPerDatapoint.put(address, new TimestampedConnectivityStatus(
							ConnectivityStatus.PROBED, timestamp, existing));
		}
		// The diagnostic is written even when the status did not change.
		Diagnostic.diagnostic(DIAG_ID, "Circuit probed: " + address.toString()); //$NON-NLS-1$
	}


	public void setOnline(final INetworkAddress address, final long timestamp) {
		TimestampedConnectivityStatus info = statusPerDatapoint.get(address);
		// Only a transition to ONLINE stores and notifies, so repeated responses keep the first
		// ONLINE timestamp.
		if (info == null || !info.isOnline()) {
			// Stored before listeners run, so they already see ONLINE. Unlike setProbed, the
			// previous status is not passed on.
			statusPerDatapoint.put(address, new TimestampedConnectivityStatus(ConnectivityStatus.ONLINE, timestamp));
			notifyOnline(address);
		}
		Diagnostic.diagnostic(DIAG_ID, "Circuit online: " + address.toString()); //$NON-NLS-1$
	}


	public void setOffline(final INetworkAddress address, final long timestamp) {
		TimestampedConnectivityStatus info = statusPerDatapoint.get(address);
		// Likewise, only a transition to OFFLINE stores a new timestamp and notifies.
		if (info == null || !info.isOffline()) {
			statusPerDatapoint.put(address, new TimestampedConnectivityStatus(ConnectivityStatus.OFFLINE, timestamp));
			notifyOffline(address);
		}
		Diagnostic.diagnostic(DIAG_ID, "Circuit offline: " + address.toString()); //$NON-NLS-1$
	}
	
	// **********************************************************
	// Attribute.
	// **********************************************************

	// Reference object on the gateway interface corresponding to this circuit table.
	private final IGateway networkInterface;
	
}
