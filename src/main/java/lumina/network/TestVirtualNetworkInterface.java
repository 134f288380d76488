/*
 * Exercises VirtualNetworkInterface on its own and with a MessageScheduler feeding it. The tests
 * cover the open and close state, send followed by getNext returning a message equal to the one
 * sent in first-in-first-out order, and put delivering a message to registered listeners as
 * received. In the last test, messages are scheduled before the interface is opened and the
 * scheduler started, so they must wait and then come out in order.
 */
package lumina.network;

import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.DummyMessage;
import lumina.network.sandbox.DummyMessageFactory;
import lumina.network.sandbox.Timing;
import lumina.network.sandbox.VirtualNetworkInterface;

public class TestVirtualNetworkInterface extends TestCase {
	private static final int STREAM_SIZE = 100;

	public final void testOpenClose() throws InterruptedException {
		VirtualNetworkInterface ni = new VirtualNetworkInterface();
		ni.open();
		assertTrue(ni.isOpen());
		ni.close();
		assertFalse(ni.isOpen());
	}
	
	public final void testBasicSendGet() throws InterruptedException {
		VirtualNetworkInterface ni = new VirtualNetworkInterface();
		DummyMessage m = DummyMessageFactory.getInstance(ni).create();
		
		ni.open();
		ni.send(m);
		IProtocolMessage received = ni.getNext();
		// assertEquals relies on equals, so getNext must return a message equal to the one sent.
		assertEquals(m, received);
	}
	
	public final void testStreamSendGet() throws InterruptedException {
		VirtualNetworkInterface ni = new VirtualNetworkInterface();
		ni.open();
		
		DummyMessage[] messages = new DummyMessage[STREAM_SIZE];
		for(int i = 0; i < STREAM_SIZE; i++) {
			DummyMessage m = DummyMessageFactory.getInstance(ni).create();
			messages[i] = m;				
			ni.send(m);
		}
		
		// The 100 messages must come back in the same order they were sent.
		for(int i = 0; i < STREAM_SIZE; i++) {
			IProtocolMessage received = ni.getNext();
			assertEquals(messages[i], received);
		}
	}
	
	public final void testBasicPutNotify() throws InterruptedException {
		VirtualNetworkInterface ni = new VirtualNetworkInterface();
		DummyMessage m = DummyMessageFactory.getInstance(ni).create();
		final List<IProtocolMessage> messages = new LinkedList<IProtocolMessage>();
		ni.addProtocolMessageListener(new IGateway.ProtocolMessageListener() {

			public void messageSent(IProtocolMessage command) {
			}

			public void messageReceived(IProtocolMessage command) {
				messages.add(command);
			}
			
		});
		ni.open();
		// A put with 0 reports the message to the listener's messageReceived; the two sleeps give
		// that delivery time before the list is read.
		ni.put(m, 0);
		Timing.sleep(25);
				
		Thread.sleep(500);
		IProtocolMessage received = messages.get(0);
		assertTrue(m.equivalent(received));
	}

	public final void testNoActivity() throws InterruptedException {
		VirtualNetworkInterface ni = new VirtualNetworkInterface(50);		
		MessageScheduler s = new MessageScheduler(ni);
		
		DummyMessageFactory factory = DummyMessageFactory.getInstance(ni);
		IProtocolMessage m1 = factory.create("m1");
		IProtocolMessage m2 = factory.create("m2");
		IProtocolMessage m3 = factory.create("m3");
		IProtocolMessage m4 = factory.create("m4");
		// These messages are scheduled before the interface is opened and before the scheduler is
		// started.
		s.schedule(m1, 0); 
		s.schedule(m2, 0); 
		s.schedule(m3, 0);
		s.schedule(m4, 0);
		
		ni.open();
		s.start();

		// After 175, all four messages must already be readable in scheduling order, since getNext
		// is then called without a wait.
		Timing.sleep(175);
		
		Utility.assertMessage(m1, ni.getNext());
		Utility.assertMessage(m2, ni.getNext());
		Utility.assertMessage(m3, ni.getNext());
		Utility.assertMessage(m4, ni.getNext());

		s.stop();
		ni.close();
	}
}
