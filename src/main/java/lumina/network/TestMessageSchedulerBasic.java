/*
 * Drives a MessageScheduler against a VirtualNetworkInterface and checks, through timed getNext
 * reads, the order and timing in which scheduled messages come out. Most tests open the interface,
 * start the scheduler, schedule Utility messages with a delay, read what was sent with a bounded
 * wait, and finally stop the scheduler and close the interface. Two tests break that order on
 * purpose: one opens the interface only after a long sleep, and the two busy tests preload
 * incoming traffic with put before opening. The busy tests also register a
 * DispatcherStatusListener whose callbacks write volatile flags that the test thread then reads.
 */
package lumina.network;

import junit.framework.TestCase;

import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.DummyMessageFactory;
import lumina.network.sandbox.Timing;
import lumina.network.sandbox.VirtualNetworkInterface;

public class TestMessageSchedulerBasic extends TestCase {
    /**
     * The zero-delay message must reach the interface within the first wait of 75.
     */
    public void testImmediateSchedulingBasic() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);
        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.start();

        s.schedule(Utility.MSG1, 0);

        IProtocolMessage received = ni.getNext(75);
        Utility.assertMessage(Utility.MSG1, received);

        s.stop();
        ni.close();
    }

    /**
     * Three zero-delay messages are not sent together: the test expects MSG1 first, nothing
     * immediately after it, then MSG2 and MSG3 in the order they were scheduled.
     */
    public void testSlotScheduling() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);

        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.start();

        s.schedule(Utility.MSG1, 0);
        s.schedule(Utility.MSG2, 0);
        s.schedule(Utility.MSG3, 0);

        IProtocolMessage received1 = ni.getNext(75);
        Utility.assertMessage(Utility.MSG1, received1);

        // A null from getNext without a wait shows that MSG2 was not sent right behind MSG1.
        IProtocolMessage loss = ni.getNext();
        assertNull(loss);
        IProtocolMessage received2 = ni.getNext(100);
        IProtocolMessage received3 = ni.getNext(100);
        Utility.assertMessage(Utility.MSG2, received2);
        Utility.assertMessage(Utility.MSG3, received3);

        s.stop();
        ni.close();
    }

    public void testFutureSchedulingBasic() throws InterruptedException {
        // MSG1 is scheduled 226 ahead while MSG2 is due at once, so MSG2 must come out first even
        // though it was scheduled second.
        final int DELAY_TO_FUTURE = 226;
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);
        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.start();

        s.schedule(Utility.MSG1, DELAY_TO_FUTURE);
        s.schedule(Utility.MSG2, 0);

        IProtocolMessage received = ni.getNext(75);
        Utility.assertMessage(Utility.MSG2, received);

        // After up to 150 of waiting in total, MSG1 is still not due; the following wait of 226
        // alone covers its whole delay.
        IProtocolMessage loss = ni.getNext(75);
        assertNull(loss);

        Utility.assertMessage(Utility.MSG1, ni.getNext(226));

        s.stop();
        ni.close();
    }

    /**
     * MSG3 and MSG4 are each scheduled twice at different delays, so the revokes show how
     * duplicate entries of one message are handled.
     */
    public void testMessageRevokeBasic() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);

        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.start();

        s.schedule(Utility.MSG1, 0);

        s.schedule(Utility.MSG2, 0);

        s.schedule(Utility.MSG3, 0);
        s.schedule(Utility.MSG3, 50);

        s.schedule(Utility.MSG4, 50);
        s.schedule(Utility.MSG5, 100);
        s.schedule(Utility.MSG4, 100);

        // revoke reports whether it removed anything: true for the single pending MSG2, and false
        // once that entry is gone.
        assertTrue(s.revoke(Utility.MSG2));
        assertFalse(s.revoke(Utility.MSG2));

        Utility.assertMessage(Utility.MSG1, ni.getNext(75));
        Utility.assertMessage(Utility.MSG3, ni.getNext(100));

        // There is one call per MSG4 entry; afterwards neither MSG4 copy may reach the interface,
        // while both MSG3 copies still do.
        s.revoke(Utility.MSG4);
        s.revoke(Utility.MSG4);

        // This is the second MSG3 copy, scheduled at 50, which the MSG4 revokes left in place.
        Utility.assertMessage(Utility.MSG3, ni.getNext(100));
        Utility.assertMessage(Utility.MSG5, ni.getNext(100));

        // A final null read confirms that nothing else is still pending, in particular no MSG4.
        IProtocolMessage loss = ni.getNext(75);
        assertNull(loss);

        s.stop();
        ni.close();
    }

    /**
     * MSG3 is scheduled three times, at 50, 100 and 150, interleaved with other messages, and
     * revokeAll must drop every copy in one call.
     */
    public void testMessageRevokeAll() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);

        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.start();

        s.schedule(Utility.MSG1, 0);

        s.schedule(Utility.MSG2, 50);

        s.schedule(Utility.MSG3, 50);
        s.schedule(Utility.MSG4, 100);
        s.schedule(Utility.MSG3, 100);

        s.schedule(Utility.MSG5, 150);
        s.schedule(Utility.MSG3, 150);

        IProtocolMessage received1 = ni.getNext(75);
        Utility.assertMessage(Utility.MSG1, received1);

        // The test relies on no MSG3 copy having been sent yet, since MSG2 is the next read; the
        // second call returns false because no copy remains.
        assertTrue(s.revokeAll(Utility.MSG3));
        assertFalse(s.revokeAll(Utility.MSG3));

        // The remaining messages still arrive in delay order 50, 100, 150, with no MSG3 between
        // them.
        Utility.assertMessage(Utility.MSG2, ni.getNext(175));
        Utility.assertMessage(Utility.MSG4, ni.getNext(150));
        Utility.assertMessage(Utility.MSG5, ni.getNext(150));

        IProtocolMessage loss = ni.getNext(75);
        assertNull(loss);

        s.stop();
        ni.close();
    }

    /**
     * Five zero-delay messages must come out strictly in the order they were scheduled.
     */
    public void testArrivalOrdering() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);
        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.start();

        s.schedule(Utility.MSG1, 0);
        s.schedule(Utility.MSG2, 0);
        s.schedule(Utility.MSG3, 0);
        s.schedule(Utility.MSG4, 0);
        s.schedule(Utility.MSG5, 0);

        Utility.assertMessage(Utility.MSG1, ni.getNext(75));
        Utility.assertMessage(Utility.MSG2, ni.getNext(100));
        Utility.assertMessage(Utility.MSG3, ni.getNext(75));
        Utility.assertMessage(Utility.MSG4, ni.getNext(75));
        Utility.assertMessage(Utility.MSG5, ni.getNext(75));

        s.stop();
        ni.close();
    }

    public void dontTestIntervalChange() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);
        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.start();

        s.schedule(Utility.MSG1, 0);
        s.schedule(Utility.MSG2, 0);
        s.schedule(Utility.MSG3, 0);
        s.schedule(Utility.MSG4, 0);
        s.schedule(Utility.MSG5, 0);
        s.schedule(Utility.MSG6, 0);

        Utility.assertMessage(Utility.MSG1, ni.getNext(75));
        Utility.assertMessage(Utility.MSG2, ni.getNext(150));
        assertNull(ni.getNext(25));
        Utility.assertMessage(Utility.MSG3, ni.getNext(75));

        ni.setMessageInterval(100);
        Thread.yield(); // we can't force a context switch when we send out a
        // request, therefore we must give up and hope that the
        // scheduler pick the notification as the next thread....
        Utility.assertMessage(Utility.MSG4, ni.getNext(25));
        assertNull(ni.getNext(75));
        Utility.assertMessage(Utility.MSG5, ni.getNext(150));
        Utility.assertMessage(Utility.MSG6, ni.getNext(150));

        s.stop();
        ni.close();
    }

    /**
     * The scheduler runs while the interface is still closed, so MSG1, which is due at once,
     * cannot go out when it is due.
     */
    public void testExpiredRemoval() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);

        MessageScheduler s = new MessageScheduler(ni);
        s.start();

        s.schedule(Utility.MSG1, 0);
        s.schedule(Utility.MSG2, 4000);

        Timing.sleep(2025);

        // The interface is opened after 2025 of sleep; the two empty reads that follow show that
        // MSG1 is not sent late once the interface opens.
        ni.open();

        // About 2125 has passed after these two reads, which leaves MSG2 roughly 1875 from due,
        // inside the following wait of 2000.
        assertNull(ni.getNext(50));
        assertNull(ni.getNext(50));

        // Now the queue should no longer be choked, however if this
        // test fails, we might instead be looking at a major timing
        // accuracy loss on some system. Thus, we must give it plenty
        // of time to do its thing as a non-guaranteed soft real-time
        // task.
        Utility.assertMessage(Utility.MSG2, ni.getNext(2000));

        s.stop();
        ni.close();
    }

    /**
     * These flags are written from listener callbacks, which need not run on the test thread, and
     * read on the test thread; volatile makes those writes visible. JUnit 3 creates a fresh
     * instance for each test method, so both flags start false in every test.
     */
    volatile boolean dispatcherGotBusy = false;
    volatile boolean dispatcherGotNormalAfterBusy = false;

    /**
     * Preloads incoming messages with put every 200, from 0 through 5200 (27 in all), and expects
     * the dispatcher to report busy and later return to normal.
     */
    public void testBusy() throws InterruptedException {
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);
        DummyMessageFactory factory = DummyMessageFactory.getInstance(ni);

        int messageDelay = 200; //TODO: what is the smallest delay still generating the busy state?
        final int pastMaxHysteresys = 5375;
        for (int t = 0; t < pastMaxHysteresys; t += messageDelay) {
            ni.put(factory.create(), t);
        }
        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.addDispatcherListener(new MessageScheduler.DispatcherStatusListener() {
            public void dispatcherBusy(MessageScheduler scheduler) {
                dispatcherGotBusy = true;
            }

            public void dispatcherNormal(MessageScheduler scheduler) {
                // A normal report counts only after busy has been seen, so a normal state at
                // startup does not satisfy the test.
                if (dispatcherGotBusy) {
                    dispatcherGotNormalAfterBusy = true;
                }
            }

            public void dispatcherStopped(MessageScheduler scheduler) {
            }
        });
        s.start();

        final int waitPeriod = 5375;
        // Nothing is scheduled here; the read only serves as a wait of up to 5375, and its result
        // is ignored.
        ni.getNext(waitPeriod);

        // Busy must have been reported, and normal must have followed it, by the end of that wait.
        if (!dispatcherGotBusy) {
            fail();
        }
        if (!dispatcherGotNormalAfterBusy) {
            fail();
        }

        s.stop();
        ni.close();
    }

    // this test checks that sparsely spaced messages never make the
    // dispatcher report a busy state

    public void testNoBusy() throws InterruptedException {
        final int extraTime = 20; //a minor performing system? (TODO: check it)
        VirtualNetworkInterface ni = new VirtualNetworkInterface(50);

        // The gaps between puts are 520, 1040, 520 and 520, all wider than the 200 spacing used in
        // testBusy.
        ni.put(Utility.MSG1, 0);
        ni.put(Utility.MSG2, 520);
        ni.put(Utility.MSG3, 1560);
        ni.put(Utility.MSG4, 2080);
        ni.put(Utility.MSG5, 2600);

        ni.open();

        MessageScheduler s = new MessageScheduler(ni);
        s.addDispatcherListener(new MessageScheduler.DispatcherStatusListener() {
            public void dispatcherBusy(MessageScheduler scheduler) {
                // Recorded here and checked on the test's thread, where a failure counts.
                dispatcherGotBusy = true;
            }

            public void dispatcherNormal(MessageScheduler scheduler) {

            }

            public void dispatcherStopped(MessageScheduler scheduler) {

            }
        });
        s.start();
        // The wait of 5075 outlasts the last put at 2600 by 2475, so the whole sequence is due
        // before the flag is checked.
        ni.getNext(5075);
        assertFalse(dispatcherGotBusy);

        s.stop();
        ni.close();
    }
}
