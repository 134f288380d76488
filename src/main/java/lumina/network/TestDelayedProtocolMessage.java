/*
 * Unit tests for DelayedProtocolMessage: it keeps the delay it was built with, orders messages by
 * expiry and then by creation, and counts its remaining delay down from its own creation instant.
 */
package lumina.network;

import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import lumina.network.sandbox.Timing;

public class TestDelayedProtocolMessage extends TestCase {

    public void testBasic() throws InterruptedException {
        DelayedProtocolMessage m1 = new DelayedProtocolMessage(Utility.MSG1, 0);
        assertEquals(0, m1.getExpireDelay());

        DelayedProtocolMessage m2 = new DelayedProtocolMessage(Utility.MSG1, 100);
        assertEquals(100, m2.getExpireDelay());
    }

    /**
     * compareTo is expected to return exactly -1, 0 or +1, with the message that expires first
     * sorting lower and each message equal to itself.
     */
    public void testCompareTo() throws InterruptedException {
        DelayedProtocolMessage m1 = new DelayedProtocolMessage(Utility.MSG1, 0);
        DelayedProtocolMessage m2 = new DelayedProtocolMessage(Utility.MSG2, 100);

        assertEquals(0, m1.compareTo(m1));
        assertEquals(0, m2.compareTo(m2));

        assertEquals(-1, m1.compareTo(m2));
        assertEquals(+1, m2.compareTo(m1));
    }

    public void testDelayEvolution() throws InterruptedException {
        DelayedProtocolMessage m1 = new DelayedProtocolMessage(Utility.MSG1, 0);
        DelayedProtocolMessage m2 = new DelayedProtocolMessage(Utility.MSG2, 100);

        // After about 55 ms the zero-delay message is at least 50 ms overdue and the 100 ms one
        // has at most 50 ms left; the bounds are upper limits only, so oversleeping still passes.
        Timing.sleep(55);
        Thread.yield();

        assertTrue(m1.getDelay(TimeUnit.MILLISECONDS) <= -50);
        assertTrue(m2.getDelay(TimeUnit.MILLISECONDS) <= 50);

        // About 115 ms have now passed: 0 - 115 <= -110 and 100 - 115 <= -10, so both messages are
        // overdue.
        Timing.sleep(60);

        assertTrue(m1.getDelay(TimeUnit.MILLISECONDS) <= -110);
        assertTrue(m2.getDelay(TimeUnit.MILLISECONDS) <= -10);
    }

    public void testCreationOrdering() {
        DelayedProtocolMessage m1 = new DelayedProtocolMessage(Utility.MSG1, 0);
        DelayedProtocolMessage m2 = new DelayedProtocolMessage(Utility.MSG1, 0);
        DelayedProtocolMessage m3 = new DelayedProtocolMessage(Utility.MSG1, 0);
        DelayedProtocolMessage m4 = new DelayedProtocolMessage(Utility.MSG1, 0);

        // With identical delays, creation order decides
        assertEquals(-1, m1.compareTo(m2));
        assertEquals(-1, m2.compareTo(m3));
        // Comparing m2 with m4 shows the creation ordering holds between messages that are not
        // neighbours too.
        assertEquals(-1, m2.compareTo(m4));
    }

    public void testCreationDelay() {
        DelayedProtocolMessage m1 = new DelayedProtocolMessage(Utility.MSG1, 0);
        int creationDelayMillis = 30;
        Timing.sleep(creationDelayMillis);
        DelayedProtocolMessage m2 = new DelayedProtocolMessage(Utility.MSG2, 0);

        // Both delays are zero, so the gap between remaining delays is the gap between creation
        // instants; m2 is built about 30 ms later, and any gap strictly between 20 and 40 ms is
        // accepted.
        long delay = m2.getDelay(TimeUnit.MILLISECONDS) - m1.getDelay(TimeUnit.MILLISECONDS);
        assertTrue(creationDelayMillis - 10 < delay && delay < creationDelayMillis + 10);
    }
}
