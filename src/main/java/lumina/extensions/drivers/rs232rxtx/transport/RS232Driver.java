/*
 * Drives a serial port through RXTX. The port name and four settings (baud rate, data bits, stop
 * bits, parity) are held until open(), which opens and configures the port, subscribes to port
 * events and tells status listeners. Bytes arrive on the RXTX event thread in serialEvent and go
 * one at a time to each message listener, while line errors, DSR changes and a vanished port go to
 * the matching listeners. Writes pass through a fixed wrapper stream that looks up the port's
 * stream on each call. The port field is guarded by the instance lock.
 */
package lumina.extensions.drivers.rs232rxtx.transport;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lumina.api.properties.IPropertySet;
import lumina.api.properties.PropertySet;
import lumina.extensions.base.properties.ChoiceProperty;
import lumina.extensions.base.properties.NumberProperty;
import lumina.kernel.Logger;
import lumina.network.transport.api.ITransportDriver;

/**
 * Serial port transport on the RXTX (gnu.io) library.
 */
public class RS232Driver implements ITransportDriver, SerialPortEventListener {

	/**
	 * Serves both as the extension id and as the owner name RXTX records when the port is opened.
	 */
	private static final String EXTENSION_ID = "RS232 (RXTX)";

	/**
	 * Names of the parity codes 0 to 4 (SerialPort.PARITY_NONE ... PARITY_SPACE).
	 */
	private static final String[] PARITY_NAMES = { "NONE", "ODD", "EVEN", "MARK", "SPACE" };

	/**
	 * How long, in milliseconds, RXTX waits for the port to become free before open fails.
	 */
	private static final int OPEN_TIMEOUT_MS = 2000;

	/**
	 * An integer serial setting (baud rate, data bits, stop bits as the SerialPort codes).
	 */
	private static final class Setting extends NumberProperty {
		private final String name;
		/**
		 * open() reads this directly, so a change takes effect only at the next open.
		 */
		private int value;

		Setting(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return name;
		}

		public Object getValue() {
			return value;
		}

		/**
		 * Accepts any Number and keeps its int part, so 9600L and 9600.0 both store 9600.
		 */
		public void helperSetValue(Object v) {
			value = ((Number) v).intValue();
		}
	}

	private final Setting baudRate = new Setting("Baud Rate", 9600);
	private final Setting dataBits = new Setting("Data Bits", SerialPort.DATABITS_8);
	private final Setting stopBits = new Setting("Stop Bits", SerialPort.STOPBITS_1);
	/**
	 * A SerialPort parity code, which is also the index into PARITY_NAMES.
	 */
	private int parity = SerialPort.PARITY_NONE;

	/**
	 * Takes a name ("NONE") or a code (0 or "0"); the value is the name.
	 */
	private final ChoiceProperty parityProperty = new ChoiceProperty() {
		public String getName() {
			return "Parity";
		}

		public String getDescription() {
			return "Parity";
		}

		public String[] getChoices() {
			return PARITY_NAMES;
		}

		public Object getValue() {
			return PARITY_NAMES[parity];
		}

		public void helperSetValue(Object v) {
			int i = Arrays.asList(PARITY_NAMES).indexOf(v.toString());
			// A name is tried first, so "EVEN" is found at index 2. Otherwise the text is read as
			// a code, so 2 or "2" also give EVEN, and other text throws NumberFormatException.
			parity = i >= 0 ? i : Integer.parseInt(v.toString());
		}
	};

	private final IPropertySet settings = new PropertySet();

	/**
	 * Copy-on-write lists let listeners be added or removed while the RXTX thread is iterating
	 * them.
	 */
	private final List<MessageEventListener> messageListeners = new CopyOnWriteArrayList<MessageEventListener>();
	private final List<ConnectionStatusListener> statusListeners = new CopyOnWriteArrayList<ConnectionStatusListener>();

	private String portName;
	private SerialPort port;
	private InputStream in;
	/**
	 * Volatile because open() and serialEvent write these fields on threads other than the
	 * readers'.
	 */
	private volatile String errorMessage;
	private volatile String errorResolution;

	/**
	 * Writes to the port open at the time of the call (gateways take the stream before opening).
	 */
	private final OutputStream out = new OutputStream() {
		public void write(int b) throws IOException {
			openPortStream().write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			openPortStream().write(b, off, len);
		}

		public void flush() throws IOException {
			openPortStream().flush();
		}
	};

	public RS232Driver() {
		settings.addProperty(baudRate);
		settings.addProperty(dataBits);
		settings.addProperty(stopBits);
		settings.addProperty(parityProperty);
	}

	public String getPortName() {
		return portName;
	}

	public void setPort(String name) {
		portName = name;
	}

	public IPropertySet getPropertySet() {
		return settings;
	}

	public String getExtensionId() {
		return EXTENSION_ID;
	}

	/**
	 * Finds the port. RXTX registers the names listed in gnu.io.rxtx.SerialPorts (checked again on
	 * each look-up) instead of scanning, so names it does not scan for, such as /dev/pts/N, are found.
	 */
	private CommPortIdentifier findPort() throws Exception {
		// Overwrites the system property on each look-up, so only the latest port name is
		// registered.
		System.setProperty("gnu.io.rxtx.SerialPorts", portName);
		return CommPortIdentifier.getPortIdentifier(portName);
	}

	public synchronized void open() {
		try {
			// The cast holds only for serial ports; a parallel-port name fails with
			// ClassCastException, which is caught below.
			port = (SerialPort) findPort().open(EXTENSION_ID, OPEN_TIMEOUT_MS);
			port.setSerialPortParams(baudRate.value, dataBits.value, stopBits.value, parity);
			in = port.getInputStream();
			// Events are enabled only after the input stream is set, because serialEvent reads
			// from it.
			port.addEventListener(this);
			port.notifyOnDataAvailable(true);
			port.notifyOnDSR(true);
			port.notifyOnOverrunError(true);
			port.notifyOnParityError(true);
			port.notifyOnFramingError(true);
			port.notifyOnBreakInterrupt(true);
		} catch (Exception e) {
			Logger.getInstance().log(1, "Cannot open serial port " + portName, e);
			// Releases a port that opened before a later step failed, for example on rejected
			// settings; portClosed fires only in that case.
			close();
			errorMessage = "Cannot open serial port " + portName + ": " + e;
			errorResolution = "Check that the port exists, is not used by another program and accepts the settings.";
			return;
		}
		// A successful open clears the earlier failure before listeners hear that the port is
		// open.
		errorMessage = null;
		errorResolution = null;
		for (ConnectionStatusListener l : statusListeners)
			l.portOpen();
	}

	/**
	 * Does nothing when no port is open and always returns true; listeners hear portClosed only
	 * when a port was actually closed.
	 */
	public synchronized boolean close() {
		if (port != null) {
			port.removeEventListener();
			port.close();
			port = null;
			for (ConnectionStatusListener l : statusListeners)
				l.portClosed();
		}
		return true;
	}

	public synchronized boolean isOpen() {
		return port != null;
	}

	public synchronized boolean isPortPresent() {
		try {
			// An unknown name makes the look-up throw NoSuchPortException, which gives false.
			return port != null || findPort() != null;
		} catch (Exception e) {
			return false;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorResolution() {
		return errorResolution;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	/**
	 * Throws instead of returning null, so a write before open or after close fails with the port
	 * name in its message.
	 */
	private synchronized OutputStream openPortStream() throws IOException {
		if (port == null)
			throw new IOException("Serial port " + portName + " is not open");
		return port.getOutputStream();
	}

	/**
	 * Runs on the RXTX event thread.
	 */
	public void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			try {
				// Drains all bytes already buffered, so one DATA_AVAILABLE event can deliver many
				// bytes; each byte reaches every listener before the next byte is read.
				while (in.available() > 0) {
					int b = in.read();
					for (MessageEventListener l : messageListeners)
						l.receive(b);
				}
			} catch (IOException e) {
				// A failed read ends the drain and is reported to each listener as an error.
				for (MessageEventListener l : messageListeners)
					l.error();
			}
			break;
		case SerialPortEvent.DSR:
			for (ConnectionStatusListener l : statusListeners) {
				// The new DSR level: true when the other end has asserted the line.
				if (event.getNewValue())
					l.cableConnected();
				else
					l.cableDisconnected();
			}
			break;
		case SerialPortEvent.HARDWARE_ERROR:
			// Records the cause for getErrorMessage before listeners are told.
			errorMessage = "Serial port " + portName + " vanished";
			errorResolution = "Check that the serial device is plugged in.";
			for (ConnectionStatusListener l : statusListeners)
				l.portVanished();
			break;
		// Overrun, parity, framing and break events carry no data, so listeners learn only that a
		// line error happened.
		case SerialPortEvent.OE:
		case SerialPortEvent.PE:
		case SerialPortEvent.FE:
		case SerialPortEvent.BI:
			for (MessageEventListener l : messageListeners)
				l.error();
			break;
		}
	}

	public void addMessageListener(MessageEventListener l) {
		messageListeners.add(l);
	}

	public void removeMessageListener(MessageEventListener l) {
		messageListeners.remove(l);
	}

	public void addConnectionStatusListener(ConnectionStatusListener l) {
		statusListeners.add(l);
	}

	public void removeConnectionStatusListener(ConnectionStatusListener l) {
		statusListeners.remove(l);
	}
}
