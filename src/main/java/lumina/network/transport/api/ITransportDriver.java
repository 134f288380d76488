package lumina.network.transport.api;

import java.io.OutputStream;

import lumina.kernel.osgi.LuminaExtension;

/**
 * A transport (e.g. a serial port) that carries the bytes of a gateway to and from the field
 * network.
 */
public interface ITransportDriver extends LuminaExtension {

	/**
	 * Receives what the transport reads from the line.
	 */
	public static interface MessageEventListener {

		/** One received byte per call. */
		void receive(int data);

		/** A line error (overrun, parity, framing...). */
		void error();

		/** Drops any partly received message. */
		default void reset() {
		}
	}

	/**
	 * Receives the state changes of the port and of its cable.
	 */
	public static interface ConnectionStatusListener {
		void cableConnected();

		void cableDisconnected();

		void portVanished();

		/** Fired once the port has opened. */
		void portOpen();

		void portClosed();
	}

	void open();

	boolean close();

	boolean isOpen();

	boolean isPortPresent();

	/** The problem met by the transport, or null. */
	String getErrorMessage();

	/** How the reported problem may be solved, or null. */
	String getErrorResolution();

	void addMessageListener(MessageEventListener listener);

	void removeMessageListener(MessageEventListener listener);

	void addConnectionStatusListener(ConnectionStatusListener listener);

	void removeConnectionStatusListener(ConnectionStatusListener listener);

	/** The stream the gateway writes its messages to. */
	OutputStream getOutputStream();
}
