package lumina.extensions.drivers.x10;

import java.io.FileInputStream;

import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.base.model.ProjectModel;
import lumina.base.model.devices.BlindDevice;
import lumina.base.model.devices.IncandescentLampDevice;
import lumina.base.model.devices.status.OnOffIntensityStatus;
import lumina.extensions.drivers.x10.X10Message.X10MessageType;
import lumina.extensions.drivers.x10.cm17a.CM17ACommandByteRepresentation;
import lumina.extensions.drivers.x10.cm17a.CM17AGateway;
import lumina.network.NullDeviceDriver;
import lumina.network.PtyGatewayTest;
import lumina.network.gateways.api.INetworkAddress;

import standin.CM17AStandIn;

/**
 * An X10 lamp in a project whose interface is a CM17A on a serial port (one end of a socat
 * pseudo-terminal pair); the test reads the other end.
 */
public class TestCM17AGateway extends PtyGatewayTest {

	private FileInputStream transmitter;

	protected void setUp() throws Exception {
		super.setUp();
		transmitter = new FileInputStream(port("dev"));
	}

	protected void tearDown() throws Exception {
		try {
			transmitter.close();
		} finally {
			super.tearDown();
		}
	}

	/** The next two bytes the transmitter receives, high byte first, within 5 s. */
	private int nextCommand() throws Exception {
		for (int i = 0; i < 500 && transmitter.available() < 2; i++) {
			Thread.sleep(10);
		}
		assertTrue(transmitter.available() >= 2);
		return transmitter.read() << 8 | transmitter.read();
	}

	/**
	 * The lamp gets its X10 driver from the gateway's factory; switching and dimming it writes one
	 * command each, and the gateway's level estimate follows them. A blind, which X10 cannot drive,
	 * gets a driver that sends nothing.
	 */
	public void testLampThroughCM17A() throws Exception {
		CM17AGateway gateway = new CM17AGateway();
		ProjectModel model = ProjectModel.getInstance();
		Area area = project(gateway, port("gw"));
		Device lamp = model.createDevice(area, IncandescentLampDevice.class.getName(), null);
		X10NetworkAddress b12 = new X10NetworkAddress('B', 12);
		((X10OnOffIntensityDriver) lamp.getDriver()).setAddresses(new INetworkAddress[] { b12 });
		OnOffIntensityStatus status = (OnOffIntensityStatus) lamp.getStatus();
		// nothing sent yet: the estimate starts at 0
		assertEquals(0, gateway.getIntensityLevel(b12));

		status.switchOn(true, true);
		int command = nextCommand();
		assertEquals(new CM17ACommandByteRepresentation(X10Message.turnOn(b12, gateway)).getMessageBytes() & 0xFFFF, command);
		assertEquals(b12 + " " + X10MessageType.ON, CM17AStandIn.decode(command));
		assertEquals(100, gateway.getIntensityLevel(b12));
		status.setIntensity(50, true);
		assertEquals("B " + X10MessageType.BRIGHT, CM17AStandIn.decode(nextCommand()));
		status.setIntensity(20, true);
		assertEquals("B " + X10MessageType.DIM, CM17AStandIn.decode(nextCommand()));
		assertEquals(95, gateway.getIntensityLevel(b12));
		status.switchOn(false, true);
		assertEquals(b12 + " " + X10MessageType.OFF, CM17AStandIn.decode(nextCommand()));
		assertEquals(0, gateway.getIntensityLevel(b12));

		Device blind = model.createDevice(area, BlindDevice.class.getName(), null);
		assertTrue(blind.getDriver() instanceof NullDeviceDriver);
	}

	/**
	 * The next lamp after C3 gets unit 4 of house A; a lamp whose address is undefined
	 * is refused and puts nothing on the line.
	 */
	public void testAllocationAndUndefinedAddress() throws Exception {
		CM17AGateway gateway = new CM17AGateway();
		ProjectModel model = ProjectModel.getInstance();
		Area area = project(gateway, port("gw"));
		Device first = model.createDevice(area, IncandescentLampDevice.class.getName(), null);
		first.getDriver().setAddresses(new INetworkAddress[] { new X10NetworkAddress('C', 3) });
		Device next = model.createDevice(area, IncandescentLampDevice.class.getName(), null);
		assertEquals(new X10NetworkAddress('A', 4), next.getDriver().getAddresses()[0]);

		next.getDriver().clearAddresses();
		try {
			((OnOffIntensityStatus) next.getStatus()).switchOn(true, true);
			fail("a command for an undefined address");
		} catch (IllegalArgumentException e) {
		}
		Thread.sleep(300);
		assertEquals(0, transmitter.available());
	}
}
