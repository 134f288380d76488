package lumina.base.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import lumina.api.properties.IProperty;
import lumina.base.model.devices.PowerPropertyDevice;
import lumina.bundles.drivers.ilight.SI2NetworkAddress;
import lumina.bundles.drivers.ilight.SI2Protocol;
import lumina.extensions.drivers.rs232rxtx.transport.RS232Driver;
import lumina.kernel.util.xml.XML;
import lumina.network.AbstractGateway;
import lumina.network.gateways.api.IGateway.DeviceStatusPollMode;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.w3c.dom.Element;

/**
 * Editing properties through ProjectModel, the property rules and the sequence, XML and power
 * text rules as the model uses them.
 */
public class TestModelProperties extends TestCase {

	private static final String LAMP = "lumina.base.model.devices.IncandescentLampDevice";

	private final ProjectModel model = ProjectModel.getInstance();
	private final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
	private final IPropertyChangeListener listener = e -> events.add(e);
	private File file;

	@Override
	protected void setUp() throws IOException {
		file = File.createTempFile("modela", ".lumina");
		model.addPropertyChangeListener(listener);
	}

	@Override
	protected void tearDown() {
		model.removePropertyChangeListener(listener);
		model.closeProject();
		file.delete();
	}

	/** A new project whose interface is an SI2 gateway on a serial port that is not there. */
	private AbstractGateway newProjectOnSI2() {
		AbstractGateway gateway = new SI2Protocol();
		RS232Driver port = new RS232Driver();
		port.setPort("/dev/ttyNONE");
		gateway.setTransportDriver(port);
		model.addInterface(model.newProject(), gateway);
		return gateway;
	}

	private static IProperty property(ModelItem item, String name) {
		return item.getPropertyManager().findPropertyByName(name);
	}

	/** Changes a property through the model, which reports the change of that item first. */
	private void change(ModelItem item, IProperty property, Object value) {
		events.clear();
		model.changeProperty(item, property, value);
		assertSame(item, events.get(0).getSource());
		assertEquals(PropertyChangeNames.getDataChangedPropertyNameFor(item), events.get(0).getProperty());
	}

	/**
	 * Edits a property of a project, floor, area, device, driver, timer, schedule and task as the
	 * property view does, with text; a time of day that does not exist is a harmless mistake.
	 */
	public void testChangeProperty() {
		newProjectOnSI2();
		Project p = model.getProject();
		Floor f = model.createFloor(p, null);
		Area a = model.createArea(f, null);
		Device lamp = model.createDevice(a, LAMP, null);
		DeviceTimer timer = model.createTimer(p, null);
		Schedule schedule = model.createSchedule(timer, null);
		Task task = model.createTask(schedule, null);
		String no = Messages.getString("Timer.isEnabledNo");

		change(p, property(p, Messages.getString("Project.description")), "Hall lighting");
		assertEquals("Hall lighting", p.getDescription());
		change(f, property(f, Messages.getString("Floor.defaultZoom")), "150%");
		assertEquals(150, f.getDefaultZoom());
		change(a, property(a, Messages.getString("Area.areaNumber")), "7");
		assertEquals(7, a.getAreaNumber());
		change(lamp, property(lamp, Device.DEVICE_YCOORDINATE_PROPERTY_NAME), "12");
		assertEquals(12, lamp.getYCoordinate());
		change(lamp, lamp.getDriver().getPropertyManager().findPropertyByName("Address"), "A007:C005");
		assertEquals(new SI2NetworkAddress(7, 5), lamp.getAddresses()[0]);
		change(timer, property(timer, DeviceTimer.ENABLED_PROPERTY_VALUE), no);
		assertFalse(timer.isTimerEnabled());
		change(schedule, property(schedule, DeviceTimer.ENABLED_PROPERTY_VALUE), no);
		assertFalse(schedule.isScheduleEnabled());
		IProperty time = property(task, Task.TASK_TIME_PROPERTY_NAME);
		change(task, time, "07:30");
		change(task, time, "25:00");
		assertEquals(7, task.getHours());
		assertEquals(30, task.getMinutes());
		assertEquals("07:30", time.getValue());
		change(task, time, "8h15");
		assertEquals("08:15", time.getValue());
		assertTrue(model.isProjectDirty());
	}

	/**
	 * Sets an interface's message interval, hysteresis, timeout, refresh mode and speed from text
	 * as the settings dialog does; a non-numeric interval is a harmless mistake that gives the
	 * shortest interval.
	 */
	public void testInterfaceSettings() {
		AbstractGateway gateway = newProjectOnSI2();
		// Timeout and hysteresis are set on a closed interface
		gateway.close();
		events.clear();
		model.setInterfaceSettings(gateway, "100ms", "0ms", 20, DeviceStatusPollMode.CONTINUOUS, "1s");
		assertEquals(100, gateway.getMessageInterval());
		assertEquals(0, gateway.getHysteresisPeriod());
		assertEquals(20, gateway.getTimeout());
		assertEquals(DeviceStatusPollMode.CONTINUOUS, gateway.getRefreshMode());
		assertEquals(1000, gateway.getRefreshMsgInterval());
		assertSame(gateway, events.get(0).getSource());
		assertEquals("interface.data.changed", events.get(0).getProperty());

		model.setInterfaceSettings(gateway, "fast", "0ms", 20, DeviceStatusPollMode.CONTINUOUS, "1s");
		assertEquals(AbstractGateway.MIN_MESSAGE_INTERVAL, gateway.getMessageInterval());
	}

	/**
	 * A text value is parsed and set, an object value set as it is, a value the validator
	 * rejects is not set, and populateFrom copies only the cloneable properties.
	 */
	public void testPropertyRules() {
		Project p = model.newProject();
		Area a = model.createArea(model.createFloor(p, null), null);
		Device lamp = model.createDevice(a, LAMP, null);
		IProperty x = property(lamp, Device.DEVICE_XCOORDINATE_PROPERTY_NAME);
		x.setValue("12");
		assertEquals(12, lamp.getXCoordinate());
		x.setValue(Integer.valueOf(15));
		assertEquals(15, lamp.getXCoordinate());
		x.setValue("-3");
		assertEquals(15, lamp.getXCoordinate());
		property(a, Messages.getString("Area.areaNumber")).setValue(Integer.valueOf(0));
		assertEquals(1, a.getAreaNumber());
		AbstractGateway gateway = new SI2Protocol();
		IProperty interval = gateway.getPropertyManager().findPropertyByName(AbstractGateway.MESSAGE_INTERVAL_PROPERTY_NAME);
		interval.setValue("150ms");
		assertEquals("150ms", interval.getValue());
		interval.setValue(Integer.valueOf(200));
		assertEquals(200, gateway.getMessageInterval());

		// Coordinates and power are copied; the name, the visibility and the area number are not
		lamp.setVisible(true);
		lamp.setPower(60);
		Device copy = model.createDevice(a, LAMP, lamp);
		copy.getPropertyManager().populateFrom(lamp.getPropertyManager());
		assertEquals(15, copy.getXCoordinate());
		assertEquals(60, copy.getPower());
		assertFalse(copy.isVisible());
		assertEquals(Device.NEW_DEVICE_DEFAULT_NAME + " 2", copy.getName());
		Area other = model.createArea(a.getParentFloor(), a);
		other.getPropertyManager().populateFrom(a.getPropertyManager());
		assertEquals(2, other.getAreaNumber());
	}

	/**
	 * An item saved to XML comes back from empty and missing texts; new ids and names
	 * follow the items of a reopened project and the copies of several pastes in a row.
	 */
	public void testSequencesAndXml() throws Exception {
		Project p = model.newProject();
		p.setDescription("");
		Floor f = model.createFloor(p, null);
		f.setDefaultZoom(150);
		model.createDevice(model.createArea(f, null), LAMP, null);

		// The plan and the area's interface are saved empty, the zoom is dropped
		Element saved = f.saveToXML(XML.createDocument());
		saved.removeChild(XML.getChildElement(saved, "defaultZoom"));
		// a tag name that is not the interned literal, as a DOM builder may give
		saved = (Element) saved.getOwnerDocument().renameNode(saved, null, new String("floor"));
		Floor copy = (Floor) ModelItemFactory.createFromXML(saved, null);
		assertEquals(f.getName(), copy.getName());
		assertEquals(100, copy.getDefaultZoom());
		assertFalse(copy.isFloorPlanAssigned());
		Area areaCopy = copy.getAreas()[0];
		assertEquals(1, areaCopy.getAreaNumber());
		assertNull(areaCopy.getAreaAssigedInterface());
		assertEquals(Device.NEW_DEVICE_DEFAULT_NAME + " 1", areaCopy.getDevices()[0].getName());

		model.saveProjectAs(file.getPath());
		Project q = model.openProject(file.getPath());
		assertEquals("", q.getDescription());
		Area a = q.getFloors()[0].getAreas()[0];
		assertEquals("F2", model.createFloor(q, null).getId());
		Area a2 = model.createArea(a.getParentFloor(), a);
		assertEquals("A2", a2.getId());
		assertEquals(2, a2.getAreaNumber());
		Device lamp = model.createDevice(a, LAMP, null);
		assertEquals("D2", lamp.getId());
		assertEquals(Device.NEW_DEVICE_DEFAULT_NAME + " 2", lamp.getName());
		model.renameItem(lamp, "Lamp");
		Device first = model.pasteDevices(new Device[] { lamp }, a, null)[0];
		Device second = model.pasteDevices(new Device[] { lamp }, a, null)[0];
		assertEquals("D3", first.getId());
		assertEquals("Lamp 1", first.getName());
		assertEquals("D4", second.getId());
		assertEquals("Lamp 2", second.getName());
	}

	/**
	 * A lamp's power given as text is formatted and parsed back; a text that is no power
	 * leaves it as it was.
	 */
	public void testPowerText() {
		Project p = model.newProject();
		Device lamp = model.createDevice(model.createArea(model.createFloor(p, null), null), LAMP, null);
		IProperty power = property(lamp, PowerPropertyDevice.DEVICE_POWER_PROPERTY_NAME);
		power.setValue("1.5 kW");
		assertEquals(1500, lamp.getPower());
		assertEquals("1.5 kW", power.getValue());
		power.setValue("60 W");
		assertEquals(60, lamp.getPower());
		assertEquals("60 W", power.getValue());
		power.setValue("1234 W");
		assertEquals("1.234 kW", power.getValue());
		power.setValue(power.getValue());
		assertEquals(1234, lamp.getPower());
		power.setValue("bright");
		assertEquals(1234, lamp.getPower());
	}
}
