package lumina.network;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * A protocol message storing a delay assigned with it.
 * <p>
 * Decorates another protocol message and expires once the delay has elapsed,
 * so that it can be used in a delay queue.
 */
public class DelayedProtocolMessage extends AbstractProtocolMessage implements Delayed {

	/**
	 * SimpleDateFormat keeps mutable state. "kk" prints hours 1 to 24, so midnight shows as
	 * 24:00:00.000.
	 */
	private static final DateFormat EXPIRY_TIME_STAMP = new SimpleDateFormat("kk:mm:ss.SSS"); //$NON-NLS-1$

	private final IProtocolMessage decorated;

	private final long delayMillis;

	private final long expireTimeStamp;
	
	/**
	 * Constructs a delayed protocol message
	 * <p>
	 * At construction the protocol message is started to count the down.
	 * <p>
	 * @param message the protocol message which will be decorated by this
	 * @param delay the delay until the message expires expressed in milliseconds.
	 */
	public DelayedProtocolMessage(final IProtocolMessage message, final long delay) {
		// Shares the decorated message's gateway. This wrapper's status and listener are separate
		// from those of the decorated message.
		super(message.getInterface());

		decorated = message;
		delayMillis = delay;
		// Expiry is based on System.nanoTime(), so wall-clock changes do not shift it. Example: a
		// delay of 1500 ms adds 1 500 000 000 ns.
		expireTimeStamp = System.nanoTime() + 
				TimeUnit.NANOSECONDS.convert(delayMillis, TimeUnit.MILLISECONDS);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equals use the decorated message and delay, not the expiry time. Two wrappers
		// made at different times for the same message and delay are therefore equal.
		result = prime * result + ((decorated == null) ? 0 : decorated.hashCode());
		result = prime * result + (int) (delayMillis ^ (delayMillis >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DelayedProtocolMessage other = (DelayedProtocolMessage) obj;
		if (decorated == null) {
			if (other.decorated != null)
				return false;
		} else if (!decorated.equals(other.decorated))
			return false;
		if (delayMillis != other.delayMillis)
			return false;
		return true;
	}

	// **************************************************************************
	// Public Interface Method - Delayed Interface.
	// **************************************************************************
	/**
	 * Computes the order of two instances of delayed protocol messages based on its delays.
	 * <p>
	 * {@inheritDoc}
	 * @param o the object to which to compare
	 * @return a negative, 0 or positive integer depending on whether this object has
	 * delay less than, equal to or greater than the specified object
	 * @throws NullPointerException if the specified object is null
	 */
	@Override
	public final int compareTo(final Delayed o) {
		
		int result = 0;
		
		if (this == o) {
			result = 0;
		} else if (o instanceof DelayedProtocolMessage) {
			long otherStamp = ((DelayedProtocolMessage) o).expireTimeStamp;
			result = expireTimeStamp < otherStamp ? -1 : (expireTimeStamp > otherStamp ? 1 : 0);
		} else {
			// Orders by remaining delay, which DelayQueue uses to pick its head. This ordering
			// does not follow equals.
			long thisDelay = getDelay(TimeUnit.NANOSECONDS);
			long otherDelay = o.getDelay(TimeUnit.NANOSECONDS);
			result = thisDelay < otherDelay ? -1 : (thisDelay > otherDelay ? 1 : 0);
		}
		
		return result;
	}

	/**
	 * Returns the original defined period of delay
	 */
	public final long getExpireDelay() {
		return delayMillis;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getDelay(final TimeUnit unit) {

		long now = System.nanoTime();
		// The result is zero or negative once expired, which is when DelayQueue hands the element
		// out.
		return unit.convert(expireTimeStamp - now, TimeUnit.NANOSECONDS);
	}

	/**
	 * Returns the decorated protocol message
	 * @return the decorated protocol message
	 */
	public final IProtocolMessage getDecoratedMessage() {
		return decorated;
	}

	// **************************************************************************
	// Public Interface Method - ProtocolMessage Interface.
	// **************************************************************************
	@Override
	public final byte[] asByteArray() {
		return decorated.asByteArray();
	}

	@Override
	public final INetworkAddress getNetworkAddress() {
		return decorated.getNetworkAddress();
	}

	@Override
	public final Kind getKind() {
		return decorated.getKind();
	}
	/**
	 * Reussa l'istanza di un delayed con un periodo diverso.
	 * <p>
	 * @param delay the "delay (in ms) for the new delayed message
	 * @return the rescheduled delayed message
	 */
	public final DelayedProtocolMessage reschedule(final long delay) {
		// Builds a new wrapper whose countdown starts now. This instance is not changed.
		return new DelayedProtocolMessage(decorated, delay);
	}

	@Override
	public final String toString() {

		// Turns the remaining delay into a wall-clock expiry for display, e.g. 250 ms left at
		// 10:00:00.000 prints @10:00:00.250.
		long expiry = System.currentTimeMillis() + getDelay(TimeUnit.MILLISECONDS);

		StringBuilder cmdBuff = new StringBuilder(decorated.toString());

		cmdBuff.append(" @"); //$NON-NLS-1$
		// The formatter is shared by every message, so it is the lock.
		synchronized (EXPIRY_TIME_STAMP) {
			cmdBuff.append(EXPIRY_TIME_STAMP.format(new Date(expiry)));
		}

		return cmdBuff.toString();
	}
}
