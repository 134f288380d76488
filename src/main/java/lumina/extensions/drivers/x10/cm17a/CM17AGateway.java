package lumina.extensions.drivers.x10.cm17a;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lumina.api.properties.IPropertySet;
import lumina.base.model.Area;
import lumina.base.model.IDeviceDriverFactory;
import lumina.extensions.drivers.x10.X10DriverFactory;
import lumina.extensions.drivers.x10.X10Message;
import lumina.network.AbstractNetworkAddress;
import lumina.network.EmptyMessageJob;
import lumina.network.IProtocolMessageJob;
import lumina.network.InstrumentedNetworkDriver;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.transport.api.ITransportDriver;

/**
 * Gateway that writes each X10 command as one two-byte word to the transport, and keeps a
 * per-address intensity estimate from the commands it sent.
 */
public class CM17AGateway extends InstrumentedNetworkDriver {
	private static final boolean DEBUG_MODE = false;
	/**
	 * Keyed by the address's toString, so all undefined addresses share the key "A0". Values are
	 * percentages from 0 to 100.
	 */
	private HashMap<String, Integer> intensityLevel = new HashMap<String, Integer>();
	/**
	 * Extension identifier
	 */
	private static final String GATEWAY_NAME = "CM17A (X10)";

	public Object waitingForInitialStateLock = new Object();

	/**
	 * Output data stream to X10
	 */
	private DataOutputStream toX10;

	/*
	  Prints the given String to system.out if the DEBUG_MODE const
	  is true.
	 */
	private void printToDebugConsole(String s) {
		if (DEBUG_MODE) {
			System.out.println(s);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getExtensionId() {
		return GATEWAY_NAME;
	}

	/**
	 * Send a command object to the X10 device to the gateway.
	 *
	 * @param cm17aCommandByteRepresentation
	 * @return true if the command was successfully sent by the gateway
	 */
	private boolean sendMessage(CM17ACommandByteRepresentation cm17aCommandByteRepresentation)  {
		// DataOutputStream.writeShort sends the high byte first, and the debug lines below print
		// in that same order.
		short cmd = cm17aCommandByteRepresentation.getMessageBytes();
		try {
			toX10.writeShort(cmd);
			printToDebugConsole("Sent: " + byteToHexString((byte) (cmd >> 8)));
			printToDebugConsole("Sent: " + byteToHexString((byte) cmd));
			// Flushed per command so the bytes reach the device before this method reports
			// success.
			toX10.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// On failure intensity levels are left unchanged.
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beforeStartup(ITransportDriver transportDriver) {
		// The parent setup runs before the output stream is wrapped around the transport's stream.
		super.beforeStartup(transportDriver);

		// Set up the output stream
		toX10 = new DataOutputStream(transportDriver.getOutputStream());
	}


	public CM17AGateway() {
		super(GATEWAY_NAME);
	}

	@Override
	public AbstractNetworkAddress getNetworkAddress(int nextArea) {
		return null;
	}

	@Override
	protected int getMaxAreaNumber() {
		return 0;
	}

	@Override
	public String getGatewayConnectionName() {
		return GATEWAY_NAME;
	}

	@Override
	public IDeviceDriverFactory getDriverFactory() {
		return new X10DriverFactory();
	}

	@Override
	public IProtocolMessageJob requestAreaScan(Area area) {
		return EmptyMessageJob.getDefaultInstance();
	}

	/**
	 * Required to specify the properties the CM17 gateway need. It is
	 * required so the user doesn't have to set them manually.
	 * @param props
	 */
	@Override
	public void setDefaultTransportDriverSettings(final IPropertySet props) {
		// These names must match the transport driver's property names exactly.
		props.findPropertyByName("Baud Rate").setValue(4800);
		props.findPropertyByName("Data Bits").setValue(8);
		props.findPropertyByName("Stop Bits").setValue(1);
		props.findPropertyByName("Parity").setValue("NONE");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean sendProtocolMessage(IProtocolMessage message,
			ITransportDriver transportDriver) {

		CM17ACommandByteRepresentation br = new CM17ACommandByteRepresentation((X10Message) message);

		// Messages that are not waiting are never written and report false.
		if (message.isWaiting()) {

			if (sendMessage(br)) {
				// Levels change only after a successful write, so the estimate follows what was
				// actually sent.
				updateIntensityLevels((X10Message) message);
				return true;
			}  else return false;
		} 
		return false;
	}

	private void updateIntensityLevels(X10Message m) {
		String addr = m.getNetworkAddress().toString();
		// An address seen for the first time starts at 0.
		if (! intensityLevel.containsKey(addr)) {
			intensityLevel.put(addr, 0);
		}
		if (m.getProtocolMessageType().equals
					(X10Message.X10MessageType.DIM)) {
				// Each dim or bright step moves 5 points, clamped to 0..100, so 3 dims to 0 and 98
				// brightens to 100.
				intensityLevel.put(addr, Math.max(intensityLevel.get(addr) - 5, 0));
		}
		else if (m.getProtocolMessageType().equals
				(X10Message.X10MessageType.BRIGHT)) {
			intensityLevel.put(addr, Math.min(intensityLevel.get(addr) + 5, 100));
		}
		else if (m.getProtocolMessageType().equals
				(X10Message.X10MessageType.ON)) {
			intensityLevel.put(addr, 100);
		}
		else if (m.getProtocolMessageType().equals
				(X10Message.X10MessageType.OFF)) {
			intensityLevel.put(addr, 0);
		}
		else if (m.getProtocolMessageType().equals
				(X10Message.X10MessageType.ALL_UNITS_OFF) || 
				m.getProtocolMessageType().equals
				(X10Message.X10MessageType.ALL_LIGHTS_OFF)) {
			// All-off messages reset every tracked address, not just the one addressed.
			for (Map.Entry<String, Integer> entry : intensityLevel.entrySet()) {
				entry.setValue(0);
			}
		} else {
			for (Map.Entry<String, Integer> entry : intensityLevel.entrySet()) {
				entry.setValue(100);
			}
		} 
	}
	
	public int getIntensityLevel(AbstractNetworkAddress n) {
		// Only addresses that have had a successful send have an entry. Any other address is at 0,
		// where an address seen for the first time starts.
		return intensityLevel.getOrDefault(n.toString(), 0);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override	
	protected boolean probeGatewayAvailability() {
		// Let's assume is available at all times
		return true;
	}

	/**
	 * Returns an X10 hexadecimal representation of a byte.
	 *
	 * @param b
	 * @return an X10 hexadecimal representation of a byte.
	 */
	private String byteToHexString(byte b) {
		// The mask stops sign extension, so (byte) -1 gives "ff", not "ffffffff".
		String hex = Integer.toHexString(0xFF & b);
		// Single digits are zero-padded, so 10 gives "0x0a".
		return "0x" + (hex.length() == 1 ? "0" + hex : hex);
	}
}
