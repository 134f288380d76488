package lumina.network;

import java.util.ArrayList;
import java.util.List;

import lumina.network.gateways.api.IProtocolMessage;

/**
 * A message job that constitues a simple list of messages. The messages can be provided in several ways:
 * <ul>
 * <li>A single message or a set of messages sharing the same delay</li>
 * <li>A set of delays to repeatedly send a single message</li>
 * <li>A set of messages with a matching set of delays</li>
 * <li>An explicitly provided list of delayed messages</li>
 * </ul>
 */
public final class SimpleMessageJob extends AbstractProtocolMessageJob {

    /**
     * Holds only non-null messages, so its size can be smaller than the input given to a
     * constructor.
     */
    private List<DelayedProtocolMessage> jobMessages;

    /**
     * Creates a single message job with no delay.
     * 
     * @param name The name of the job for storage/logging/visualization.
     * @param message The protocol message of the job
     */
    public SimpleMessageJob(String name, IProtocolMessage message) {
        this(name, message, 0);
    }

    /**
     * Creates a single message job with explicitly provided delay.
     * 
     * @param name The name of the job for storage/logging/visualization.
     * @param message The protocol message of the job
     * @param delay The delay, in milliseconds
     */
    public SimpleMessageJob(String name, IProtocolMessage message, int delay) {
        super(name);

        // A null message yields an empty job rather than an exception.
        this.jobMessages = new ArrayList<DelayedProtocolMessage>();
        // Note that null messages are allowed and construction is successful
        // But they are not added to outstanding list
        if (message != null) {
            addMessages(new DelayedProtocolMessage[] { new DelayedProtocolMessage(message, delay) });
        }
    }

    /**
     * Creates a job for a sequence of messages all scheduled to execute after the provided delay.
     * 
     * @param name The name of the job for storage/logging/visualization.
     * @param messages The protocol messages
     * @param delay The delay, in milliseconds
     */
    public SimpleMessageJob(String name, IProtocolMessage[] messages, int delay) {
        super(name);

        if (messages == null) {
            throw new IllegalArgumentException("The list of messages must be assigned");
        }

        // Every element of messages gets the same delay.
        this.jobMessages = new ArrayList<DelayedProtocolMessage>();
        DelayedProtocolMessage[] delayedMessages = new DelayedProtocolMessage[messages.length];
        for (int i = 0; i < messages.length; i++) {
            delayedMessages[i] = new DelayedProtocolMessage(messages[i], delay);
        }
        addMessages(delayedMessages);
    }

    /**
     * Creates a job that sends the given message once for each of the provided delays.
     * 
     * @param name The name of the job for storage/logging/visualization.
     * @param message The protocol message
     * @param delays The delays, in milliseconds
     */
    public SimpleMessageJob(String name, IProtocolMessage message, int[] delays) {
        super(name);

        if (message == null) {
            throw new IllegalArgumentException("The message must be assigned");
        }

        if (delays == null) {
            throw new IllegalArgumentException("The list of delays must be assigned");
        }

        // The same message instance is wrapped once per delay, giving one delivery per entry.
        this.jobMessages = new ArrayList<DelayedProtocolMessage>();
        DelayedProtocolMessage[] delayedMessages = new DelayedProtocolMessage[delays.length];
        for (int i = 0; i < delays.length; i++) {
            delayedMessages[i] = new DelayedProtocolMessage(message, delays[i]);
        }
        addMessages(delayedMessages);
    }

    /**
     * Creates a job that sends each message with the delay at the same position.
     * 
     * @param name The name of the job for storage/logging/visualization.
     * @param messages The protocol messages
     * @param delays The delays, in milliseconds
     */
    public SimpleMessageJob(String name, IProtocolMessage[] messages, int[] delays) {
        super(name);

        if (messages == null) {
            throw new IllegalArgumentException("The list of messages must be assigned");
        }

        if (delays == null) {
            throw new IllegalArgumentException("The list of delays must be assigned");
        }

        // Messages and delays are paired by index, so their lengths must be equal.
        if (messages.length != delays.length) {
            throw new IllegalArgumentException(
                    "The length of the list of messages must match the length of the list of delays");
        }

        this.jobMessages = new ArrayList<DelayedProtocolMessage>();
        DelayedProtocolMessage[] delayedMessages = new DelayedProtocolMessage[messages.length];
        for (int i = 0; i < messages.length; i++) {
            delayedMessages[i] = new DelayedProtocolMessage(messages[i], delays[i]);
        }
        addMessages(delayedMessages);
    }

    /**
     * Creates a job for the provided messages set.
     * 
     * @param name The name of the job for storage/logging/visualization.
     * @param messages The list of messages to save in the job
     */
    public SimpleMessageJob(String name, DelayedProtocolMessage[] messages) {
        super(name);

        if (messages == null) {
            throw new IllegalArgumentException("The list of delayed  messages must be assigned");
        }

        this.jobMessages = new ArrayList<DelayedProtocolMessage>();
        addMessages(messages);
    }

    private void addMessages(DelayedProtocolMessage[] messages) {
        for (DelayedProtocolMessage m : messages) {
            addMessage(m);
        }
    }

    /**
     * Null entries are silently skipped.
     */
    private void addMessage(DelayedProtocolMessage message) {
        if (message != null) {
            this.jobMessages.add(message);
            registerStatusHandler(message);
        }
    }

    @Override
    public int size() {
        // Includes messages no longer waiting; getOutstandingMessages returns only those that
        // still are.
        return jobMessages.size();
    }

    @Override
    public DelayedProtocolMessage[] getOutstandingMessages() {
        List<DelayedProtocolMessage> messages = new ArrayList<DelayedProtocolMessage>();
        for (DelayedProtocolMessage c : jobMessages) {
            // Only messages whose delay has not yet been handled are returned, in insertion order.
            if (c.isWaiting()) {
                messages.add(c);
            }
        }
        return messages.toArray(new DelayedProtocolMessage[0]);
    }
}
