/*
 * Tests that MessageJobScheduler delivers job messages through a VirtualNetworkInterface: an empty
 * job sends nothing, and a job's messages arrive in the order of their delays.
 */
package lumina.network;

import junit.framework.TestCase;

import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.VirtualNetworkInterface;

public class TestJobScheduler extends TestCase {

    public void testEmptyJob() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);
        ni.open();

        MessageJobScheduler s = new MessageJobScheduler(ni);
        s.start();

        // Equal-length empty arrays pass the constructor's checks, so the job holds no messages
        // and getNext is expected to return null after 50 ms.
        s.schedule(new SimpleMessageJob("job", new AbstractProtocolMessage[0], new int[] {}));

        assertEquals(null, ni.getNext(50));

        s.stop();
        ni.close();
    }

    public void testJobBasic() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);
        ni.open();

        MessageJobScheduler s = new MessageJobScheduler(ni);

        IProtocolMessage m1 = Utility.MSG1;
        IProtocolMessage m2 = Utility.MSG2;
        IProtocolMessage m3 = Utility.MSG3;
        IProtocolMessage m4 = Utility.MSG4;
        s.schedule(m1, 0);
        s.schedule(m2, 0);
        s.schedule(m3, 0);
        s.schedule(m4, 0);

        s.schedule(new SimpleMessageJob("job", new IProtocolMessage[] { m1, m2, m3, m4 }, new int[] { 0, 50, 100, 150
        }));

        s.start();

        // Job delays are 0, 50, 100 and 150 ms; the first read waits 25 ms and each later one 75
        // ms, leaving 25 ms slack past each 50 ms step.
        Utility.assertMessage(m1, ni.getNext(25));
        Utility.assertMessage(m2, ni.getNext(75));
        Utility.assertMessage(m3, ni.getNext(75));
        Utility.assertMessage(m4, ni.getNext(75));

        s.stop();
        ni.close();
    }
}
