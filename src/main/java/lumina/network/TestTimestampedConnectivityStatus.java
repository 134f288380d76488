/*
 * Checks which timestamp a TimestampedConnectivityStatus reports when it is built alone or from a
 * previous status. Built alone, each of the four states reports the value passed in. Built after
 * an OFFLINE or PROBED status, a PROBED or OFFLINE status reports the timestamp of the first
 * OFFLINE in that chain. An UNKNOWN status reports its own timestamp, and an OFFLINE built after
 * it starts a new chain.
 */
package lumina.network;

import junit.framework.TestCase;

public class TestTimestampedConnectivityStatus extends TestCase {

	public void testBasicGetTimestamp() throws InterruptedException {
		TimestampedConnectivityStatus offline = new TimestampedConnectivityStatus(ConnectivityStatus.OFFLINE, 123);
		assertEquals(offline.getTimestamp(), 123);
		
		TimestampedConnectivityStatus online = new TimestampedConnectivityStatus(ConnectivityStatus.ONLINE, 456);
		assertEquals(online.getTimestamp(), 456);
		
		TimestampedConnectivityStatus probed = new TimestampedConnectivityStatus(ConnectivityStatus.PROBED, 789);
		assertEquals(probed.getTimestamp(), 789);
		
		TimestampedConnectivityStatus unknown = new TimestampedConnectivityStatus(ConnectivityStatus.UNKNOWN, 123);
		assertEquals(unknown.getTimestamp(), 123);
	}

	public void testBasicOfflineProbeTransitivity() throws InterruptedException {
		TimestampedConnectivityStatus offline1 = new TimestampedConnectivityStatus(ConnectivityStatus.OFFLINE, 123);
		// The PROBED status's own 567 is ignored in favour of the 123 of the OFFLINE status before
		// it.
		TimestampedConnectivityStatus probed = new TimestampedConnectivityStatus(ConnectivityStatus.PROBED, 567, offline1);
		assertEquals(probed.getTimestamp(), 123);
	}
	public void testBasicOfflineTransitivity() throws InterruptedException {
		TimestampedConnectivityStatus offline1 = new TimestampedConnectivityStatus(ConnectivityStatus.OFFLINE, 123);
		TimestampedConnectivityStatus probed1 = new TimestampedConnectivityStatus(ConnectivityStatus.PROBED, 456, offline1);
		TimestampedConnectivityStatus probed2 = new TimestampedConnectivityStatus(ConnectivityStatus.PROBED, 789, probed1);
		TimestampedConnectivityStatus offline2 = new TimestampedConnectivityStatus(ConnectivityStatus.OFFLINE, 1012, probed2);
		// After two PROBED links and two more OFFLINE links, the chain still reports 123, the time
		// of the first OFFLINE.
		TimestampedConnectivityStatus offline3 = new TimestampedConnectivityStatus(ConnectivityStatus.OFFLINE, 1034, offline2);
		assertEquals(offline3.getTimestamp(), 123);
	}

	public void testBasicOfflineUnknownTransitivity() throws InterruptedException {
		TimestampedConnectivityStatus offline1 = new TimestampedConnectivityStatus(ConnectivityStatus.OFFLINE, 123);
		TimestampedConnectivityStatus unknown1 = new TimestampedConnectivityStatus(ConnectivityStatus.UNKNOWN, 567, offline1);
		// An UNKNOWN status after OFFLINE does not inherit the earlier time; it reports its own
		// 567.
		assertEquals(unknown1.getTimestamp(), 567);
		
		TimestampedConnectivityStatus unknown2 = new TimestampedConnectivityStatus(ConnectivityStatus.UNKNOWN, 789, offline1);
		assertEquals(unknown2.getTimestamp(), 789);
		
		// Following UNKNOWN, the new OFFLINE status reports its own 890 rather than the earlier
		// 123.
		TimestampedConnectivityStatus offline2 = new TimestampedConnectivityStatus(ConnectivityStatus.OFFLINE, 890, unknown2);
		assertEquals(offline2.getTimestamp(), 890);
	}
}
