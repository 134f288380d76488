package lumina.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A message job that constitues a sequence of two jobs.
 */
public final class SequenceMessageJob extends AbstractProtocolMessageJob {

    private final IProtocolMessageJob firstJob;
    private final IProtocolMessageJob secondJob;

    /**
     * Creates a job with the given parameters.
     * 
     * @param name The name of the job for storage/logging/visualization.
     * @param first The first job in the sequence
     * @param second The second job in the sequence
     */
    public SequenceMessageJob(String name, IProtocolMessageJob first, IProtocolMessageJob second) {
        super(name);
        this.firstJob = first;
        this.secondJob = second;
        for (DelayedProtocolMessage m : getOutstandingMessages()) {
            registerStatusHandler(m);
        }
    }

    @Override
    public int size() {
        // Counts every message of both jobs, whether or not it is still waiting.
        return firstJob.size() + secondJob.size();
    }

    @Override
    public DelayedProtocolMessage[] getOutstandingMessages() {
        // The first job's outstanding messages come before the second's, regardless of their
        // delays. Each call builds a fresh array.
        List<DelayedProtocolMessage> messages = new ArrayList<DelayedProtocolMessage>();
        messages.addAll(Arrays.asList(firstJob.getOutstandingMessages()));
        messages.addAll(Arrays.asList(secondJob.getOutstandingMessages()));
        return messages.toArray(new DelayedProtocolMessage[0]);
    }
}
