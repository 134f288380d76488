/*
 * Supplies one shared job that holds no messages, so a scheduler loop over it submits nothing.
 */
package lumina.network;

/**
 * Message job without any messages.
 */
public final class EmptyMessageJob extends AbstractProtocolMessageJob{
	
	/**
	 * EMPTY_JOB_NAME is a compile-time constant, so it is already set when this initializer runs.
	 */
	private static final EmptyMessageJob DEFAULT_INSTANCE=new EmptyMessageJob();
	
	private static final String EMPTY_JOB_NAME="EMPTY_JOB";

	private EmptyMessageJob(){
		this(EMPTY_JOB_NAME);
	}

	private EmptyMessageJob(String name){
		super(name);
	}

	/**
	 * 0
	 */
	@Override
	public int size() {
		return 0;
	}

	/**
	 * none, empty array
	 */
	@Override
	public DelayedProtocolMessage[] getOutstandingMessages() {
		// A fresh zero-length array each call.
		return new DelayedProtocolMessage[0];
	}
	
	public static EmptyMessageJob getDefaultInstance(){
		return DEFAULT_INSTANCE;
	}

}
