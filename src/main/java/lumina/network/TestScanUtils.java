/*
 * Checks how ScanUtils.getScanJob spreads a scan into delayed copies of messages, for a single
 * message and for a three-message SimpleMessageJob, by reading the size and expire delays of the
 * returned job. Within THRESHOLD, a single message yields one copy at the given delay, and a job
 * yields one round whose messages are INTERVAL apart. Past THRESHOLD, earlier copies or rounds are
 * added, and the last one lands exactly on the requested delay. For very long delays, the number
 * of samples is capped at getMaxFadeScanSamples. Multi-round jobs are sorted before checking,
 * because only the delays are asserted, not the array order.
 */
package lumina.network;

import java.util.Arrays;

import junit.framework.TestCase;

public class TestScanUtils extends TestCase {
    private static final int THRESHOLD = 2000;
    private static final int INTERVAL = 200;
    private static final int TYPICAL_DURATION = 10000;
    /**
     * This job is shared by the complex tests; its size of 3 is the number of messages per scan
     * round, which is why the job size divided by it gives the round count.
     */
    private final SimpleMessageJob aScanJob =
            new SimpleMessageJob("Teste", new AbstractProtocolMessage[]{Utility.MSG1, Utility.MSG2, Utility.MSG3}, 0);

    public final void testSingleNow() {
        // A delay of 0 is within THRESHOLD, so one copy is built, due at once.
        IProtocolMessageJob job = ScanUtils.getScanJob(Utility.MSG1, 0, THRESHOLD);
        assertEquals(1, job.size());
        DelayedProtocolMessage m = job.getOutstandingMessages()[0];
        assertEquals(0, m.getExpireDelay());
    }

    public final void testComplexNow() {
        // All three messages go out in one round starting at 0 and spaced by INTERVAL: 0, 200 and
        // 400.
        IProtocolMessageJob job = ScanUtils.getScanJob(aScanJob, 0, THRESHOLD, INTERVAL);
        assertEquals(aScanJob.size(), job.size());
        DelayedProtocolMessage m1 = job.getOutstandingMessages()[0];
        assertEquals(0, m1.getExpireDelay());
        DelayedProtocolMessage m2 = job.getOutstandingMessages()[1];
        assertEquals(INTERVAL, m2.getExpireDelay());
        DelayedProtocolMessage m3 = job.getOutstandingMessages()[2];
        assertEquals(2*INTERVAL, m3.getExpireDelay());
    }

    public final void testSingleTreshold() {
        // A delay equal to THRESHOLD still yields a single copy, so the boundary counts as within
        // the threshold.
        IProtocolMessageJob job = ScanUtils.getScanJob(Utility.MSG1, THRESHOLD, THRESHOLD);
        assertEquals(1, job.size());
        DelayedProtocolMessage m = job.getOutstandingMessages()[0];
        assertEquals(THRESHOLD, m.getExpireDelay());
    }

    public final void testComplexTreshold() {
        // At the threshold the round starts at 2000, giving 2000, 2200 and 2400.
        IProtocolMessageJob job = ScanUtils.getScanJob(aScanJob, THRESHOLD, THRESHOLD, INTERVAL);
        assertEquals(aScanJob.size(), job.size());
        DelayedProtocolMessage m1 = job.getOutstandingMessages()[0];
        assertEquals(THRESHOLD, m1.getExpireDelay());
        DelayedProtocolMessage m2 = job.getOutstandingMessages()[1];
        assertEquals(THRESHOLD+INTERVAL, m2.getExpireDelay());
        DelayedProtocolMessage m3 = job.getOutstandingMessages()[2];
        assertEquals(THRESHOLD+2*INTERVAL, m3.getExpireDelay());
    }

    public final void testSinglePastThresold() {
        final int d = 3000;
        // Because 3000 exceeds THRESHOLD, a second copy appears: one at 3000 - 2000 = 1000 and one
        // at the requested 3000.
        IProtocolMessageJob job = ScanUtils.getScanJob(Utility.MSG1, d, THRESHOLD);
        assertEquals(2, job.size());
        DelayedProtocolMessage m1 = job.getOutstandingMessages()[0];
        assertEquals(d - THRESHOLD, m1.getExpireDelay());
        DelayedProtocolMessage m2 = job.getOutstandingMessages()[1];
        assertEquals(d, m2.getExpireDelay());
    }

    public final void testComplexAfterThresold() {
        final int d = 3000;
        // The single round is shifted so that its last message lands on d, giving 2600, 2800 and
        // 3000, still three messages in all.
        IProtocolMessageJob job = ScanUtils.getScanJob(aScanJob, d, THRESHOLD, INTERVAL);
        assertEquals(aScanJob.size(), job.size());
        DelayedProtocolMessage m1 = job.getOutstandingMessages()[0];
        assertEquals(d - 2*INTERVAL, m1.getExpireDelay());
        DelayedProtocolMessage m2 = job.getOutstandingMessages()[1];
        assertEquals(d - INTERVAL, m2.getExpireDelay());
        DelayedProtocolMessage m3 = job.getOutstandingMessages()[2];
        assertEquals(d, m3.getExpireDelay());
    }

    public final void testSingle10seconds() {
        // This is a Java assert, checked only when assertions are enabled; it states that 10000
        // stays under the sample cap times THRESHOLD, so the count below should not reach the cap.
        assert TYPICAL_DURATION < ScanUtils.getMaxFadeScanSamples()*THRESHOLD;
        final int d = TYPICAL_DURATION;
        IProtocolMessageJob job = ScanUtils.getScanJob(Utility.MSG1, d, THRESHOLD);
        int k = job.size();
        assertTrue(k < ScanUtils.getMaxFadeScanSamples());

        DelayedProtocolMessage first = job.getOutstandingMessages()[0];
        // The earliest copy comes no later than THRESHOLD, and the last comes exactly at d.
        assertTrue(first.getExpireDelay() <= THRESHOLD);

        DelayedProtocolMessage last = job.getOutstandingMessages()[k-1];
        assertEquals(d, last.getExpireDelay());

    }

    public final void testComplex10seconds() {
        assert TYPICAL_DURATION < ScanUtils.getMaxFadeScanSamples()*THRESHOLD;
        final int d = TYPICAL_DURATION;
        IProtocolMessageJob job = ScanUtils.getScanJob(aScanJob, d, THRESHOLD, INTERVAL);
        int k = job.size();
        int s = k / aScanJob.size();
        assertTrue(s < ScanUtils.getMaxFadeScanSamples());

        // Integer division counts the whole round lengths that fit in d, plus one for the round
        // ending at d.
        long rounds = d / ScanUtils.getScanRoundLength(aScanJob.getOutstandingMessages(), THRESHOLD, INTERVAL) + 1;
        assertEquals(rounds, s);

        // order the set of messages by their arrival times
        // since the original set has unique messages, the expire delay
        // should also be unique
        DelayedProtocolMessage[] messages = job.getOutstandingMessages();
        Arrays.sort(messages);

        // Read from the end of the sorted array, the last round ends at d with its messages
        // INTERVAL apart.
        DelayedProtocolMessage m1 = messages[k - 1];
        assertEquals(d, m1.getExpireDelay());
        DelayedProtocolMessage m2 = messages[k - 2];
        assertEquals(d-INTERVAL, m2.getExpireDelay());
        DelayedProtocolMessage m3 = messages[k - 3];
        assertEquals(d-2*INTERVAL, m3.getExpireDelay());


        // The previous round ends 2400 earlier, at d - 2400, with the same INTERVAL spacing; the
        // next two groups repeat this pattern at d - 4800 and d - 7200.
        DelayedProtocolMessage m4 = messages[k - 4];
        assertEquals(d-2400, m4.getExpireDelay());
        DelayedProtocolMessage m5 = messages[k - 5];
        assertEquals(d-2600, m5.getExpireDelay());
        DelayedProtocolMessage m6 = messages[k - 6];
        assertEquals(d-2800, m6.getExpireDelay());


        DelayedProtocolMessage m7 = messages[k - 7];
        assertEquals(d-4800, m7.getExpireDelay());
        DelayedProtocolMessage m8 = messages[k - 8];
        assertEquals(d-5000, m8.getExpireDelay());
        DelayedProtocolMessage m9 = messages[k - 9];
        assertEquals(d-5200, m9.getExpireDelay());


        DelayedProtocolMessage m10 = messages[k - 10];
        assertEquals(d-7200, m10.getExpireDelay());
        DelayedProtocolMessage m11 = messages[k - 11];
        assertEquals(d-7400, m11.getExpireDelay());
        DelayedProtocolMessage m12 = messages[k - 12];
        assertEquals(d-7600, m12.getExpireDelay());
    }

    public final void testSingleLarge() {
        // A duration of 17 times the cap times THRESHOLD is far more than the cap can cover, so
        // the sample count must be clipped.
        final int largeDuration = 17*ScanUtils.getMaxFadeScanSamples()*THRESHOLD;
        final int d = largeDuration;
        IProtocolMessageJob job = ScanUtils.getScanJob(Utility.MSG1, d, THRESHOLD);
        int k = job.size();
        // The count equals the cap, yet the last copy still falls exactly at d.
        assertEquals(ScanUtils.getMaxFadeScanSamples(), k);

        DelayedProtocolMessage last = job.getOutstandingMessages()[k-1];
        assertEquals(d, last.getExpireDelay());
    }

    public final void testComplexLarge() {
        final int largeDuration = 17*ScanUtils.getMaxFadeScanSamples()*THRESHOLD;
        final int d = largeDuration;
        IProtocolMessageJob job = ScanUtils.getScanJob(aScanJob, d, THRESHOLD, INTERVAL);
        int k = job.size();
        int s = k / aScanJob.size();
        // Each of the three messages gets exactly the capped number of samples.
        assertEquals(ScanUtils.getMaxFadeScanSamples(), s);


        DelayedProtocolMessage[] messages = job.getOutstandingMessages();
        Arrays.sort(messages);

        // Even when capped, the final round ends at d with INTERVAL spacing.
        DelayedProtocolMessage m1 = messages[k - 1];
        assertEquals(d - 0, m1.getExpireDelay());
        DelayedProtocolMessage m2 = messages[k - 2];
        assertEquals(d-INTERVAL, m2.getExpireDelay());
        DelayedProtocolMessage m3 = messages[k - 3];
        assertEquals(d-2*INTERVAL, m3.getExpireDelay());
    }
}
