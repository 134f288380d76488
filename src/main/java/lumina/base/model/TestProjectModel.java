package lumina.base.model;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import lumina.api.properties.IProperty;
import lumina.bundles.drivers.ilight.PCNodeNetworkAddress;
import lumina.bundles.drivers.ilight.PCNodeProtocol;
import lumina.bundles.drivers.ilight.SI2NetworkAddress;
import lumina.bundles.drivers.ilight.SI2Protocol;
import lumina.extensions.drivers.rs232rxtx.transport.RS232Driver;
import lumina.network.AbstractGateway;
import lumina.network.DatapointInfoTable;
import lumina.network.NullDeviceDriver;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.sandbox.VirtualNetworkInterface;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Building the device tree through ProjectModel, with channel allocation and the address index.
 */
public class TestProjectModel extends TestCase {

	private static final String DEVICES = "lumina.base.model.devices.";
	private static final String LAMP = DEVICES + "IncandescentLampDevice";

	private final ProjectModel model = ProjectModel.getInstance();
	private final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
	private final IPropertyChangeListener listener = e -> events.add(e);
	private ProjectModel.DeviceConnectivityChangeListener connectivityListener;

	@Override
	protected void setUp() {
		model.addPropertyChangeListener(listener);
	}

	@Override
	protected void tearDown() {
		model.removePropertyChangeListener(listener);
		model.removeDeviceConnectivityListener(connectivityListener);
		model.closeProject();
	}

	/** A new project whose interface is the gateway (its serial port absent), with a floor and an area. */
	private Area newArea(AbstractGateway gateway) {
		Project p = model.newProject();
		RS232Driver port = new RS232Driver();
		port.setPort("/dev/ttyNONE");
		gateway.setTransportDriver(port);
		model.addInterface(p, gateway);
		return model.createArea(model.createFloor(p, null), null);
	}

	private static int channel(Device d) {
		INetworkAddress a = d.getAddresses()[0];
		return a instanceof SI2NetworkAddress ? ((SI2NetworkAddress) a).getChannel() : ((PCNodeNetworkAddress) a).getChannel();
	}

	/**
	 * Creates a floor with its plan image, an area and one device of each class by its class name,
	 * then renames a device; an empty name or an unknown class is a harmless mistake.
	 */
	public void testBuildDeviceTree() {
		Area area = newArea(new SI2Protocol());
		Floor floor = area.getParentFloor();
		Project p = floor.getParentProject();
		assertSame(p, model.getProject());
		assertEquals("F1", floor.getId());
		assertEquals(Floor.NEW_FLOOR_DEFAULT_NAME + " 1", floor.getName());
		assertEquals(1, area.getAreaNumber());

		String[] classes = { "BlindDevice", "ControlPanelDevice", "CourtainsDevice", "CurtainsDevice",
				"FluorescentLampDevice", "IncandescentLampDevice", "ShutterDevice" };
		Device last = null;
		for (int i = 0; i < classes.length; i++) {
			last = model.createDevice(area, DEVICES + classes[i], last);
			assertEquals(DEVICES + classes[i], last.getClass().getName());
			assertEquals("D" + (i + 1), last.getId());
			assertEquals(Device.NEW_DEVICE_DEFAULT_NAME + " " + (i + 1), last.getName());
			assertSame(last, area.getDevices()[i]);
		}
		try {
			model.createDevice(area, DEVICES + "LavaLampDevice", null);
			fail("an unknown device class");
		} catch (IllegalArgumentException e) {
		}
		assertEquals(classes.length, Queries.countAllDevices(p));

		assertEquals(Device.NEW_DEVICE_DEFAULT_NAME + " 7", model.renameItem(last, " Hall lamp "));
		assertEquals("Hall lamp", last.getName());
		model.renameItem(last, "  ");
		assertEquals("Hall lamp", last.getName());

		// A floor shows a plan image of the project until the image is removed
		p.addFloorPlanImage("plan.png", new byte[] { 1, 2, 3 });
		IProperty plan = floor.getPropertyManager().findPropertyByName(Floor.FLOOR_PLAN_PROPERTY_NAME);
		model.changeProperty(floor, plan, "plan.png");
		assertEquals("plan.png", floor.getFloorPlan());
		model.removeFloorPlanImage("plan.png", p);
		assertFalse(floor.isFloorPlanAssigned());
		assertEquals(0, p.listFloorPlanImages().length);
	}

	/**
	 * Places devices on the plan and takes one off, moves devices, areas and floors, then deletes
	 * them; coordinates that do not match the devices are a harmless mistake.
	 */
	public void testArrangeAndDelete() {
		Area a1 = newArea(new SI2Protocol());
		Floor f1 = a1.getParentFloor();
		Project p = f1.getParentProject();
		Floor f2 = model.createFloor(p, f1);
		Area a2 = model.createArea(f2, null);
		Device lamp = model.createDevice(a1, LAMP, null);
		Device blind = model.createDevice(a1, DEVICES + "BlindDevice", lamp);
		assertEquals(Arrays.asList(f1, f2), Arrays.asList(p.getFloors()));

		model.addToPlan(new Device[] { lamp, blind }, new Point[] { new Point(10, 20), new Point(30, 40) });
		assertTrue(lamp.isVisible() && blind.isVisible());
		assertEquals(new Point(30, 40), events.get(events.size() - 1).getNewValue());
		try {
			model.addToPlan(new Device[] { lamp, blind }, new Point[] { new Point(1, 1) });
			fail("one point for two devices");
		} catch (IllegalArgumentException e) {
		}
		model.removeFromPlan(new Device[] { blind });
		assertFalse(blind.isVisible());
		assertSame(a1, blind.getParentArea());

		// A device moved to another floor loses its place on the plan
		lamp.setXCoordinate(10);
		lamp.setYCoordinate(20);
		model.moveDevices(new Device[] { lamp }, a2, null);
		assertSame(a2, lamp.getParentArea());
		assertEquals(Arrays.asList(blind), Arrays.asList(a1.getDevices()));
		assertFalse(lamp.hasValidCoordinates() || lamp.isVisible());
		// An area moved to another floor takes a new area number
		model.moveAreas(new Area[] { a2 }, f1, a1);
		assertEquals(Arrays.asList(a1, a2), Arrays.asList(f1.getAreas()));
		assertEquals(3, a2.getAreaNumber());
		model.moveFloors(new Floor[] { f1 }, p, f2);
		assertEquals(Arrays.asList(f2, f1), Arrays.asList(p.getFloors()));

		model.deleteDevices(new Device[] { blind });
		assertNull(blind.getParentArea());
		model.deleteAreas(new Area[] { a2 });
		assertEquals(Arrays.asList(a1), Arrays.asList(f1.getAreas()));
		model.deleteFloors(new Floor[] { f1 });
		assertEquals(Arrays.asList(f2), Arrays.asList(p.getFloors()));
		assertEquals(0, Queries.countAllDevices(p));
		assertTrue(model.isProjectDirty());
	}

	/**
	 * An area under a second interface that has no driver for a lamp: a lamp moved there gets one
	 * that sends nothing. With two gateways of one kind, and so of one name, an area's interface
	 * choices name each interface once.
	 */
	public void testAreaOfAnotherInterface() {
		Area a1 = newArea(new SI2Protocol());
		Project p = a1.getParentFloor().getParentProject();
		VirtualNetworkInterface dark = new VirtualNetworkInterface() {
			public IDeviceDriverFactory getDriverFactory() {
				return (type, device) -> null;
			}
		};
		model.addInterface(p, dark);
		Area a2 = model.createArea(a1.getParentFloor(), a1);
		a2.setAreaInterface(dark);
		Device lamp = model.createDevice(a1, LAMP, null);
		model.moveDevices(new Device[] { lamp }, a2, null);
		assertSame(a2, lamp.getParentArea());
		assertTrue(lamp.getDriver() instanceof NullDeviceDriver);

		AbstractGateway second = new SI2Protocol();
		second.setTransportDriver(new RS232Driver());
		model.addInterface(p, second);
		String[] choices = a1.getPropertyManager().findPropertyByName(Messages.getString("Area.interface")).getChoices();
		assertEquals(Arrays.asList(Messages.getString("Area.projectDefault"), second.getGatewayConnectionName(),
				dark.getGatewayConnectionName()), Arrays.asList(choices));
	}

	/**
	 * Lamps created in an area under a PCNode or an SI2 gateway get channels 1 and 2; a
	 * lamp moved to another area takes that area's next channel.
	 */
	public void testChannelAllocation() {
		for (AbstractGateway gateway : new AbstractGateway[] { new PCNodeProtocol(), new SI2Protocol() }) {
			Area area = newArea(gateway);
			Device l1 = model.createDevice(area, LAMP, null);
			Device l2 = model.createDevice(area, LAMP, l1);
			assertEquals(1, channel(l1));
			assertEquals(2, channel(l2));

			Area other = model.createArea(area.getParentFloor(), area);
			Device l3 = model.createDevice(other, LAMP, null);
			model.moveDevices(new Device[] { l1 }, other, l3);
			assertEquals(1, channel(l3));
			assertEquals(2, channel(l1));
			model.closeProject();
		}
	}

	/**
	 * A device of a deleted floor no longer answers a lookup by its address: a status
	 * report for that address finds no device.
	 */
	public void testDeletedFloorDeviceNotFoundByAddress() {
		Area area = newArea(new SI2Protocol());
		Device lamp = model.createDevice(area, LAMP, null);
		final List<Device> reported = new ArrayList<Device>();
		connectivityListener = (d, status) -> reported.add(d);
		model.addDeviceConnectivityListener(connectivityListener);
		DatapointInfoTable table = (DatapointInfoTable) area.getAreaInterface().getDatapointInfoProvider();
		INetworkAddress address = lamp.getAddresses()[0];
		table.setOnline(address, System.currentTimeMillis());
		assertEquals(Arrays.asList(lamp), reported);

		model.deleteFloors(new Floor[] { area.getParentFloor() });
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(log, true));
		try {
			table.setOffline(address, System.currentTimeMillis());
		} finally {
			System.setErr(err);
		}
		assertEquals(1, reported.size());
		assertTrue(log.toString(), log.toString().contains("No device found for:" + address));
	}
}
