/*
 * Base for protocol messages bound to one gateway: it tracks a status that starts as WAITING and
 * moves to EXECUTED, CANCELED or ERROR, reporting each change to at most one listener. Subclasses
 * supply the address, kind and bytes that equivalent(), hashCode() and toString() are built from.
 */
package lumina.network;

import java.util.Arrays;

import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

public abstract class AbstractProtocolMessage implements IProtocolMessage {

		private enum MessageStatus {
			WAITING,
			EXECUTED,
			CANCELED,
			// error executing.
			ERROR
		}

		// state flag --> inizializzata waiting
		private MessageStatus commandStatus = MessageStatus.WAITING;

		/**
		 * A single slot: setListener replaces any earlier listener, and removeListener empties it.
		 */
		private MessageListener commandListener;

		// il gateway
		private final IGateway commandInterface;

		public AbstractProtocolMessage(final IGateway networkInterface) {
			commandInterface = networkInterface;
		}
		
		@Override
		public void setListener(final MessageListener listener) {

			if (listener != null) {
				commandListener = listener;
			} else {
				throw new IllegalArgumentException("The listener must be assigned");
			}
		}

		/**
		 * Returns true only if a listener was present to remove.
		 */
		public boolean removeListener() {
			boolean result = false;
			if (commandListener != null) {
				commandListener = null;
				result = true;
			}
			return result;
		}

		protected void notifyExecuted() {
			if (commandListener != null) {
				commandListener.executed(this);
			}
		}

		protected void notifyCanceled() {
			if (commandListener != null) {
				commandListener.canceled(this);
			}
		}

		@Override
		public final IGateway getInterface() {
			return commandInterface;
		}

		public boolean isExecuted() {
			return commandStatus == MessageStatus.EXECUTED ? true : false;
		}

		@Override
		public void setExecuted() {
			// The status is set before notifying, so a listener that checks isExecuted() already
			// sees true.
			commandStatus = MessageStatus.EXECUTED;
			notifyExecuted();
		}

		// **********************************************************
        // Public Instance Methods: it may be called by outer context.
        // **********************************************************
		@Override
		public void setError() {
			// An error is reported through the canceled callback, the same one setCanceled uses.
			commandStatus = MessageStatus.ERROR;
			notifyCanceled();
		}

		public void setCanceled() {
			commandStatus = MessageStatus.CANCELED;
			notifyCanceled();
		}

		@Override
		public boolean isWaiting() {
			return commandStatus == MessageStatus.WAITING ? true : false;
		}

		/**
		 *    The equivalent method reflect the fact that two
		 *    commands are different not on the basis of address or type or data, but for the combination of all that.
		 */
		@Override
		public boolean equivalent(final IProtocolMessage other) {

			// Content comparison: same address by equals, same kind and byte-for-byte equal
			// payloads, unlike equals, which is identity only.
			boolean result = false;

			if (this == other) {
				result = true;
			} else if (other == null) {
				result = false;
			} else if (getNetworkAddress().equals(other.getNetworkAddress())
					&& getKind() == other.getKind()
					&& Arrays.equals(this.asByteArray(), other.asByteArray())) {
				result = true;
			} else {
				result = false;
			}

			return result;
		}

		@Override
		public int hashCode() {
			// Hashing on the address alone keeps equal objects, which here are the same instance,
			// on equal hashes.
			return getNetworkAddress().hashCode();
		}

		@Override
		public boolean equals(Object other) {
			// Two separate messages with identical content are not equal; use equivalent() to
			// compare content.
			boolean result = false;
			if (this == other) {
				result = true;
			}
			return result;

		}

		// Implemented by subclasses
		@Override
		public abstract INetworkAddress getNetworkAddress();
		
		@Override
		public abstract byte[] asByteArray();
		
		@Override
		public abstract Kind getKind();
	   
		@Override
		public String toString() {
			// Decodes the payload with the platform default charset; e.g. bytes "ON" for an
			// address printing as 5 give "ON |addr:5".
			StringBuilder cmdBuff = new StringBuilder(new String(asByteArray()));
			cmdBuff.append(" |addr:");
			cmdBuff.append(getNetworkAddress().toString());
			return cmdBuff.toString();
		}
}
