/*
 * Timing constants and helpers for sandbox tests.
 */
package lumina.network.sandbox;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import lumina.kernel.Logger;

public final class Timing {

	private static final DateFormat timeStampFormat = new SimpleDateFormat("kk:mm:ss.SSS");
	
	public static final int MESSAGE_INTERVAL = 50;
	public static final int JVM_TOLERANCE    = 25;
	public static final int JVM_FIRST_CALL_TOLERANCE = 75;
	/**
	 * 50 + 25 = 75 ms: one send interval plus slack for scheduling delays.
	 */
	public static final int WAIT_INTERVAL =
		MESSAGE_INTERVAL + JVM_TOLERANCE;
	
	
	private Timing() {}
	
	public static void sleep(int millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("The time ammount must be positive");
		}

		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Synchronized because the shared SimpleDateFormat is not thread-safe; the kk pattern shows
	 * hours 1-24.
	 */
	public synchronized static void tprintln(String message) {
		Logger.getInstance().log(4, timeStampFormat.format(new Date(System.currentTimeMillis())) +
				" : " + message);
	}

}
