/*
 * Tests the delivery order of MessageScheduler through a VirtualNetworkInterface. Messages due
 * together form a burst in which every command is sent before every request, each group in the
 * order it was scheduled. An empty read marks the idle gap before the next burst, which is
 * scheduled DELAY_TO_FUTURE or twice that ahead. The second test also expects some queued messages
 * to be dropped rather than sent.
 */
package lumina.network;

import junit.framework.TestCase;

import lumina.network.sandbox.VirtualNetworkInterface;

public class TestMessageSchedulerAdvanced extends TestCase {

    public void testCommandPrioritization() throws InterruptedException {
        int DELAY_TO_FUTURE = 451;

        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);
        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.start();
        s.schedule(Utility.REQ1_1, 0);
        s.schedule(Utility.CMD1_1, 0);
        s.schedule(Utility.REQ2_1, 0);
        s.schedule(Utility.CMD2_1, 0);

        s.schedule(Utility.REQ3_1, DELAY_TO_FUTURE);
        s.schedule(Utility.REQ1_1, DELAY_TO_FUTURE);
        s.schedule(Utility.CMD3_1, DELAY_TO_FUTURE);
        s.schedule(Utility.CMD1_1, DELAY_TO_FUTURE);

        // CMD1_1 and CMD2_1 overtake REQ1_1 and REQ2_1 even though each request was scheduled
        // before its command.
        Utility.assertMessage(Utility.CMD1_1, ni.getNext(75));
        Utility.assertMessage(Utility.CMD2_1, ni.getNext(75));
        Utility.assertMessage(Utility.REQ1_1, ni.getNext(75));
        Utility.assertMessage(Utility.REQ2_1, ni.getNext(75));

        // No message of the future burst may arrive within 75 ms after the first burst ends.
        assertNull(ni.getNext(75));

        // Waiting up to DELAY_TO_FUTURE covers the gap until the second burst, which again puts
        // commands first, in scheduling order.
        Utility.assertMessage(Utility.CMD3_1, ni.getNext(DELAY_TO_FUTURE));
        Utility.assertMessage(Utility.CMD1_1, ni.getNext(75));
        Utility.assertMessage(Utility.REQ3_1, ni.getNext(75));
        Utility.assertMessage(Utility.REQ1_1, ni.getNext(75));

        s.stop();
        ni.close();
    }

    public void testQueueTrimming() throws InterruptedException {
        int DELAY_TO_FUTURE = 601;

        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);
        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.start();
        s.schedule(Utility.REQ1_1, 0);
        s.schedule(Utility.REQ2_1, 0);
        s.schedule(Utility.REQ1_2, 0);
        s.schedule(Utility.REQ2_2, 0);

        s.schedule(Utility.CMD1_1, DELAY_TO_FUTURE);
        s.schedule(Utility.CMD2_1, DELAY_TO_FUTURE);
        s.schedule(Utility.CMD3_1, DELAY_TO_FUTURE);

        s.schedule(Utility.CMD3_2, DELAY_TO_FUTURE);
        s.schedule(Utility.CMD2_2, DELAY_TO_FUTURE);
        s.schedule(Utility.CMD1_2, DELAY_TO_FUTURE);

        s.schedule(Utility.REQ1_1, DELAY_TO_FUTURE * 2);
        s.schedule(Utility.REQ1_2, DELAY_TO_FUTURE * 2);
        s.schedule(Utility.CMD1_1, DELAY_TO_FUTURE * 2);
        s.schedule(Utility.REQ2_1, DELAY_TO_FUTURE * 2);
        s.schedule(Utility.CMD2_1, DELAY_TO_FUTURE * 2);
        s.schedule(Utility.REQ3_1, DELAY_TO_FUTURE * 2);
        s.schedule(Utility.REQ3_2, DELAY_TO_FUTURE * 2);

        s.schedule(Utility.CMD2_2, DELAY_TO_FUTURE * 2);
        s.schedule(Utility.CMD3_1, DELAY_TO_FUTURE * 2);
        s.schedule(Utility.REQ2_2, DELAY_TO_FUTURE * 2);

        s.schedule(Utility.CMD3_2, DELAY_TO_FUTURE * 2);
        s.schedule(Utility.CMD1_2, DELAY_TO_FUTURE * 2);

        // Of the four requests only REQ1_1 and REQ2_1 arrive, so REQ1_2 and REQ2_2 are expected to
        // be dropped while the earlier ones stay.
        Utility.assertMessage(Utility.REQ1_1, ni.getNext(75));
        Utility.assertMessage(Utility.REQ2_1, ni.getNext(75));
        assertNull(ni.getNext(75));

        // Only the three _2 commands arrive, in the order they were scheduled, and none of the _1
        // commands scheduled before them.
        Utility.assertMessage(Utility.CMD3_2, ni.getNext(DELAY_TO_FUTURE));
        Utility.assertMessage(Utility.CMD2_2, ni.getNext(75));
        Utility.assertMessage(Utility.CMD1_2, ni.getNext(75));
        assertNull(ni.getNext(75));

        // In the last burst the three _2 commands come first in scheduling order, then REQ1_1,
        // REQ2_1 and REQ3_1; every _1 command and _2 request is absent.
        Utility.assertMessage(Utility.CMD2_2, ni.getNext(DELAY_TO_FUTURE));
        Utility.assertMessage(Utility.CMD3_2, ni.getNext(75));
        Utility.assertMessage(Utility.CMD1_2, ni.getNext(75));
        Utility.assertMessage(Utility.REQ1_1, ni.getNext(75));
        Utility.assertMessage(Utility.REQ2_1, ni.getNext(75));
        Utility.assertMessage(Utility.REQ3_1, ni.getNext(75));

        s.stop();
        ni.close();
    }
}
