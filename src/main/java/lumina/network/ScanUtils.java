package lumina.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lumina.network.gateways.api.IProtocolMessage;

/**
 * Utility class providing reusable functionality to all the classes participating in fading/scanning algorithms.
 */
public final class ScanUtils {

    /**
     * Caps how many requests one fade or scan round may produce; both getScanJob variants size
     * their output from it.
     */
    private static final int MAX_FADE_SCAN_SAMPLES = 10;

    private ScanUtils() {
    }

    /**
     * Gets the max number of samples per fading or scanning round
     * 
     * @return The max samples
     */
    public static int getMaxFadeScanSamples() {
        return MAX_FADE_SCAN_SAMPLES;
    }

    /**
     * Makes a job for linear changes of a single feedback command.
     * 
     * @param request The feedback message
     * @param duration The change duration, in milliseconds
     * @param feedbackThreshold The minimal response delay of the driver, in milliseconds
     * @return The job
     */
    public static IProtocolMessageJob getScanJob(IProtocolMessage request, int duration, int feedbackThreshold) {
        // When the change is no longer than the driver's response delay, intermediate samples
        // would not be seen, so only the final state is requested.
        if (duration <= feedbackThreshold) {

            // Smooth change: a single request at the end of the change is enough
            return new SimpleMessageJob("FADE SCAN", request, duration);
        }

        // Delays are filled from the last slot backwards, counting down from duration, so the
        // array ends up in ascending order.
        int[] delays;
        // This branch is taken when spreading the maximum number of samples would put them closer
        // together than the feedback threshold allows.
        if (duration / getMaxFadeScanSamples() < feedbackThreshold) {

            // Small/medium change: samples are spaced by the feedback threshold
            int sampleCount = (duration / feedbackThreshold) + 1;
            // One slot more than the number of whole threshold steps, because the countdown can
            // take one extra step for the remainder. Example: duration 200, threshold 50 gives 5
            // slots and delays {0, 50, 100, 150, 200}.
            delays = new int[sampleCount];
            int i = 0;
            for (int t = duration; t > 0; t -= feedbackThreshold) {
                assert ((sampleCount - 1) - i) > 0;
                delays[(sampleCount - 1) - i] = t;
                i++;
            }
        } else {

            // Large change: the max number of samples is spread evenly over the duration
            delays = new int[getMaxFadeScanSamples()];

            // The +1 keeps at most ten positive countdown values, so the index never drops below
            // zero. Example: duration 1005 gives 101; with 100 there would be eleven values (1005
            // down to 5).
            int sampleInterval = (duration / getMaxFadeScanSamples()) + 1;
            int i = 0;
            for (int t = duration; t > 0; t -= sampleInterval) {
                assert (getMaxFadeScanSamples() - 1) - i > 0;
                delays[(getMaxFadeScanSamples() - 1) - i] = t;
                i++;
            }
        }

        return new SimpleMessageJob("FADE SCAN SIMPLE", request, delays);
    }

    /**
     * Reschedules the delayed message after the given instant and separated by the given interval.
     * <p>
     * The message will be scheduled for the first time after {@code after} from now. Each consecutive message will be
     * scheduled {@code interval} milliseconds later.
     * 
     * @param messages The messages to schedule
     * @param after The delay for the first message from now, in milliseconds
     * @param interval The time between the consecutive messages, in milliseconds
     * @return The copy of the message with the updated delay
     */
    public static DelayedProtocolMessage[] reschedule(DelayedProtocolMessage[] messages, long after, long interval) {
        DelayedProtocolMessage[] reschedMessages = new DelayedProtocolMessage[messages.length];
        for (int i = 0; i < messages.length; i++) {
            // Message i is due at after + i * interval. Example: after 100, interval 50 gives 100,
            // 150, 200.
            long instantMillis = after + (i * interval);
            reschedMessages[i] = messages[i].reschedule(instantMillis);
        }
        return reschedMessages;
    }

    /**
     * Reschedules the delayed message after the given instant and separated by the given interval.
     * <p>
     * The message will be scheduled for the first time after {@code after} from now. Each consecutive message will be
     * scheduled {@code interval} milliseconds later.
     * 
     * @param job The job to schedule
     * @param after The delay for the first message from now, in milliseconds
     * @param interval The time between the consecutive messages, in milliseconds
     * @return The copy of the message with the updated delay
     */
    public static IProtocolMessageJob reschedule(IProtocolMessageJob job, long after, long interval) {
        // Only messages still waiting are rescheduled; the new job keeps the original job's name.
        DelayedProtocolMessage[] messages = job.getOutstandingMessages();
        return new SimpleMessageJob(job.getName(), reschedule(messages, after, interval));
    }

    /**
     * Calculate single round duration of the scan: for seamless messaging it is best to distribute monitoring requests
     * at regular intervals.
     * 
     * @param messages The messages to analyse
     * @param feedbackThreshold The minimum fixed response delay of the protocol, in milliseconds
     * @param interval The refresh interval between each message, in milliseconds
     * @return The round duration, in milliseconds
     */
    public static long getScanRoundLength(DelayedProtocolMessage[] messages, int feedbackThreshold, int interval) {
        // The 1L factor makes the product long so that large counts or intervals do not overflow
        // int. Example: 4 messages, interval 50, threshold 100 gives 300.
        long roundLength = 1L * messages.length * interval;
        return feedbackThreshold + roundLength;
    }

    /**
     * Makes a job for linear changes of a set of request commands.
     * 
     * @param job The job to repeat
     * @param duration The change duration, in milliseconds
     * @param feedbackThreshold The minimal response delay of the driver, in milliseconds
     * @param refreshMsgInterval The minimal time between consecutive request messages, in milliseconds
     * @return The job
     */
    public static IProtocolMessageJob getScanJob(IProtocolMessageJob job, int duration, int feedbackThreshold,
            int refreshMsgInterval) {
        DelayedProtocolMessage[] messages = job.getOutstandingMessages();
        final int roundLength = messages.length * refreshMsgInterval;
        final long scanRoundLength = getScanRoundLength(messages, feedbackThreshold, refreshMsgInterval);

        // Too short for even one full round plus feedback, so the job's messages are simply sent
        // as one run ending after the duration.
        if (duration <= Math.max(feedbackThreshold, roundLength)) {

            // Smooth change: a special short-lived case
            return reschedule(job, duration, refreshMsgInterval);
        }

        long rounds = duration / scanRoundLength;
        List<DelayedProtocolMessage> scanRequests = new ArrayList<DelayedProtocolMessage>();

        if (rounds > getMaxFadeScanSamples()) {
            // When max sample count is reachable we need to know the sample interval: basically the leftover of the
            // change, corrected for the roundtrip at the beginning and for the complete scan at the end
            long roundInterval = (duration - feedbackThreshold - scanRoundLength) / (getMaxFadeScanSamples() - 1);
            // Starting at duration - (roundLength - interval) makes the last message of the final
            // round fall exactly at duration. Example: 4 messages, interval 50: round at
            // duration-150 .. duration. Rounds are generated last-first.
            for (long t = duration - (roundLength - refreshMsgInterval); t > scanRoundLength; t -= (roundInterval - refreshMsgInterval)) {
                DelayedProtocolMessage[] scanRound = reschedule(messages, t, refreshMsgInterval);
                scanRequests.addAll(Arrays.asList(scanRound));
            }
        } else {

            // When number of samples does not exceed max number of samples, rounds are placed back to back
            for (long t = duration - (roundLength - refreshMsgInterval); t > roundLength; t -= (scanRoundLength - refreshMsgInterval)) {
                DelayedProtocolMessage[] scanRound = reschedule(messages, t, refreshMsgInterval);
                scanRequests.addAll(Arrays.asList(scanRound));
            }
        }

        // The list holds the rounds latest-first; nothing here sorts them by delay.
        return new SimpleMessageJob("SCAN", scanRequests.toArray(new DelayedProtocolMessage[0]));
    }
}
