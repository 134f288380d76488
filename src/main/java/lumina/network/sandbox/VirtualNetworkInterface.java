package lumina.network.sandbox;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import lumina.api.properties.IPropertySet;
import lumina.base.model.Area;
import lumina.base.model.IDeviceDriverFactory;
import lumina.kernel.Logger;
import lumina.network.AbstractGateway;
import lumina.network.AbstractProtocolMessage;
import lumina.network.DelayedProtocolMessage;
import lumina.network.IProtocolMessageJob;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.transport.api.ITransportDriver;

/**
 * Tester implementation for the {@link lumina.network.gateways.api.IGateway interface} used
 * to access a network device gateway.
 * <p>
 * Simulates an interface to a bus that cyclically delivers messages posted by bus members.
 * <p>
 * The {@link #afterStartup(ITransportDriver) startup} of this interface launches a timer that simulates a bus client
 * that sends all the {@link lumina.network.gateways.api.IProtocolMessage message} in the {@link #outgoingQueue outgoing queue}
 * at a specified {@link #getMessageInterval() rate}.
 * <p>
 * The class provides methods for {@link #put adding} commands or events
 * to the message sequence simulating a bus id in a pipeline.
 */
public class VirtualNetworkInterface extends AbstractGateway {
	
	private static final boolean DIAGNOSTIC = true;

	/**
	 * Built during class initialisation. The constructor uses only compile-time constants, so it
	 * does not depend on fields declared below it.
	 */
	private static final VirtualNetworkInterface DEFAULT_INSTANCE = new VirtualNetworkInterface();

	private static final IDeviceDriverFactory DRIVER_FACTORY = new VirtualNetworkDriverFactory();
	
	public static final int MAX_WAIT_INTERVAL_MILLIS = 1000;
	
	private static final String DEFAULT_NAME = "NetworkTesterInterface";
	private static final int DEFAULT_INTERVAL = Timing.MESSAGE_INTERVAL;


	public static VirtualNetworkInterface getDefault() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * A Timer starts its thread on construction, so the thread exists even before startup; it is
	 * a daemon, so an instance that is never closed does not keep the program running.
	 */
	private Timer messageSimulatorTimer = new Timer(true);
	
	private void scheduleMessageSimulatorTimer() {
		TimerTask timerTask = new TimerTask() {
			public void run() {
				// DelayQueue.poll returns only messages whose delay has expired, otherwise null.
				// At most one message leaves per tick, so three ready messages at 50 ms take about
				// 100 ms after the first.
				DelayedProtocolMessage message = outgoingQueue.poll();
				if (message != null) {
					// While the driver is closed, a polled message is dropped, not put back.
					if (VirtualNetworkInterface.this.isCommDriverOpen) {
						Logger.getInstance().log(4, "Sending message: " + message.toString());
						VirtualNetworkInterface.this.notifyProtocolMessageReceived(message.getDecoratedMessage());
					}
				}
			}};
	
		// Runs at a fixed rate from time zero. The interval is read only here, so later changes
		// apply only to a new schedule.
		this.messageSimulatorTimer.scheduleAtFixedRate(	
				timerTask,
				0l,
				this.getMessageInterval());
	}
	
	/**
	 * A cancelled Timer cannot be rescheduled, so a fresh one is made after close(). Each call
	 * adds another task to the timer.
	 */
	private void startMessageSimulatorTimer() {
		if (this.messageSimulatorTimer == null) {
			this.messageSimulatorTimer = new Timer(true);
		}

		this.scheduleMessageSimulatorTimer();
		Logger.getInstance().log(4, "Message dispacher task started.");
	}

	private void stopMessageSimulatorTimer() {
		if (this.messageSimulatorTimer != null) {
			this.messageSimulatorTimer.cancel();
			this.messageSimulatorTimer = null;
			Logger.getInstance().log(4, "Message dispacher task stopped.");
		}
	}	


	private void checkIsOpen() {
		if (!super.isOpen()) {
			throw new IllegalStateException(
					"The network interface is not open");
		}
	}
	
	/**
	 * Releases messages by delay expiry, not by insertion order.
	 */
	private final DelayQueue<DelayedProtocolMessage> outgoingQueue =
		new DelayQueue<DelayedProtocolMessage>();
	
	/**
	 * Holds messages the application sends through this gateway. They are read back by getNext,
	 * peek and getAll.
	 */
	private final BlockingDeque<IProtocolMessage> incommingMessageQueue =
		new LinkedBlockingDeque<IProtocolMessage>();


	
	/**
	 * Written by startup and shutdown, and read by the timer thread.
	 */
	private volatile boolean isCommDriverOpen;
	
	
	/**
	 * Constructs an interface simulating a bus receiving commands and events
	 * at default message send interval rate.
	 * <p>
	 * This constructor shall be called by default from static
	 * {@link VirtualNetworkInterface#getDefault() factory method}.
	 */
	public VirtualNetworkInterface() {
		this(DEFAULT_NAME, DEFAULT_INTERVAL);
	}

	
	/**
	 * Constructs an interface simulating a bus receiving commands and events
	 * at a specified message send interval rate.
	 * 
	 * @param sendRate
	 * 		An integer constant indicating how many milliseconds
	 * 		shall be interleaved between two subsequent message sends.
	 * 
	 * @see #getMessageInterval()
	 */
	public VirtualNetworkInterface(int sendRate) {
		this(DEFAULT_NAME, sendRate);
	}

	
	/**
	 * Constructs an network interface
	 * simulating a bus receiving commands and events
	 * at a specified message send interval rate.<br>
	 * 
	 * @param interval
	 * 		Delay (in milliseconds) between two consecutive
	 * 		{@link IProtocolMessage message} requests.<br>	
	 * 
	 * @throws IllegalArgumentException
	 *   --- if the sending delay is not positive number.
	 */
	public VirtualNetworkInterface(String name, int interval) {
		super(name);

		// Must be at least 1 ms; scheduleAtFixedRate also rejects periods of zero or less.
		if (interval < 1) {
			throw new IllegalArgumentException("The message send interval must be positive");
		}

		super.setMessageInterval(interval);
		
	}

	
	@Override
	protected String getGatewayProblem() {
		return null;
	}

	
	@Override
	protected String getGatewayProblemResolution() {
		return null;
	}

	
	public String getGatewayConnectionName() {
		return "Virtual Interface";
	}

	
	@Override
	protected boolean probeGatewayAvailability() {
		return true;
	}

	
	/**
	 * Inserts the specified {@link IProtocolMessage message} into this interface
	 * outgoing queue and after the specified delay makes the message available
	 * for the processing.
	 * 
	 * @param message
	 * 		A {@link IProtocolMessage message} that for the applications
	 * 		using this interface is supposed to be delivered through the bus.
	 * 		Cannot be <code>null</code>.
	 * 
	 * @param delay
	 * 		Delay (in milliseconds) between after which the message is
	 * 		available for the processing.<br>
	 *   
	 * @see #getMessageInterval()
	 */
	public void put(IProtocolMessage message, int delay) {
		outgoingQueue.put(new DelayedProtocolMessage(message, delay));
	}


	/**
	 * Inserts the specified {@link DelayedProtocolMessage message} into this interface
	 * outgoing queue and after the specified delay makes the message available
	 * for the processing.
	 * 
	 * @param delayedMessage
	 * 		A delayed message {@link DelayedProtocolMessage decorator}
	 * 		that for the applications using this interface is supposed to be delivered
	 * 		through the bus.<br>
	 * 		Cannot be <code>null</code>.
	 *   
	 * @see #getMessageInterval()
	 * 
	 * @throws NullPointerException
	 *   --- if the delayed message is <code>null</code>.
	 */
	public void put(DelayedProtocolMessage delayedMessage) {
		outgoingQueue.put(delayedMessage);
	}

	
	
	/**
	 * Inserts the specified {@link IProtocolMessage message} into this interface
	 * outgoing queue and makes the message instantly available for the processing.
	 * <p>
	 * The delay property is set to zero.
	 * 
	 * @param message
	 * 		A message that for the applications
	 * 		using this interface is supposed to be delivered through the bus.
	 * 		Cannot be <code>null</code>.
	 * 
	 * @see #getMessageInterval()
	 */
	public void put(IProtocolMessage message) {
		// A zero delay makes the message ready from the next timer tick on.
		outgoingQueue.put(new DelayedProtocolMessage(message, 0L));
	}

	
	/**
	 * Makes the first message in the queue available for receiving applications.
	 * <p>
	 * The method does not wait; if no message is available in the queue
	 * it returns <code>null</code>.
	 * <p>
	 * Message ordering it not guaranteed to be strictly correct and 
	 * in some cases safe/atomic timed waiting operations
     * should be used. e.g. {@link #getNext(long)}. 
	 * 
	 * @throws IllegalStateException
	 *   --- if the interface is not open.
	 *
	 * @throws InterruptedException
	 * 
	 * @see #getNext(long)
	 */
	public synchronized IProtocolMessage getNext() throws InterruptedException {
		this.checkIsOpen();
		return incommingMessageQueue.poll();
	}

	/**
	 * Makes the first message in the queue available for receiving applications
	 * within a specified waiting time.
	 * <p>
	 * The thread requesting the message is blocked until a message is
	 * available in the queue, or a specified amount of time has elapsed.<br>
	 * If no message is available in the period
	 * the method returns <code>null</code>
	 * 
	 * @param timeoutMillis
	 * 		The maximum time to wait before returning, in milliseconds.
	 *
	 * @throws IllegalStateException
	 *   --- if the interface is not open.
	 *
	 * @throws InterruptedException
	 */
	public synchronized IProtocolMessage getNext(long timeoutMillis) throws InterruptedException {
		this.checkIsOpen();
		// The wait happens while holding this object's lock, so peek, getAll and the other getNext
		// calls block for up to the timeout.
		return incommingMessageQueue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns the first message in the queue, or
	 * <tt>null</tt> if no messages are available in the queue.<br>
	 * The message is not deleted from the queue.
	 * 
	 * @return
	 * 		The first message in the queue, or
	 * 		<tt>null</tt> if no messages are available in the queue.
	 * 
	 * @see #getNext(long)
	 */
	public synchronized IProtocolMessage peek() {
		return incommingMessageQueue.peek();
	}

	
	/**
	 * Makes the first message in the queue available for receiving applications
	 * within a specified waiting time. Waiting time is set equal to maximum interval
	 * span that two messages can be sent in batch.
	 * <p>
	 * This way of waiting allows to iterate messages in the queue until its
	 * empty, or there is no new arrived messages.
	 * <p>
	 * The thread requesting the message is blocked until a message is
	 * available in the queue, or a specified amount of time has elapsed.
	 * For this method the timeout is set to {@link #MAX_WAIT_INTERVAL_MILLIS},
	 * by default.<br>
	 * If no message is available in the period
	 * the method returns <code>null</code>
	 * 
	 * @throws IllegalStateException
	 *   --- if the interface is not open.
	 *
	 * @throws InterruptedException
	 * 
	 * @see #getNext(long)
	 */
	public synchronized IProtocolMessage waitNext() throws InterruptedException {
		// The lock is reentrant, so calling the synchronized getNext from here is allowed. The
		// wait is 1000 ms.
		return this.getNext(MAX_WAIT_INTERVAL_MILLIS);
	}

	/**
	 * Not synchronized. Discards messages until a full second passes with none arriving. Throws if
	 * the interface is not open.
	 */
	public void waitEmptyQueue() throws InterruptedException {
		while (this.getNext(MAX_WAIT_INTERVAL_MILLIS) != null) {};
	}

	/**
	 * Return all messages in the queue.
	 * 
	 * @throws IllegalStateException
	 *   --- if the interface is not open.
	 * 
	 * @return
	 * 		The array of all messages in the queue.<br>
	 * 		Cannot be <code>null</code>.
	 */
	public synchronized AbstractProtocolMessage[] getAll() {
		this.checkIsOpen();
		// A typed toArray throws ArrayStoreException if any queued message is not an
		// AbstractProtocolMessage.
		return incommingMessageQueue.toArray(
				new AbstractProtocolMessage[0]);
	}

	
	/**
	 * Writes all messages in the current incomming queue to the log.
	 * <p>
	 * This method is only used in diagnostic mode
	 */
	public final void dumpIncommingQueue() {
		if (DIAGNOSTIC) {
			// getAll throws when the interface is not open.
			for (IProtocolMessage message: this.getAll()) {
				Logger.getInstance().log(4, message.toString());
			}
		}
	}


	@Override
	protected void afterShutdown(ITransportDriver driver) {
		// The flag is cleared first, so the still-running timer stops delivering before shutdown
		// proceeds.
		this.isCommDriverOpen = false;
		super.afterShutdown(driver);
	}


	public void afterStartup(ITransportDriver driver) {
		// The flag is set before the timer starts, so the first tick, at time zero, already
		// delivers.
		super.notifyGatewayFound();
		this.isCommDriverOpen = true;
		this.startMessageSimulatorTimer();
	}

	
	public IDeviceDriverFactory getDriverFactory() {
		return DRIVER_FACTORY;
	}

	
	@Override
	protected boolean sendProtocolMessage(
			IProtocolMessage message,
			ITransportDriver driver) {
		if (DIAGNOSTIC) {
			Logger.getInstance().log(4, "Message received: " + message.toString());
		}
		
		// LinkedBlockingDeque holds up to Integer.MAX_VALUE elements. add throws rather than
		// returning false when full.
		return incommingMessageQueue.add(message);
	}


	
	public int[] getSupportedMessageIntervals() {
		// Returns null here, whereas the hysteresis periods are an empty array.
		return null;
	}


	public int[] getSupportedHysteresisPeriods() {
		return new int[0];
	}


	public boolean hasTransportLink() {
		return true;
	}
	
	public void beforeStartup(ITransportDriver driver) {}
	public void removeTransportDriverInternal(ITransportDriver driver) {}
	public void setDefaultTransportDriverSettings(IPropertySet transportSettings) {}
	public void setTransportDriverInternal(ITransportDriver driver) {}
	public IProtocolMessageJob requestAreaScan(Area area) { return null; }
	
	
	@Override
	public void close() {
		// The timer is stopped before the superclass closes, so no message is delivered during
		// close.
		this.stopMessageSimulatorTimer();
		super.close();
	}
	
}
