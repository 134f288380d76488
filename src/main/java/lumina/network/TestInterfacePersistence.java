/*
 * Checks that a project's serial gateways and device addresses survive a save to XML and a restore
 * into a fresh project, and that address objects can be rebuilt from their class name and text.
 * The serial helper builds a gateway with an RS232 driver. The settings helper reduces a gateway
 * to a list of its class, port and four line parameters, so one list comparison checks them all.
 * The describe helper does the same for a device's driver class and addresses.
 */
package lumina.network;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import lumina.api.properties.IPropertySet;
import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.base.model.Floor;
import lumina.base.model.Project;
import lumina.base.model.Queries;
import lumina.base.model.devices.IncandescentLampDevice;
import lumina.bundles.drivers.ilight.IlightSequenceAddress;
import lumina.bundles.drivers.ilight.PCNodeNetworkAddress;
import lumina.bundles.drivers.ilight.PCNodeProtocol;
import lumina.bundles.drivers.ilight.SI2NetworkAddress;
import lumina.bundles.drivers.ilight.SI2Protocol;
import lumina.extensions.drivers.rs232rxtx.transport.RS232Driver;
import lumina.extensions.drivers.x10.X10NetworkAddress;
import lumina.kernel.util.xml.XML;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;

/**
 * Interfaces with their serial settings, and device addresses, survive the project XML.
 */
public class TestInterfacePersistence extends TestCase {

	private static IGateway serial(AbstractGateway gw, String port, int baud) {
		RS232Driver driver = new RS232Driver();
		driver.setPort(port);
		// The gateway is given the driver's property set before the baud rate is written, so
		// anything it puts in that set cannot replace the requested baud.
		gw.setDefaultTransportDriverSettings(driver.getPropertySet());
		driver.getPropertySet().findPropertyByName("Baud Rate").setValue(baud);
		gw.setTransportDriver(driver);
		return gw;
	}

	private static List<Object> settings(IGateway gw) {
		RS232Driver driver = (RS232Driver) gw.getTransportDriver();
		IPropertySet s = driver.getPropertySet();
		// The gateway class leads the list, so a restored gateway of another type fails the
		// comparison even when its serial values match.
		return Arrays.asList(gw.getClass(), driver.getPortName(), s.findPropertyByName("Baud Rate").getValue(),
				s.findPropertyByName("Data Bits").getValue(), s.findPropertyByName("Stop Bits").getValue(),
				s.findPropertyByName("Parity").getValue());
	}

	private static String describe(Device d) {
		// Arrays.toString prints every address, so a changed address count or value changes the
		// string.
		return d.getDriver().getClass().getName() + Arrays.toString(d.getAddresses());
	}

	/**
	 * An SI2 gateway (even parity, 7 data bits, 2 stop bits) and a PCNode gateway (no parity) are
	 * saved and restored with the same serial settings; a lamp in an area bound to the PCNode
	 * gateway keeps its PCNode driver and address.
	 */
	public void testInterfacesAndAddressesRoundTrip() throws Exception {
		Project p = Project.openProjectNew("P1", "Persistence");
		IGateway si2 = serial(new SI2Protocol(), "/dev/ttyS7", 19200);
		// The baud was set inside the serial helper; these three line settings are written
		// straight into the same driver's property set afterwards.
		IPropertySet s = ((RS232Driver) si2.getTransportDriver()).getPropertySet();
		s.findPropertyByName("Data Bits").setValue(7);
		s.findPropertyByName("Stop Bits").setValue(2);
		s.findPropertyByName("Parity").setValue("EVEN");
		IGateway pcnode = serial(new PCNodeProtocol(), "/dev/ttyS8", 38400);
		p.getNetworkInterfaceManager().addInterface(si2, false);
		p.getNetworkInterfaceManager().addInterface(pcnode, false);
		p.setDefaultInterface(si2);

		Floor f = new Floor("F1", "Floor");
		p.addFloor(f);
		Area shop = new Area("A2", "Shop");
		f.addArea(shop);
		shop.setAreaNumber(4);
		shop.setAreaInterface(pcnode);
		Device spot = new IncandescentLampDevice("D2", "Spot");
		shop.addDevice(spot);
		spot.getDriver().setAddresses(new INetworkAddress[] { new PCNodeNetworkAddress(4, 7) });

		// The restore goes into a separately opened empty project, so nothing can be shared with
		// the saved project except through the XML.
		Project q = Project.openProjectNew("", "");
		q.restoreFromXML(p.saveToXML(XML.createDocument()));
		IGateway[] restored = q.getNetworkInterfaceManager().getInterfaces();
		// Index 0 is compared with si2 and index 1 with pcnode, so these checks also require the
		// restored interfaces to keep the order in which they were added.
		assertEquals(settings(si2), settings(restored[0]));
		assertEquals(settings(pcnode), settings(restored[1]));
		assertEquals(describe(spot), describe(Queries.getAllDevices(q)[0]));
		// Each restored gateway is closed so the test does not leave any of them open.
		for (IGateway gw : restored) {
			gw.close();
		}
	}

	/**
	 * Each address class reads back its own text; an unknown class or one that is not an address
	 * is refused.
	 */
	public void testAddressFactory() {
		AbstractNetworkAddress[] addresses = { new SI2NetworkAddress(3, 12), new PCNodeNetworkAddress(3, 12),
				new IlightSequenceAddress(1, 2, 3, 4), new X10NetworkAddress('B', 12) };
		for (AbstractNetworkAddress a : addresses) {
			// Each address is rebuilt from its class name and toString text; class, text and
			// equals must all match the original.
			AbstractNetworkAddress b = NetworkAddressFactory.createNetworkAddress(a.getClass().getName(), a.toString());
			assertEquals(a.getClass(), b.getClass());
			assertEquals(a.toString(), b.toString());
			assertEquals(a, b);
		}
		// One name has no class and the other is a class that is not an address; both must raise
		// IllegalArgumentException. fail runs only if no exception is thrown, and any other
		// exception type errors the test.
		for (String bad : new String[] { "lumina.network.NoSuchAddress", "java.lang.String" }) {
			try {
				NetworkAddressFactory.createNetworkAddress(bad, "A003:C012");
				fail(bad);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
