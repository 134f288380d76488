package lumina.network.gateways.api;

/**
 * Interface that the objects which provide a representation for protocol level network messages,
 * must implement in Lumina's platform. These objects define the required API to handle a network
 * message for generic management and transmission of messages to and from the field network.
 */
public interface IProtocolMessage {
	
	/**
	 * Listener interface for changes in the state of a message.
	 */
	public static interface MessageListener {
		
		/** When a job has successfully finished. */
		public void executed(IProtocolMessage message);
		
		/** When a job has been canceled. */
		public void canceled(IProtocolMessage message);
	}
	
	/**
	 * Types of message.
	 */
	public static enum Kind {
		/**
		 * Kinds are meant to be compared with == (see getKind). That is sound because each enum
		 * constant is a single instance. Reordering the constants changes their ordinals but not
		 * that comparison.
		 */
		COMMAND,	// Commands like switching on or off a light.
		REQUEST,	// Queries like asking for a status.
		RESPONSE;	// Responses to previous requests.
	}

	/**
	 * Get the interface which originated or must receive the message, depending if this message was sent by a device
	 * through a gateway or if it is an application requested command which should be sent to the network through a
	 * gateway.
	 */
	public IGateway getInterface();

	/**
	 * A kind is a type of message. This function is made for comparisons like this:
	 * <pre>
	 * <code> IProtocolMessage msg = ...
	 *		IProtocolMessage msg2 = ...
	 *		if(msg.getKind() == msg2.getKind())
	 *			// the two messages are compatible</code>
	 * </pre>
	 */
	public Kind getKind();
	
	/**
	 * Gets the address on the network of the device referred by this message.
	 * @return the address on the network of the device referred by this message.
	 */
	public INetworkAddress getNetworkAddress();
	
	/**
	 * Returns the message as a byte array, so that it can be easily send through a line.
	 */
	public byte[] asByteArray();

	/**
	 * Sets a listener which will be called whenever the state of the message changes.
	 */
	public void setListener(MessageListener listener);

	/**
	 * Must return true whenever a message is waiting to be send or is in an error state, but not
	 * when it has already been successfully sent.
	 */
	public boolean isWaiting();

	/** Marks the message as successfully executed/sent. */
	public void setExecuted();

	/** Marks the message as failed or canceled. */
	public void setError();
	
	/**
	 * Indicates if two protocol messages are equivalent. In those cases, if a message matching the passed one
	 * is already in the queue then no new message should be added to the queue.
	 * @param msg another Protocol Message against which we want to compare this message for equivalence.
	 * @return true if both messages are considered equivalent, false otherwise.
	 */
	public boolean equivalent(IProtocolMessage msg);

}
