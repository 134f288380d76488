/*
 * Implements the line protocol shared by ilight gateway drivers, leaving addressing, area count,
 * message building and reply parsing to subclasses. Outgoing messages are written as raw bytes to
 * the transport's output stream. Incoming bytes arrive one at a time at a listener, which buffers
 * them, splits on carriage returns and passes each complete line to parseIlightMessage before
 * notifying the gateway. Gateway availability is probed by querying the active scene of areas
 * taken in turn from a cyclic probe order, which polling hints can reorder and which connection
 * events reset.
 */
package lumina.bundles.drivers.ilight;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.kernel.Logger;
import lumina.network.Diagnostic;
import lumina.network.IProtocolMessageJob;
import lumina.network.InstrumentedNetworkDriver;
import lumina.network.SimpleMessageJob;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.transport.api.ITransportDriver;

public abstract class IlightProtocol extends InstrumentedNetworkDriver {
	/**
	 * Diagnostic channel id under which each generated availability request is reported.
	 */
	private static final String DIAG_ID = "lumina.bundles.drivers.ilightProtocol";

	/**
	 * Removes null characters from the input string.
	 * @param s input string
	 * @return the same string without null characters
	 */
	private static String cleanCommand(String s)
	{
		StringBuffer result = new StringBuffer();
		// A character is dropped only when its code is zero, since only then is its hexadecimal
		// form "0"; all other characters are kept in their original order.
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			short b = (short)c;
			String valor = Integer.toHexString(b);

			if (!valor.equalsIgnoreCase("0")) // do not append null characters
				result.append(c);
		}

		return result.toString();
	}

	/**
	 * Being synchronized on the driver, concurrent sends cannot interleave their bytes on the
	 * stream; an IOException is printed and reported as false instead of being thrown.
	 */
	@Override
	protected final synchronized boolean sendProtocolMessage(
			IProtocolMessage message, ITransportDriver driver) {

		// The payload is logged by decoding its bytes with the platform default charset.
		Logger.getInstance().log(4, "Mensagem:"+ new String(message.asByteArray()) + "\n");
		try {
			driver.getOutputStream().write(message.asByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public abstract IProtocolMessage getChannelLevelInArea(
			INetworkAddress address, IGateway gateway);

	public abstract IProtocolMessage getActiveSceneInArea(
			INetworkAddress address, IGateway gateway);
	
	/**
	 * Keeps the cyclic order in which areas are probed; it stores zero-based area numbers and
	 * hands out one-based ones, with currentProbingArea as the index of the next list entry to
	 * use.
	 */
	protected final class AreaProbeAddressesManager {
		// contains the valid, simple area numbers [0, getMaxAreaNumber()-1]
		private final List<Integer> areaNumbers = new LinkedList<Integer>();
		private int currentProbingArea;

		protected Integer[] getAllAreaNumbers() {
			return areaNumbers.toArray(new Integer[0]);
		}

		public AreaProbeAddressesManager() {
			reset();
		}

		public void reset() {
			currentProbingArea = 0;
			areaNumbers.clear();
			// probing is done in the order 1,2,3,4,...,n
			for (int i = 0; i < getMaxAreaNumber(); i++) {
				areaNumbers.add(i);
			}
		}

		/**
		 * Places an area at the front of the list, so that it gets probed
		 * before the other areas. Probing then restarts from the front.
		 * @param area The number of the area to be probed first
		 */
		public void bringForward(final int area) {
			// Area numbers outside 1..getMaxAreaNumber() are ignored, leaving both the order and
			// the probing position untouched.
			if (area > 0 && area <= getMaxAreaNumber()) {
				// nothing to do if area is the first area
				boolean areaAlreadyFirst = areaNumbers.get(0) == (area - 1);
				if (!areaAlreadyFirst) {
					// Example with four areas and list [0,1,2,3]: bringForward(3) removes the
					// value 2 and reinserts it at the head, giving [2,0,1,3], so probing yields
					// areas 3,1,2,4.
					Integer i = areaNumbers.remove(areaNumbers.indexOf(area - 1));
					areaNumbers.add(0, i);
				}
				// the probing will restart from the first area
				currentProbingArea = 0;
			}
		}
		
		/**
		 * A null array or null entries are skipped.
		 */
		public void bringForward(Area[] areas) {
			if(areas != null) {
				// Walking backwards makes the first array element the last one moved to the front,
				// so areas end up probed in array order: for [area 2, area 5] the list starts
				// [1,4,...].
				for(int i = areas.length - 1; i >= 0; i-- ) {
					Area a = areas[i];
					if(a != null) {
						bringForward(a.getAreaNumber());
					}
				}
			}
		}

		public int nextArea() {
			// Needs at least one area; with getMaxAreaNumber() of zero the list is empty and get
			// would throw.
			assert areaNumbers.size() > 0;
			// area numbers begin with 1 instead of 0
			int next = 1 + areaNumbers.get(currentProbingArea);
			// cycles through the array in increasing positions
			currentProbingArea = (currentProbingArea + 1) % areaNumbers.size();
			return next;
		}

		public INetworkAddress getNextAreaAddress() {
			return getNetworkAddress(nextArea());
		}
	}
	
	/**
	 * Number of availability requests built per probe round; with fewer areas than this the cycle
	 * wraps and some areas are queried twice.
	 */
	private static final int MAX_NETWORK_CHECK_REQUESTS = 7;

	private final class MessageEventListener implements
			ITransportDriver.MessageEventListener {
		private static final String MESSAGE_DELIMITER = "\r";
		/**
		 * Bytes received so far that are not yet terminated by MESSAGE_DELIMITER.
		 */
		private volatile String messageSoFar;

		/**
		 * Logs unparsable lines at level 3; otherwise each parsed message is forwarded to the
		 * gateway listeners in order.
		 */
		private void processNetworkMessageReceived(String message) {
			IProtocolMessage[] messages = parseIlightMessage(
					IlightProtocol.this, message);
			if (messages == null || messages.length == 0) {
				Logger.getInstance().log(
						3,
						"Unrecognized command received from the network: '"
								+ message + "'");
			} else {
				for (IProtocolMessage m : messages) {
					IlightProtocol.this.notifyProtocolMessageReceived(m);
				}
			}
		}

		@Override
		public synchronized void receive(int data) {

			// Each received int is truncated to a single byte and decoded with the default charset
			// before null characters are stripped.
			byte[] x = { (byte) (data) };
			messageSoFar += cleanCommand(new String(x));

			// One received byte can complete at most one line, but the loop drains every delimiter
			// present; for a buffer "AB\rC" it processes "AB" and keeps "C".
			while (messageSoFar.contains(MESSAGE_DELIMITER)) {
				// Extract the message
				int terminatorPos = messageSoFar.indexOf(MESSAGE_DELIMITER);
				String m = messageSoFar.substring(0, terminatorPos);
				messageSoFar = messageSoFar.substring(terminatorPos + 1);

				// Process message
				processNetworkMessageReceived(m);
			}
		}

		@Override
		public synchronized void error() {
			messageSoFar = "";
			notifyGatewayConnectionLost();
		}

		@Override
		public synchronized void reset() {
			messageSoFar = "";
		}
	}

	private final MessageEventListener messageEventListener = new MessageEventListener();

	private final AreaProbeAddressesManager probeAddressManager = new AreaProbeAddressesManager();

	/**
	 * Reacts only to cable connection, which restarts probing from area 1, and to port opening,
	 * which clears the partial receive buffer.
	 */
	private final ITransportDriver.ConnectionStatusListener connectionStatusListener = new ITransportDriver.ConnectionStatusListener() {

		@Override
		public void cableConnected() {
			probeAddressManager.reset();
		}

		@Override
		public void cableDisconnected() {
		}

		@Override
		public void portVanished() {
		}

		@Override
		public void portOpen() {
			messageEventListener.reset();
		}

		@Override
		public void portClosed() {
		}

	};

	/**
	 * Sends every non-null request and returns true whenever a request array was built; each call
	 * advances the probe position by MAX_NETWORK_CHECK_REQUESTS areas.
	 */
	@Override
	protected boolean probeGatewayAvailability() {
		Logger.getInstance().log(4, "sendLogicalAvailabilityRequests");
		IProtocolMessage[] netCheckRequest = getGatewayAvailabilityRequests();
		if (netCheckRequest != null) {
			for (IProtocolMessage m : netCheckRequest) {
				if (m != null)
					send(m);
			}
			return true;
		} else {
			return false;

		}
	}

	@Override
	protected final void setPreferredPollingHintInternal(Area[] areas) {
		// Polling hints move the given areas to the head of the probe order.
		probeAddressManager.bringForward(areas);
	}

	@Override
	protected abstract INetworkAddress getNetworkAddress(int areaNumber);

	@Override
	protected abstract int getMaxAreaNumber();

	protected abstract IProtocolMessage[] parseIlightMessage(
			IGateway gateway, String message);

	public IlightProtocol(String name) {
		super(name);
	}

	/**
	 * Resets the probe order after the superclass prepares the driver, so each startup probes from
	 * the beginning.
	 */
	@Override
	public final synchronized void beforeStartup(final ITransportDriver driver) {
		super.beforeStartup(driver);
		probeAddressManager.reset();
	}

	/**
	 * Builds one channel-level query for every address of every device's driver in the area; the
	 * job label is "AREA SCAN" followed directly by the area name.
	 */
	@Override
	public final IProtocolMessageJob requestAreaScan(final Area area) {
		Device[] devices = area.getDevices();

		List<IProtocolMessage> scanCommands = new ArrayList<IProtocolMessage>();

		for (int i = 0; i < devices.length; i++) {
			Device d = devices[i];
			INetworkAddress[] channels = d.getDriver().getAddresses();
			for (INetworkAddress addr : channels) {
				IProtocolMessage scan = getChannelLevelInArea(addr, this);
				scanCommands.add(scan);
			}
		}

		return new SimpleMessageJob("AREA SCAN"
				+ area.getName(), scanCommands
				.toArray(new IProtocolMessage[0]), 0);
	}

	@Override
	public synchronized void setTransportDriverInternal(ITransportDriver driver) {
		// Registers the receive and connection listeners after the superclass attaches the driver.
		super.setTransportDriverInternal(driver);
		driver.addMessageListener(messageEventListener);
		driver.addConnectionStatusListener(connectionStatusListener);
	}

	@Override
	public synchronized void removeTransportDriverInternal(
			ITransportDriver driver) {
		// Listeners are detached in the reverse order of registration, before the superclass
		// handles the removal.
		driver.removeConnectionStatusListener(connectionStatusListener);
		driver.removeMessageListener(messageEventListener);
		super.removeTransportDriverInternal(driver);
	}
	
	/**
	 * Returns exactly MAX_NETWORK_CHECK_REQUESTS active-scene queries, each aimed at the next area
	 * from the shared probe manager, so successive calls continue around the cycle.
	 */
	protected final IProtocolMessage[] getGatewayAvailabilityRequests() {
		IProtocolMessage[] requestLevelForAreas;
		requestLevelForAreas = new IProtocolMessage[MAX_NETWORK_CHECK_REQUESTS];
		for(int i = 0; i < MAX_NETWORK_CHECK_REQUESTS; i++) {
			INetworkAddress areaAddress = probeAddressManager.getNextAreaAddress();
			IProtocolMessage m = getActiveSceneInArea(areaAddress, this);
			requestLevelForAreas[i]=m;
			Diagnostic.diagnostic(DIAG_ID, "Sending network check request:" + m);
		}
		return requestLevelForAreas;
	}
}
