package lumina.network;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is used to track the real connectivity status of a network
 * address. An instance of this class holds the current status and the
 * timestamp of the last offline status, so that an offline condition is
 * "sticky" across the statuses that follow it.
 */
public class TimestampedConnectivityStatus {
	/** Timestamp of application launch; used for marking UNKNOWN statuses */
	private static final long APP_INIT_TIMESTAMP = System.currentTimeMillis();
	/** Used timestamps of no connectivity event */
	private static final long NO_TIMESTAMP = 0;
	/** Initial, unknown status. */
	public static final TimestampedConnectivityStatus UNKNOWN = new TimestampedConnectivityStatus(ConnectivityStatus.UNKNOWN, APP_INIT_TIMESTAMP);
	/** Formatter to prepare the timestamp part of the human-readable message */
	private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/** Getter for the default timestamp format. */
	public static DateFormat getTimestampFormat() {
		// Returns the shared instance used by toString, not a copy.
		return TIMESTAMP_FORMAT;
	}
	
	/** Connectivity status */
	private final ConnectivityStatus status;
	/** Timestamp of the last connectivity event */
	private final long timestamp;
	/** Timestamp of the first disconnection event in this "sticky"
	 *  disconnection state. Used to remember when the first disconnection
	 *  happened even if eventually replaced by another connectivity status.
	 */
	private final long lastOfflineTimestamp;
	/** Is there an offline condition, either due to this status or
	 * propagated from a previous one? */
	private boolean inheritedOffLineCondition;
	
	/**
	 * Creates a new connectivity status.
	 * @param newStatus The current connectivity status.
	 * @param instant The timestamp in milliseconds, since the epoch, when the
	 * new connectivity status is observed.
	 * @param lastStatus Previous connectivity status.
	 */
	public TimestampedConnectivityStatus(ConnectivityStatus newStatus, long instant, TimestampedConnectivityStatus lastStatus) {
		status = newStatus;
		
		// Offline sets the flag and UNKNOWN clears it. Any other status that is not online copies
		// the previous flag, so an offline condition survives later non-online statuses. Online,
		// or no previous status, leaves it false.
		if (newStatus.isOffline())
			inheritedOffLineCondition = true;
		else if (newStatus == ConnectivityStatus.UNKNOWN)
			inheritedOffLineCondition = false;
		else if (lastStatus != null && !newStatus.isOnline())
			inheritedOffLineCondition = lastStatus.inheritedOffLineCondition;
		
		// Keeps the first offline instant across a run. Offline at 1000 followed by offline at
		// 5000 gives timestamp and lastOfflineTimestamp of 1000. Online and UNKNOWN reset
		// lastOfflineTimestamp to NO_TIMESTAMP, and a status that follows no offline one keeps
		// none. Without a previous status, the timestamp takes the instant.
		if (lastStatus == null) {
			timestamp = instant;
			lastOfflineTimestamp = newStatus.isOffline() ? instant : NO_TIMESTAMP;
		} else if (newStatus.isOnline()) {
			timestamp = instant;
			lastOfflineTimestamp = NO_TIMESTAMP;
		} else if (newStatus.isOffline()) {
			if (lastStatus.lastOfflineTimestamp != NO_TIMESTAMP) {
				timestamp = lastStatus.lastOfflineTimestamp;
				lastOfflineTimestamp = lastStatus.lastOfflineTimestamp;
			} else {
				timestamp = instant;
				lastOfflineTimestamp = instant;
			}
		} else {
			if (newStatus == ConnectivityStatus.UNKNOWN) {
				timestamp = instant;
				lastOfflineTimestamp = NO_TIMESTAMP;
			} else {
				// The offline instant, or NO_TIMESTAMP, carries over.
				timestamp = instant;
				lastOfflineTimestamp = lastStatus.lastOfflineTimestamp;
			}
		}
	}
	
	/**
	 * Further abstracts the constructor {@link #TimestampedConnectivityStatus(ConnectivityStatus, long, TimestampedConnectivityStatus) }.
	 * @see #TimestampedConnectivityStatus(ConnectivityStatus, long, TimestampedConnectivityStatus)
	 */
	public TimestampedConnectivityStatus(ConnectivityStatus newStatus, long instant) {
		this(newStatus, instant, null);
	}

	/** Have we encountered an offline condition, either now or previously? */
	public boolean isOffline() {
		return inheritedOffLineCondition;
	}
	/** Are we in an online status (the encountered status is online)? */
	public boolean isOnline() {
		return status.isOnline();
	}
	
	/** Getter for the current status */
	public ConnectivityStatus getStatus() {
		return status;
	}
	/**
	 * Getter for either the timestamp of the first disconnection event,
	 * when the "sticky" disconnection mechanism is on, or the timestamp of
	 * the current status.
	 * @see #timestamp
	 * @see #lastOfflineTimestamp
	 */
	public long getTimestamp() {
		// While the offline flag holds, this reports when the offline run began. Offline at 1000
		// followed by a non-online status at 3000 reports 1000.
		if (isOffline()) {
			return lastOfflineTimestamp;
		} else {
			return timestamp;
		}
	}
	
	/**
	 * Compares the raw timestamp, not getTimestamp. Equal timestamps do not count as older.
	 */
	public boolean isOlderThan(TimestampedConnectivityStatus other) {
		if (timestamp < other.timestamp)
			return true;
		else
			return false;
	}
	
	/**
	 * Generates a human-readable summary.
	 */
	@Override
	public String toString() {
		Date date = new Date(getTimestamp());
		// The formatter is shared by every status, so it is the lock.
		synchronized (TIMESTAMP_FORMAT) {
			return status.toString() + " [" + TIMESTAMP_FORMAT.format(date) + "]";
		}
	}
}
