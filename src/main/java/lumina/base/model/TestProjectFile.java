/*
 * Checks that a project built through the ProjectModel singleton survives being saved to a zip
 * file and opened again, and that bad files are refused. testSaveAndOpen builds two serial
 * gateways, a floor with a plan image, an area and two devices. It saves, renames one device,
 * saves again, reopens the file and compares what comes back. testOpenErrors feeds openProject a
 * zip that lacks project.xml and then a path that does not exist. setUp makes a fresh temp file
 * for each test, and tearDown closes the project and deletes the file.
 */
package lumina.base.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import lumina.base.model.devices.BlindDevice;
import lumina.base.model.devices.IncandescentLampDevice;
import lumina.bundles.drivers.ilight.PCNodeProtocol;
import lumina.bundles.drivers.ilight.SI2Protocol;
import lumina.extensions.drivers.rs232rxtx.transport.RS232Driver;
import lumina.network.AbstractGateway;
import lumina.network.gateways.api.INetworkAddress;

/**
 * Saving a project and opening it again through ProjectModel.
 */
public class TestProjectFile extends TestCase {

	/**
	 * The model is process-wide, so tearDown must close its project or the next test would start
	 * with this one's state.
	 */
	private final ProjectModel model = ProjectModel.getInstance();
	private File file;

	@Override
	protected void setUp() throws IOException {
		// createTempFile leaves an empty file on disk; saveProjectAs overwrites it, and
		// testOpenErrors writes its own zip into it.
		file = File.createTempFile("modela", ".lumina");
	}

	@Override
	protected void tearDown() {
		model.closeProject();
		file.delete();
	}

	/** An iLight gateway on a serial port (absent here) with the given baud rate. */
	private static AbstractGateway gateway(AbstractGateway gateway, String port, int baud) {
		RS232Driver driver = new RS232Driver();
		driver.setPort(port);
		// The baud rate is set through the driver's property set by the label "Baud Rate", the
		// same lookup the reopened gateway is checked with.
		driver.getPropertySet().findPropertyByName("Baud Rate").setValue(baud);
		gateway.setTransportDriver(driver);
		return gateway;
	}

	private static void change(ModelItem item, String key, Object value) {
		// The property is found by its localized label from Messages and changed through
		// ProjectModel.changeProperty, so it takes the model's editing path.
		ProjectModel.getInstance().changeProperty(item, item.getPropertyManager().findPropertyByName(Messages.getString(key)), value);
	}

	/**
	 * Floors, areas, devices with their driver addresses, interfaces with their transport settings,
	 * the floor plan image, the description and the default interface come back from the file.
	 */
	public void testSaveAndOpen() throws Exception {
		Project p = model.newProject();
		// SI2 at 19200 baud with interval 100 and timeout 20; all four values are asserted after
		// reopening.
		AbstractGateway si2 = gateway(new SI2Protocol(), "/dev/ttyNONE0", 19200);
		si2.setMessageInterval(100);
		si2.setTimeout(20);
		model.addInterface(p, si2);
		model.addInterface(p, gateway(new PCNodeProtocol(), "/dev/ttyNONE1", 9600));
		// The default interface is picked by the gateway's connection name, which the reopened
		// project must resolve to the PCNode gateway.
		change(p, "Project.defaultInterface", "iLight PCNode");
		change(p, "Project.description", "Ground floor lighting");
		model.renameItem(p, "Office");
		p.addFloorPlanImage("plan.png", new byte[] { 1, 2, 3 });
		Floor f = model.createFloor(p, null);
		f.setFloorPlan("plan.png");
		Area a = model.createArea(f, null);
		// The area is tied to the SI2 gateway by name; after reopening it must point at the
		// reopened gateway object itself.
		change(a, "Area.interface", "iLight SI2");
		Device lamp = model.createDevice(a, IncandescentLampDevice.class.getName(), null);
		lamp.setXCoordinate(10);
		lamp.setYCoordinate(20);
		lamp.setPower(60);
		// Passing lamp as the third argument places the blind after it, so the reopened area lists
		// lamp then blind.
		Device blind = model.createDevice(a, BlindDevice.class.getName(), lamp);

		// saveProjectAs clears the dirty flag, the rename sets it again, and saveProject writes to
		// the same path, so the file holds "Desk lamp".
		model.saveProjectAs(file.getPath());
		assertFalse(model.isProjectDirty());
		model.renameItem(lamp, "Desk lamp");
		assertTrue(model.isProjectDirty());
		model.saveProject();
		// Addresses are captured from the originals and later compared element by element with
		// Arrays.equals, which relies on the address classes' equals.
		INetworkAddress[] lampAddresses = lamp.getAddresses();
		INetworkAddress[] blindAddresses = blind.getAddresses();

		// openProject returns a new Project and makes it the current one, replacing p.
		Project q = model.openProject(file.getPath());
		assertSame(q, model.getProject());
		assertNotSame(p, q);
		assertEquals("Office", q.getName());
		assertEquals("Ground floor lighting", q.getDescription());
		assertEquals(Arrays.asList("plan.png"), Arrays.asList(q.listFloorPlanImages()));
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, q.getFloorPlanImage("plan.png")));

		assertEquals(2, q.getNetworkInterfaceManager().getInterfaces().length);
		assertEquals("iLight PCNode", q.getDefaultInterface().getGatewayConnectionName());
		AbstractGateway si2b = (AbstractGateway) q.getNetworkInterfaceManager().getInterfaceByName("iLight SI2");
		assertTrue(si2b instanceof SI2Protocol);
		assertEquals(100, si2b.getMessageInterval());
		assertEquals(20, si2b.getTimeout());
		RS232Driver port = (RS232Driver) si2b.getTransportDriver();
		assertEquals("/dev/ttyNONE0", port.getPortName());
		assertEquals(19200, port.getPropertySet().findPropertyByName("Baud Rate").getValue());

		Floor f2 = q.getFloors()[0];
		assertEquals(f.getId(), f2.getId());
		assertEquals(f.getName(), f2.getName());
		assertEquals("plan.png", f2.getFloorPlan());
		Area a2 = f2.getAreas()[0];
		assertEquals(a.getName(), a2.getName());
		assertEquals(1, a2.getAreaNumber());
		assertSame(si2b, a2.getAreaAssigedInterface());
		Device[] devices = a2.getDevices();
		assertEquals(2, devices.length);
		assertTrue(devices[0] instanceof IncandescentLampDevice && devices[1] instanceof BlindDevice);
		assertEquals("Desk lamp", devices[0].getName());
		assertEquals(lamp.getId(), devices[0].getId());
		assertEquals(10, devices[0].getXCoordinate());
		assertEquals(60, devices[0].getPower());
		assertTrue(Arrays.equals(lampAddresses, devices[0].getAddresses()));
		assertEquals(2, blindAddresses.length);
		assertTrue(Arrays.equals(blindAddresses, devices[1].getAddresses()));
	}

	/**
	 * A file without project.xml and a file that does not exist are refused; the open project stays.
	 */
	public void testOpenErrors() throws Exception {
		Project p = model.newProject();
		// The archive holds only a floor plan entry, so opening it must raise LuminaException.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("floorplans/plan.png"));
		zip.write(1);
		zip.close();
		try {
			model.openProject(file.getPath());
			fail("a file without project.xml");
		} catch (LuminaException e) {
		}
		try {
			// A missing path must give IOException; neither failure may replace p as the open
			// project.
			model.openProject(file.getPath() + ".missing");
			fail("a file that does not exist");
		} catch (IOException e) {
		}
		assertSame(p, model.getProject());
	}
}
