package lumina.network;

import java.util.LinkedList;
import java.util.List;

import lumina.network.gateways.api.IProtocolMessage;

/**
 * Job over size() messages. It is finished once every message given to registerStatusHandler has
 * been executed, canceled or set in error.
 */
public abstract class AbstractProtocolMessageJob implements IProtocolMessageJob {

		// Counts executed or canceled messages and notifies when the job is finished.
		private class MessageStatusHandler implements IProtocolMessage.MessageListener {

			@Override
			public final void canceled(final IProtocolMessage command) {
				// Both callbacks count alike, so a job finishes whether its messages succeed or
				// not.
				sentMessages++;
				if (isFinished()) {
					notifyFinished();
				}
			}

			@Override
			public final void executed(final IProtocolMessage command) {
				sentMessages++;
				if (isFinished()) {
					notifyFinished();
				}
			}
			
		}

		// Name of the task.
		private final String jobName;

		private final List<MessageJobListener> listeners;

		private final MessageStatusHandler messageStatusHandler;

		// Number of messages executed or canceled.
		private int sentMessages;

		// **********************************************************
		// Constructors: it must be called by ancestor constructors.
		// **********************************************************
		public AbstractProtocolMessageJob(final String name) {
			listeners = new LinkedList<MessageJobListener>();
			messageStatusHandler = new MessageStatusHandler();
			jobName = name;
		}

		// **********************************************************
		// Private Instance Methods: they cannot be called by outer context
		// or subclasses.
		// **********************************************************
		private void notifyFinished() {
			// Iterates over a copy, so a listener may add or remove listeners while being
			// notified.
			MessageJobListener[] safeListeners = listeners
					.toArray(new MessageJobListener[0]);
			for (int i = 0; i < safeListeners.length; i++) {
				MessageJobListener l = safeListeners[i];
				l.finished(this);
			}
			
		}

		/**
		 * To be called by subclasses. Register an handler to follow the trigger (or failure)
		 * of the task.
		 * 
		 * @param message
		 */
		protected void registerStatusHandler(final IProtocolMessage message) {
			// On an AbstractProtocolMessage this replaces any listener already set, since such a
			// message holds only one.
			message.setListener(messageStatusHandler);
		}

		// **********************************************************
		// Public Instance Methods: it may be called by outer context.
		// **********************************************************
		@Override
		public final void addListener(final MessageJobListener listener) {
			listeners.add(listener);

		}

		@Override
		public final void removeListener(final MessageJobListener listener) {
			listeners.remove(listener);

		}

		@Override
		public final String getName() {
			return jobName;
		}

		
		@Override
		public abstract int size();
		
		@Override
		public final void cancel() {

		}

		@Override
		public final int getSentCount() {
			return sentMessages;
		}

		@Override
		public final boolean isFinished() {
			// A job of size 0 reports finished at once, but no finished notification fires,
			// because no message ever calls back.
			return size() == getSentCount() ? true : false;
		}

}
