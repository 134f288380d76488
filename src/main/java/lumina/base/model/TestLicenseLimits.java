package lumina.base.model;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import junit.framework.TestCase;

import lumina.api.properties.IProperty;
import lumina.base.model.devices.PowerPropertyDevice;
import lumina.bundles.drivers.ilight.SI2Protocol;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;
import lumina.license.LicenseLimitsExceededException;
import lumina.network.AbstractGateway;

import org.w3c.dom.Element;

/**
 * The limits of the licence in force, EXPRESS with no licence installed.
 */
public class TestLicenseLimits extends TestCase {

	private static final String LAMP = "lumina.base.model.devices.IncandescentLampDevice";

	private final ProjectModel model = ProjectModel.getInstance();
	private File file;

	@Override
	protected void setUp() throws IOException {
		file = File.createTempFile("modela", ".lumina");
	}

	@Override
	protected void tearDown() {
		model.closeProject();
		file.delete();
	}

	/** A new project with an area holding the given number of lamps. */
	private Area areaWithLamps(int lamps) {
		Area a = model.createArea(model.createFloor(model.newProject(), null), null);
		for (int i = 0; i < lamps; i++) {
			model.createDevice(a, LAMP, null);
		}
		return a;
	}

	/**
	 * A project of 10 devices opens; one of 11 is refused with a message that carries the limit and
	 * the count, and the open project stays.
	 */
	public void testDeviceLimitOnOpen() throws Exception {
		areaWithLamps(10);
		model.saveProjectAs(file.getPath());
		Project ten = model.openProject(file.getPath());
		model.createDevice(ten.getFloors()[0].getAreas()[0], LAMP, null);
		model.saveProject();

		Project current = model.newProject();
		try {
			model.openProject(file.getPath());
			fail("11 devices opened");
		} catch (LicenseLimitsExceededException e) {
			assertEquals(Messages.getString("Project.maxDevicesExceededTitle"), e.getMessage());
			assertTrue(e.getExtraInfo(), e.getExtraInfo().matches("\\D*10\\D+11\\D*"));
		}
		assertSame(current, model.getProject());
	}

	/**
	 * A new device or a paste is allowed while the devices fit under the limit of 10 and refused
	 * whole past it.
	 */
	public void testDeviceLimitOnCreateAndPaste() throws Exception {
		Area a = areaWithLamps(8);
		Device lamp = a.getDevices()[0];
		model.checkCreateDeviceAllowed();
		try {
			model.pasteDevices(new Device[] { lamp, lamp, lamp }, a, null);
			fail("a paste to 11 devices");
		} catch (LicenseLimitsExceededException e) {
		}
		assertEquals(8, a.getDevices().length);
		model.pasteDevices(new Device[] { lamp, lamp }, a, null);
		assertEquals(10, a.getDevices().length);
		try {
			model.checkCreateDeviceAllowed();
			fail("an 11th device");
		} catch (LicenseLimitsExceededException e) {
			assertTrue(e.getExtraInfo(), e.getExtraInfo().matches("\\D*10\\D*"));
		}
		try {
			model.pasteDevices(new Device[] { lamp }, a, null);
			fail("a paste to 11 devices");
		} catch (LicenseLimitsExceededException e) {
		}
		assertEquals(10, a.getDevices().length);
	}

	/**
	 * Areas or a floor whose devices pass the limit only together are refused whole.
	 */
	public void testPasteAreasAndFloorsPastLimit() throws Exception {
		Area a = areaWithLamps(3);
		Floor f = a.getParentFloor();
		Area b = model.createArea(f, null);
		for (int i = 0; i < 3; i++) {
			model.createDevice(b, LAMP, null);
		}
		try {
			model.pasteAreas(new Area[] { a, b }, f, null);
			fail("areas pasted to 12 devices");
		} catch (LicenseLimitsExceededException e) {
		}
		try {
			model.pasteFloors(new Floor[] { f }, model.getProject(), null);
			fail("a floor pasted to 12 devices");
		} catch (LicenseLimitsExceededException e) {
		}
		assertEquals(6, Queries.countAllDevices(model.getProject()));
		model.pasteAreas(new Area[] { a }, f, null);
		assertEquals(9, Queries.countAllDevices(model.getProject()));
	}

	/**
	 * A project saved with a timer reopens without it, and its device without the timer.
	 */
	public void testTimersNotLoaded() throws Exception {
		Area a = areaWithLamps(1);
		Device lamp = a.getDevices()[0];
		DeviceTimer timer = model.createTimer(model.getProject(), null);
		model.createSchedule(timer, null);
		IProperty timerProperty = lamp.getPropertyManager().findPropertyByName(Device.DEVICE_TIMER_PROPERTY_NAME);
		model.changeProperty(lamp, timerProperty, timer.getName());
		assertSame(timer, lamp.getDeviceTimer());
		model.saveProjectAs(file.getPath());
		ZipFile zip = new ZipFile(file);
		try {
			Element root = XML.loadDocument(zip.getInputStream(zip.getEntry("project.xml"))).getDocumentElement();
			assertEquals(1, XML.getChildElements(XML.getChildElement(root, "timers"), "timer").size());
		} finally {
			zip.close();
		}

		Project q = model.openProject(file.getPath());
		assertEquals(0, q.getTimers().length);
		assertNull(Queries.getAllDevices(q)[0].getDeviceTimer());
	}

	/**
	 * The properties the licence guards report read-only (Capabilities answers false); the ones it
	 * does not guard stay editable.
	 */
	public void testGuardedPropertiesReadOnly() {
		Device lamp = areaWithLamps(1).getDevices()[0];
		AbstractGateway gateway = new SI2Protocol();
		assertFalse(Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES));
		assertTrue(lamp.getPropertyManager().findPropertyByName(Device.DEVICE_XCOORDINATE_PROPERTY_NAME).isReadOnly());
		assertTrue(lamp.getPropertyManager().findPropertyByName(PowerPropertyDevice.DEVICE_POWER_PROPERTY_NAME).isReadOnly());
		assertTrue(gateway.getPropertyManager().findPropertyByName(AbstractGateway.MESSAGE_INTERVAL_PROPERTY_NAME).isReadOnly());
		assertFalse(gateway.getPropertyManager().findPropertyByName(AbstractGateway.REFRESH_SPEED_PROPERTY_NAME).isReadOnly());
		assertFalse(lamp.getPropertyManager().findPropertyByName(ModelItem.NAME_PROPERTY_NAME).isReadOnly());
	}
}
