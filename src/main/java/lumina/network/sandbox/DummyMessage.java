/*
 * Wraps a fixed text, integer address and message kind as a protocol message for a given gateway;
 * the payload is the text's bytes, and each address request builds a new anonymous address that
 * reports itself valid and defined.
 */
package lumina.network.sandbox;

import lumina.network.AbstractNetworkAddress;
import lumina.network.AbstractProtocolMessage;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

public class DummyMessage extends AbstractProtocolMessage {

	private final String messageText;
	private final int messageAddress;
	private final IProtocolMessage.Kind messageKind;
	
	public DummyMessage(final IGateway networkInterface, 
			final String text,
			final int address,
			final IProtocolMessage.Kind kind) {
		super(networkInterface);
		this.messageText = text;
		this.messageAddress = address;
		this.messageKind = kind;
	}


	public byte[] asByteArray() {
		// Uses the platform default charset.
		return this.messageText.getBytes();
	}


	public AbstractNetworkAddress getNetworkAddress() {
		return new AbstractNetworkAddress() {

			public int getNumber() {
				return DummyMessage.this.messageAddress;
			}

			public boolean isValid() {
				return true;
			}

			public boolean isUndefined() {
				return false;
			}

			public byte[] getBytes() {
				// Decimal digits, not binary: address 12 gives the bytes of the text "12".
				return Integer.toString(DummyMessage.this.messageAddress).getBytes();
			}
			
		};
	}

	public IProtocolMessage.Kind getKind() {
		return this.messageKind;
	}

}
