package lumina.base.model;

import junit.framework.TestCase;

import lumina.api.properties.IProperty;
import lumina.base.model.devices.IncandescentLampDevice;
import lumina.base.model.devices.PowerPropertyDevice;
import lumina.base.model.devices.status.DeviceCommandTypes;
import lumina.base.model.devices.status.SetIntensityCommand;
import lumina.base.model.transfer.FloorTransfer;
import lumina.base.model.transfer.ModelItemTransfer;
import lumina.base.model.transfer.TransferFactory;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Copy and paste: model items go through the SWT clipboard under the transfer the program
 * picks for them, then ProjectModel pastes them with new ids and names and their cloneable
 * properties.
 */
public class TestCopyPaste extends TestCase {

	private final ProjectModel model = ProjectModel.getInstance();
	private Clipboard clipboard;
	private Project project;

	protected void setUp() {
		DeviceCommandTypes.registerAllCommandTypes();
		// GTK must be up before the Clipboard class loads: the display is made first.
		Display display = Display.getDefault();
		clipboard = new Clipboard(display);
		project = model.newProject();
	}

	protected void tearDown() {
		clipboard.dispose();
		model.closeProject();
	}

	/** Copies the items to the clipboard and reads back what a paste would get. */
	private Object[] copy(ModelItem... items) {
		ModelItemTransfer t = TransferFactory.getTransferFor(items);
		clipboard.setContents(new Object[] { items }, new Transfer[] { t });
		assertTrue(t.clipboardHasType(clipboard));
		return (Object[]) clipboard.getContents(t);
	}

	private static IProperty property(ModelItem item, String name) {
		return item.getPropertyManager().findPropertyByName(name);
	}

	/**
	 * A floor with an area and its lamps, then a lamp alone: the pasted items get new ids, names
	 * and area numbers, keep the lamps' power, and belong where they were pasted.
	 */
	public void testCopyPasteFloorsAndDevices() throws Exception {
		Floor floor = model.createFloor(project, null);
		Area area = model.createArea(floor, null);
		Device lamp = model.createDevice(area, IncandescentLampDevice.class.getName(), null);
		model.createDevice(area, IncandescentLampDevice.class.getName(), null);
		model.changeProperty(lamp, property(lamp, PowerPropertyDevice.DEVICE_POWER_PROPERTY_NAME), 60);

		Floor pasted = model.pasteFloors(ModelUtils.toFloors(copy(floor)), project, null)[0];
		assertEquals(2, project.getFloors().length);
		assertFalse(floor.getId().equals(pasted.getId()));
		assertFalse(floor.getName().equals(pasted.getName()));
		Area pastedArea = pasted.getAreas()[0];
		assertSame(pasted, pastedArea.getParentFloor());
		assertFalse(area.getId().equals(pastedArea.getId()));
		assertFalse(area.getAreaNumber() == pastedArea.getAreaNumber());
		assertEquals(2, pastedArea.getDevices().length);
		assertEquals(4, Queries.countAllDevices(project));

		Device copy = model.pasteDevices(ModelUtils.toDevices(copy(lamp)), area, null)[0];
		assertSame(area, copy.getParentArea());
		assertEquals(3, area.getDevices().length);
		assertFalse(lamp.getId().equals(copy.getId()));
		assertFalse(lamp.getName().equals(copy.getName()));
		assertEquals(60, copy.getPower());
		for (Device d : Queries.getAllDevices(project)) {
			assertTrue(d == copy || !d.getId().equals(copy.getId()));
		}
	}

	/**
	 * A timer with its schedule and task, then the task alone: the copies keep the weekdays, the
	 * time, the command and its parameter, and the pasted task is scheduled in Quartz.
	 */
	public void testCopyPasteTimers() throws Exception {
		DeviceTimer timer = model.createTimer(project, null);
		Schedule schedule = model.createSchedule(timer, null);
		Task task = model.createTask(schedule, null);
		SchedulerPeriodicity weekdays = new SchedulerPeriodicity();
		weekdays.add(java.util.Calendar.MONDAY);
		model.changeProperty(schedule, property(schedule, Schedule.SCHEDULE_PERIODICITY_PROPERTY_VALUE), weekdays);
		model.changeProperty(task,
				new IProperty[] { property(task, Task.TASK_TIME_PROPERTY_NAME), property(task, Task.TASK_ACTION_PROPERTY_NAME) },
				new Object[] { "07:30", SetIntensityCommand.SET_INTENSITY_COMMAND_TYPE.getDescription() });
		task.setTaskActionParameter("40");

		DeviceTimer pastedTimer = model.pasteTimers(ModelUtils.toTimers(copy(timer)), project, null)[0];
		assertEquals(2, project.getTimers().length);
		assertFalse(timer.getId().equals(pastedTimer.getId()));
		assertFalse(timer.getName().equals(pastedTimer.getName()));
		Schedule pastedSchedule = pastedTimer.getSchedules()[0];
		assertFalse(schedule.getId().equals(pastedSchedule.getId()));
		assertEquals(weekdays, pastedSchedule.getPeriodicity());
		Task pastedTask = pastedSchedule.getTasks()[0];
		assertFalse(task.getId().equals(pastedTask.getId()));
		assertEquals(7, pastedTask.getHours());
		assertEquals(30, pastedTask.getMinutes());
		assertEquals(task.getTaskCommand(), pastedTask.getTaskCommand());
		assertEquals("40", pastedTask.getTaskActionParameter());
		assertNotNull(pastedTask.getNextFireTime());

		Task second = model.pasteTasks(ModelUtils.toTasks(copy(task)), schedule, null)[0];
		assertSame(schedule, second.getParentSchedule());
		assertEquals(2, schedule.getTasks().length);
		assertFalse(task.getName().equals(second.getName()));
		assertEquals(task.getTaskCommand(), second.getTaskCommand());
	}

	/**
	 * Mixed kinds have no transfer, and the clipboard holding devices offers nothing to a floor
	 * paste.
	 */
	public void testNoTransferForMixedOrOtherKinds() {
		Floor floor = model.createFloor(project, null);
		Device lamp = model.createDevice(model.createArea(floor, null), IncandescentLampDevice.class.getName(), null);
		assertNull(TransferFactory.getTransferFor(new ModelItem[] { floor, lamp }));
		copy(lamp);
		assertFalse(FloorTransfer.getInstance().clipboardHasType(clipboard));
		assertNull(clipboard.getContents(FloorTransfer.getInstance()));
	}
}
