/*
 * Writes one diagnostic line for each gateway connection event and each sent or received protocol
 * message, all under this class's diagnostic id. It keeps no state, so it can be added as both a
 * connection-status and a protocol-message listener.
 */
package lumina.network;

import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Logs the connection events and the messages of the network interfaces through the diagnostic
 * id of this class.
 */
public class NetworkActivityLogger implements IGateway.ConnectionStatusListener,
		IGateway.ProtocolMessageListener {

	private static final String DIAG_ID = "lumina.network.NetworkActivityLogger";

	/**
	 * Connection events carry their gateway, so their lines start with its connection name;
	 * message lines print only the message.
	 */
	private static void log(IGateway gtw, String event) {
		Diagnostic.diagnostic(DIAG_ID, gtw.getGatewayConnectionName() + ": " + event);
	}

	public void transportPortAbsent(IGateway gtw) {
		log(gtw, "transport port absent");
	}

	public void gatewayConnectionClosed(IGateway gtw) {
		log(gtw, "connection closed");
	}

	public void gatewaySearching(IGateway gtw) {
		log(gtw, "searching gateway");
	}

	public void gatewayFound(IGateway gtw) {
		log(gtw, "gateway found");
	}

	public void gatewayConnectionLost(IGateway gtw) {
		log(gtw, "connection lost");
	}

	public void messageSent(IProtocolMessage message) {
		Diagnostic.diagnostic(DIAG_ID, "Sent: " + message);
	}

	public void messageReceived(IProtocolMessage message) {
		Diagnostic.diagnostic(DIAG_ID, "Received: " + message);
	}
}
