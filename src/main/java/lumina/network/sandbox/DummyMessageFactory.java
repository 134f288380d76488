package lumina.network.sandbox;

import java.util.HashMap;
import java.util.Map;

import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

public class DummyMessageFactory {

	private static String DEFAULT_BODY_TEXT = "MESSAGE_BODY";
	/**
	 * Shared by every factory instance, so numbers rise across all gateways rather than per
	 * gateway.
	 */
	private static int sequence = 1;
	private static Map<IGateway, DummyMessageFactory> instances = new HashMap<IGateway, DummyMessageFactory>();
	
	
	/**
	 * Returns a dummy message factory.
	 * 
	 * @return
	 * 		The dummy message factory that was created.<br>
	 * 		Cannot be <code>null</code>.
	 */
	public static synchronized DummyMessageFactory getInstance(IGateway networkInterface) {
		// Keeps one factory per gateway, keyed by the gateway's equals and hashCode. HashMap also
		// accepts a null gateway as a key.
		if (!instances.containsKey(networkInterface)) {
			instances.put(networkInterface, new DummyMessageFactory(networkInterface));
		}
		return instances.get(networkInterface);
	}
	
	
	private IGateway dummyNetworkInterface;

	
	/**
	 * Constructs a dummy message factory.
	 */
	private DummyMessageFactory(IGateway networkInterface) {
		this.dummyNetworkInterface = networkInterface;
	}

	
	/**
	 * Creates a dummy message with new session.
	 * 
	 * @return
	 * 		The dummy message that was created.<br>
	 * 		Cannot be <code>null</code>.
	 */
	public DummyMessage create() {
		// With sequence 3 the body is "MESSAGE_BODY3" and the address is 3.
		DummyMessage instance = new DummyMessage(
				this.dummyNetworkInterface,
				DEFAULT_BODY_TEXT + sequence, 
				sequence,
				IProtocolMessage.Kind.COMMAND);
		// Incremented only after the message is built, so its body and address carry the same
		// number.
		sequence++;
		return instance;
	}

	
	
	/**
	 * Creates a dummy message with new session.
	 * 
	 * @param kind
	 * 		The kind of command of the message.<br>
	 * 		Cannot be <code>null</code>.
	 * 
	 * @return
	 * 		The dummy message that was created.<br>
	 * 		Cannot be <code>null</code>.
	 */
	public DummyMessage create(IProtocolMessage.Kind kind) {
		DummyMessage  instance = new DummyMessage(
				this.dummyNetworkInterface,
				DEFAULT_BODY_TEXT + sequence, 
				sequence,
				kind);
		sequence++;
		return instance;
	}


	/**
	 * Creates a dummy message with new session.
	 * 
	 * @param body
	 * 		Message body (message content).
	 * 		Cannot be <code>null</code>.
	 * 
	 * @return
	 * 		The dummy message that was created.<br>
	 * 		Cannot be <code>null</code>.
	 */
	public DummyMessage create(String body) {
		// The prefix is the simple class name of the COMMAND constant, not the default body text.
		DummyMessage instance = new DummyMessage(
				this.dummyNetworkInterface,
				IProtocolMessage.Kind.COMMAND.getClass().getSimpleName() +
						body + sequence, 
				sequence,
				IProtocolMessage.Kind.COMMAND);
		sequence++;
		return instance;
}	
	
}
