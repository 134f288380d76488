package lumina.network;

/**
 * Single message sequence to be submitted to a gateway Scheduler
 */
public interface IProtocolMessageJob {

	/**
	 * The methods of this interface are called by the JobScheduler to signal
	 * completion of corresponding job
	 */
	public interface MessageJobListener {
		/**
		 * MessageJobScheduler's handler withdraws the job and calls removeListener from inside
		 * this callback, so implementations must allow a listener to be removed while listeners
		 * are being notified.
		 */
		void finished(IProtocolMessageJob job);
	}
	
	/**
	 * Adds a message job status listener
	 * @param listener - the status listener to add
	 */
	public void addListener(MessageJobListener listener);
	
	/**
	 * Removes a message job status listener
	 * @param listener - the status listener to remove
	 */
	public void removeListener(MessageJobListener listener);

	/**
	 * Cancels the job
	 */
	@Deprecated
	public void cancel();

	/**
	 * @return the name of the job
	 */
	public String getName();

	/**
	 * @return the number of messages executed
	 */
	public int getSentCount();

	/**
	 * @return true if all the messages of the job has been executed, false otherwise 
	 */
	public boolean isFinished();

	/**
	 * @return the number of messages that this job has scheduled
	 */
	public int size();

	/**
	 * @return the messages of this job
	 */
	public DelayedProtocolMessage[] getOutstandingMessages();
}
