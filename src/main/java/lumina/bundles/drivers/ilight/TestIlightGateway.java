package lumina.bundles.drivers.ilight;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.base.model.ProjectModel;
import lumina.base.model.devices.IncandescentLampDevice;
import lumina.base.model.devices.status.OnOffIntensityStatus;
import lumina.network.PtyGatewayTest;
import lumina.network.gateways.api.IGateway;

import org.eclipse.swt.widgets.Display;

import standin.IlightStandIn;

/**
 * An SI2 and a PCNode gateway on a serial port (one end of a socat pseudo-terminal
 * pair) with the iLight stand-in on the other end, in a project with a lamp.
 */
public class TestIlightGateway extends PtyGatewayTest {

	/** Pumps the display until the condition holds or 10 s pass. */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		return condition.getAsBoolean();
	}

	/**
	 * The stand-in's reply validates the gateway; a lamp's switch-on frame goes out and the level
	 * the stand-in then reports comes back into the lamp's status and online state.
	 */
	private Device switchLampOn(IlightProtocol gateway, String fieldWidths) throws Exception {
		Thread device = new Thread(() -> {
			try {
				IlightStandIn.main(new String[] { port("dev"), fieldWidths });
			} catch (IOException e) {
				// the pseudo-terminal closed
			}
		});
		device.setDaemon(true);
		device.start();
		Area area = project(gateway, port("gw"));
		assertTrue(await(gateway::hasGatewayConnection));

		Device lamp = ProjectModel.getInstance().createDevice(area, IncandescentLampDevice.class.getName(), null);
		OnOffIntensityStatus status = (OnOffIntensityStatus) lamp.getStatus();
		assertEquals(0, status.getIntensityPercent());
		status.switchOn(true, true);
		assertTrue(await(() -> status.getIntensityPercent() == 100));
		assertTrue(lamp.getConnectivity().getStatus().isOnline());
		assertEquals(IGateway.GatewayConnectionStatus.GATEWAY_CONNECTION_VALIDATED, gateway.getConnectionStatus());
		return lamp;
	}

	public void testSI2Gateway() throws Exception {
		switchLampOn(new SI2Protocol(), "si2");
	}

	/** As SI2; the lamp's address is then typed in the Area:Channel form it is shown in. */
	public void testPCNodeGateway() throws Exception {
		Device lamp = switchLampOn(new PCNodeProtocol(), "pcnode");
		lamp.getDriver().getPropertyManager().findPropertyByName("Address").setValue("A05:C12");
		assertEquals(new PCNodeNetworkAddress(5, 12), lamp.getAddresses()[0]);
	}

	/** A port name that names no port: the gateway stays unconnected and tells why. */
	public void testMissingPort() throws Exception {
		IlightProtocol gateway = new SI2Protocol();
		project(gateway, port("none"));
		assertFalse(gateway.hasGatewayConnection());
		assertNotNull(gateway.getProblemDetails());
		assertTrue(gateway.getTransportDriver().getErrorMessage().contains(port("none")));
	}
}
