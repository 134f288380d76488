package lumina.network;

import java.util.HashMap;
import java.util.Map;

import lumina.kernel.Logger;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Message scheduler that handles jobs: sequences of time delayed messages
 * that can be scheduled, tracked and withdrawn as a whole.
 *  
 */
public class MessageJobScheduler extends
		MessageScheduler {

	/**
	 * This id is not registered in Diagnostic, so these diagnostics are dropped unless an entry is
	 * added there.
	 */
	private static final String DIAG_ID = "lumina.network.MessageJobScheduler";

	/**
	 * Counters of the messages submitted, executed, cancelled and failed.
	 */
    private static final class Statistics {

		private long commandsSubmitted;
		
		private long commandsExecuted;
		
		private long commandsCanceled;

		private long commandsWithError;

		/**
		 * @param n
		 */
		private void incSubmitted(int n){
			this.commandsSubmitted += n;
		}
		
		/**
		 * @param n
		 */
		private void incExecuted(int n){
			this.commandsExecuted += n;
		}
		
		/**
		 * @param n
		 */
		private void incCancelled(int n){
			this.commandsCanceled += n;
		}
		
		/**
		 * @param n
		 */
		private void incError(int n){
			this.commandsWithError += n;
		}
		
		public Statistics(){
		}

		public long getSubmitted(){
			return this.commandsSubmitted;
		}

		public long getExecuted(){
			return this.commandsExecuted;
		}
		
		public long getCancelled(){
			return this.commandsCanceled;
		}
		
		public long getErrors(){
			return this.commandsWithError;
		}

		public String toString(){
			// The output looks like "Sub:3; Can:1; Exe:2; Err:0".
			return "Sub:"+getSubmitted()+"; "+
			"Can:"+getCancelled()+"; "+
			"Exe:"+getExecuted()+"; "+
			"Err:"+getErrors();
		}
	}

	
	private final Statistics statistics;
	
	/**
	 * Makes possible to cancel a particular job
	 */
	private final Map<String, IProtocolMessageJob> outstandingJobs;

	/**
	 * Maps sources to the last job submitted through them. Scheduling a new
	 * job for a source cancels any previous job associated with that source.
	 */
	private final Map<Object, IProtocolMessageJob> exclusiveJobs;
	
	/**
	 * Stop tracking jobs to which we've submitted messages and, therefore,
	 * externally handled
	 */
	private final IProtocolMessageJob.MessageJobListener jobListener;

	public MessageJobScheduler(IGateway ni) {
		super(ni);
    	
    	this.statistics=new Statistics();
		
		this.outstandingJobs=new HashMap<String, IProtocolMessageJob>();
		this.exclusiveJobs=new HashMap<Object, IProtocolMessageJob>();

		this.jobListener=new IProtocolMessageJob.MessageJobListener() {
			/**
			 * This method has to work fine even when
			 * the job does not belong to the scheduler
			 */
			public void finished(IProtocolMessageJob job) {
				// withdrawJob(job) checks identity, so a job this scheduler does not track, or one
				// whose name was reused, is left alone.
				Diagnostic.diagnostic(DIAG_ID, "JOB: "+job.getName()+" finished.");
				//cleanup
				withdrawJob(job);
			}

		};
	}
	
	/**
	 * Adds the messages in the specified job to the schedule
	 * @param job - job that is to be added to the schedule
	 */
	private void scheduleIndividualJobCommands(IProtocolMessageJob job){
		/*
		 * XXX note that below we are reusing the same delays that are part of
		 * the message
		 */
		for(DelayedProtocolMessage m:job.getOutstandingMessages()){
			// Messages already executed are skipped, so rescheduling a partly run job submits only
			// the rest.
			if (!m.isExecuted()){
				schedule(m);
				this.statistics.incSubmitted(1);
			}
		}
	}
	
	
	private void withdrawJobCommands(IProtocolMessageJob job){
		for(DelayedProtocolMessage message:job.getOutstandingMessages()){
			if (!message.isExecuted()){
				/*
				 * Calls the parent MessageScheduler's revoke method
				 */
				revoke(message);

				// Messages of a finished job are not counted as cancelled
				if (!job.isFinished()){
					this.statistics.incCancelled(1);
				}
			}			
		}
		
	}


	/**
	 * It first sends the message to interface. Then it tries to set its own state.
	 * @param message
	 * @return true if message is successfully sent to the interface, false otherwise
	 */
	@Override
	protected final boolean sendMessageToInterface(IProtocolMessage message) {
		// Any exception is turned into an error mark and a false result, so callers never see a
		// send throw.
		try {
			boolean wasSent = super.sendMessageToInterface(message);
			if (wasSent) {
				message.setExecuted();
				this.statistics.incExecuted(1);
			} else{
				message.setError();
				this.statistics.incError(1);
			}
			return wasSent;

		} catch (Exception e){
			Logger.getInstance().log(1, "Message send failed", e);
			message.setError();
			this.statistics.incError(1);
			return false;
		}
	}

	/**
	 * Inserts the commands in the job specified in the schedule
	 * and enables tracking jobs to which we've submitted messages and,
	 * therefore externally handled
	 * 
	 * @param job - the message job to insert into the schedule
	 * @return true for now
	 */
	public final synchronized boolean schedule(IProtocolMessageJob job) {
		
		String jobName = job.getName();
		// The job is registered before its messages are scheduled, so the finished listener can
		// find it and withdraw it.
		this.outstandingJobs.put(jobName, job);

		/*
		 * jobListener removes job from the job list once it has finished!
		 */
		job.addListener(this.jobListener);

		scheduleIndividualJobCommands(job);
		
		// Always returns true.
		return true;
	}

	/**
	 * Schedules a job for the given context, cancelling and withdrawing the
	 * job previously scheduled for that context
	 * @param context
	 * @param job
	 */
	public final synchronized void scheduleExclusive(Object context, IProtocolMessageJob job) {

		IProtocolMessageJob lastSubmittedJob = this.exclusiveJobs.get(context);
		
		// remove old job assigned to this context
		if (lastSubmittedJob != null){
			
			// Only an unfinished job is cancelled, but the old job is always withdrawn, which
			// revokes its unexecuted messages.
			if (!lastSubmittedJob.isFinished()){
				lastSubmittedJob.cancel();
			}
			
			withdrawJob(lastSubmittedJob);
			this.exclusiveJobs.remove(context);
		}
		
		/*
		 * null jobs are meant to remove jobs
		 */
		if (job!=null){
			// A null job only removes the previous job for this context.
			schedule(job);
		}
		
		this.exclusiveJobs.put(context, job);
	}

	/**
	 * Finds a job using its name
	 * @param name - name associated to the job
	 * @return a message job
	 */
	public final synchronized IProtocolMessageJob findJobByName(String name){
		return this.outstandingJobs.get(name);
	}
	
	public final synchronized IProtocolMessageJob withdrawJob(String jobName) {
		IProtocolMessageJob job= findJobByName(jobName);
		
		if (job==null){
			return null;
		}
		
		withdrawJobCommands(job);
				
		this.outstandingJobs.remove(jobName);

		/*
		 * clean up descheduled job listener
		 */
		job.removeListener(this.jobListener);
		return job;
	}
	
	public final synchronized IProtocolMessageJob withdrawJob(IProtocolMessageJob job){
		
		IProtocolMessageJob existingJob= findJobByName(job.getName());
		
		// Identity comparison means a different job that reuses the name is not touched, and null
		// is returned.
		if (existingJob==job){
			withdrawJobCommands(job);
			this.outstandingJobs.remove(job.getName());

			/*
			 * clean up descheduled job listener
			 */
			job.removeListener(this.jobListener);
			return job;
		}
		
		return null;
	}
}
