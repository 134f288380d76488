package lumina.network;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import junit.framework.TestCase;

import lumina.base.model.Device;
import lumina.base.model.Project;
import lumina.bundles.drivers.ilight.SI2Protocol;
import lumina.extensions.drivers.rs232rxtx.transport.RS232Driver;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.DummyMessage;
import lumina.network.sandbox.TesterOnOffIntensityDevice;
import lumina.network.sandbox.VirtualNetworkInterface;

/**
 * Data-point and link state, status polling and gateway connection events.
 */
public class TestConnectivity extends TestCase {

	private static void waitFor(String what, Object expected, Callable<Object> actual) throws Exception {
		for (int i = 0; i < 150 && !expected.equals(actual.call()); i++) {
			Thread.sleep(20);
		}
		assertEquals(what, expected, actual.call());
	}

	/**
	 * Records the connection events a listener receives.
	 */
	private static final class Events implements IGateway.ConnectionStatusListener {
		final StringBuffer seen = new StringBuffer();

		public void gatewaySearching(IGateway gw) { seen.append("searching "); }
		public void gatewayFound(IGateway gw) { seen.append("found "); }
		public void gatewayConnectionClosed(IGateway gw) { seen.append("closed "); }
		public void gatewayConnectionLost(IGateway gw) { seen.append("lost "); }
		public void transportPortAbsent(IGateway gw) { seen.append("absent "); }
	}

	/**
	 * A request sent marks its data-point probed, an unanswered one marks it offline after the
	 * quarantine, a response marks it online, and a lost connection forgets it. An address never
	 * heard of reads UNKNOWN.
	 */
	public void testDatapointStates() throws Exception {
		VirtualNetworkInterface ni = new VirtualNetworkInterface(20);
		DatapointInfoTable table = (DatapointInfoTable) ni.getDatapointInfoProvider();
		DatapointTimeoutDetector detector = new DatapointTimeoutDetector(table) {
			protected long getQuarantinePeriod() { return 300; }
			protected long getOfflineCheckPeriod() { return 50; }
		};
		ni.addProtocolMessageListener(detector);
		ni.addGatewayConnectionStatusListener(detector);
		StringBuffer seen = new StringBuffer();
		ni.addDatapointStatusListener(new IGateway.DatapointStatusListener() {
			public void probed(IGateway gw, INetworkAddress a) { seen.append("probed "); }
			public void offline(IGateway gw, INetworkAddress a) { seen.append("offline "); }
			public void online(IGateway gw, INetworkAddress a) { seen.append("online "); }
		});
		ni.open();
		DummyMessage request = new DummyMessage(ni, "request", 7, IProtocolMessage.Kind.REQUEST);
		Callable<Object> status = () -> table.getDatapointStatus(request.getNetworkAddress()).getStatus();

		assertEquals(ConnectivityStatus.UNKNOWN, status.call());
		ni.send(request);
		assertEquals(ConnectivityStatus.PROBED, status.call());
		waitFor("unanswered", ConnectivityStatus.OFFLINE, status);
		ni.put(new DummyMessage(ni, "response", 7, IProtocolMessage.Kind.RESPONSE));
		waitFor("answered", ConnectivityStatus.ONLINE, status);
		assertEquals("probed offline online ", seen.toString());
		ni.close();
		assertEquals(ConnectivityStatus.UNKNOWN, status.call());
		// an offline status is dated when it came, not by the status before it
		assertEquals(5000, new TimestampedConnectivityStatus(ConnectivityStatus.OFFLINE, 5000,
				TimestampedConnectivityStatus.UNKNOWN).getTimestamp());
	}

	/**
	 * The link watchdog times out one timeout after start when nothing was heard since, stays
	 * quiet while responses follow requests, times out when a request goes unanswered longer than
	 * the timeout, and is silent once stopped.
	 */
	public void testLinkTimeout() throws Exception {
		AtomicInteger timeouts = new AtomicInteger();
		NetworkLinkTimeoutDetector watchDog = new NetworkLinkTimeoutDetector(1, timeouts::incrementAndGet);
		watchDog.start();
		Thread.sleep(500);
		assertEquals("just started", 0, timeouts.get());
		waitFor("nothing heard", 1, timeouts::get);
		watchDog.messageReceived(new DummyMessage(null, "response", 1, IProtocolMessage.Kind.RESPONSE));
		int heard = timeouts.get();
		Thread.sleep(1200);
		assertEquals(heard, timeouts.get());
		watchDog.messageSent(new DummyMessage(null, "request", 1, IProtocolMessage.Kind.REQUEST));
		waitFor("request unanswered", true, () -> timeouts.get() > heard);
		watchDog.stop();
		int stopped = timeouts.get();
		Thread.sleep(1200);
		assertEquals(stopped, timeouts.get());
	}

	/**
	 * The status poller keeps taking devices from its feeder over several passes and stops once
	 * the feeder is finished.
	 */
	public void testPollerRunsUntilFeederFinished() throws Exception {
		VirtualNetworkInterface ni = new VirtualNetworkInterface(20);
		ni.setRefreshSpeed(40);
		ni.setAllowDevicePolling(true);
		Device device = new TesterOnOffIntensityDevice();
		AtomicInteger taken = new AtomicInteger();
		DeviceFeeder feeder = new DeviceFeeder() {
			protected boolean currentIsValid() { return true; }
			protected void setNext() { }
			public Device next() {
				if (taken.incrementAndGet() == 3) {
					setFinished();
				}
				return device;
			}
		};
		DeviceStatusPoller poller = new DeviceStatusPoller(ni, new MessageJobScheduler(ni), feeder);
		poller.start();
		waitFor("stopped", false, poller::isStarted);
		assertEquals(3, taken.get());
		ni.close();
	}

	/**
	 * The interface manager relays a virtual interface's events: no transport port, gateway
	 * found, and a lost connection on close. An SI2 gateway on a serial port searches for its
	 * gateway, at open and when its watchdog has heard nothing for a timeout, and reports the
	 * closed connection.
	 */
	public void testGatewayEvents() throws Exception {
		NetworkInterfaceManager manager = Project.openProjectNew("P1", "Events").getNetworkInterfaceManager();
		Events events = new Events();
		manager.addConnectionStatusListener(events);
		VirtualNetworkInterface ni = new VirtualNetworkInterface(20);
		manager.addInterface(ni, true);
		assertTrue(ni.hasGatewayConnection());
		manager.closeAllInterfaces();
		assertEquals("absent found lost ", events.seen.toString());

		File dir = Files.createTempDirectory("pty").toFile();
		File port = new File(dir, "gateway");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port,
				"pty,raw,echo=0,link=" + new File(dir, "peer")).start();
		try {
			waitFor("pty made", true, port::exists);
			SI2Protocol si2 = new SI2Protocol();
			RS232Driver driver = new RS232Driver();
			driver.setPort(port.getCanonicalPath());
			si2.setDefaultTransportDriverSettings(driver.getPropertySet());
			si2.setTransportDriver(driver);
			Events si2Events = new Events();
			si2.addGatewayConnectionStatusListener(si2Events);
			si2.setTimeout(AbstractGateway.MIN_TIMEOUT);
			si2.open();
			waitFor("searching", "searching ", si2Events.seen::toString);
			// the watchdog's first tick comes one timeout after open
			Thread.sleep(4000);
			waitFor("searching again", "searching searching ", si2Events.seen::toString);
			si2.close();
			assertEquals("searching searching closed ", si2Events.seen.toString());
		} finally {
			socat.destroy();
			socat.waitFor();
			dir.delete();
		}
	}
}
