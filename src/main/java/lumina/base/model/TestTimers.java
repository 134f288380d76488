package lumina.base.model;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

import lumina.api.properties.IProperty;
import lumina.base.model.devices.status.DeviceCommandTypes;
import lumina.base.model.devices.status.OnOffIntensityStatus;
import lumina.base.model.devices.status.SetIntensityCommand;
import lumina.bundles.drivers.ilight.SI2Message;
import lumina.bundles.drivers.ilight.SI2NetworkAddress;
import lumina.bundles.drivers.ilight.SI2OnOffIntensityDriver;
import lumina.license.Capabilities;
import lumina.network.sandbox.VirtualNetworkInterface;

import org.eclipse.swt.widgets.Display;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Timed control: timers, schedules and tasks made through ProjectModel, fired by the shared
 * Quartz scheduler or run at once, acting on the lamps of the timer through a virtual interface.
 */
public class TestTimers extends TestCase {

	/**
	 * A lamp whose iLight SI2 driver talks through its area's interface, so the commands it is given
	 * show on a virtual interface (the virtual interface's own drivers take no commands).
	 */
	public static final class Lamp extends Device {
		public Lamp(String id, String name) {
			super(id, name);
		}

		protected IDeviceDriver createDriver(IDeviceDriverFactory factory) {
			return new SI2OnOffIntensityDriver(this);
		}

		protected DeviceStatus createStatus() {
			return new OnOffIntensityStatus(this);
		}
	}

	private final ProjectModel model = ProjectModel.getInstance();
	private Display display;
	private VirtualNetworkInterface vni;
	private Project project;
	private Area area;

	protected void setUp() {
		display = Display.getDefault();
		DeviceCommandTypes.registerAllCommandTypes();
		project = model.newProject();
		vni = new VirtualNetworkInterface();
		model.addInterface(project, vni);
		area = model.createArea(model.createFloor(project, null), null);
	}

	protected void tearDown() {
		model.closeProject();
	}

	private Device lamp() {
		return model.createDevice(area, Lamp.class.getName(), null);
	}

	private static int intensity(Device d) {
		return ((OnOffIntensityStatus) d.getStatus()).getIntensityPercent();
	}

	private static IProperty property(ModelItem item, String name) {
		return item.getPropertyManager().findPropertyByName(name);
	}

	/** A timer with one task at 07:30 that sets the given intensity, driving the given lamps. */
	private Task timedTask(int level, Device... lamps) {
		DeviceTimer timer = model.createTimer(project, null);
		Task task = model.createTask(model.createSchedule(timer, null), null);
		model.changeProperty(task,
				new IProperty[] { property(task, Task.TASK_TIME_PROPERTY_NAME), property(task, Task.TASK_ACTION_PROPERTY_NAME) },
				new Object[] { "07:30", SetIntensityCommand.SET_INTENSITY_COMMAND_TYPE.getDescription() });
		task.setTaskActionParameter(Integer.toString(level));
		for (Device d : lamps) {
			model.changeProperty(d, property(d, Device.DEVICE_TIMER_PROPERTY_NAME), timer.getName());
		}
		return task;
	}

	/** Pumps the display until the lamps show the level (5 s at most); each sent it once. */
	private void awaitLevel(int level, Device... lamps) throws InterruptedException {
		Set<Integer> expected = new HashSet<Integer>(), sent = new HashSet<Integer>();
		for (Device d : lamps) {
			expected.add(((SI2NetworkAddress) d.getAddresses()[0]).getChannel());
			for (int i = 0; i < 100 && intensity(d) != level; i++) {
				while (display.readAndDispatch()) {
				}
				Thread.sleep(50);
			}
			assertEquals(level, intensity(d));
		}
		for (int i = 0; i < lamps.length; i++) {
			SI2Message m = (SI2Message) vni.getNext(2000);
			assertEquals(level, m.getLevel());
			sent.add(m.getChannel());
		}
		assertEquals(expected, sent);
	}

	private static Scheduler quartz() throws Exception {
		return new StdSchedulerFactory().getScheduler();
	}

	private static void fire(Task task) throws Exception {
		quartz().triggerJob(task.getId(), task.getParentSchedule().getId());
	}

	private static int state(Task task) throws Exception {
		return quartz().getTriggerState(task.getId(), task.getParentSchedule().getId());
	}

	/**
	 * The task's cron trigger is registered for its time; Quartz fires TaskJob, which makes each
	 * lamp of the timer, and no other, execute the command with its parameter; "execute now" runs it
	 * once, unless the task is disabled. Under EXPRESS the device's timer property is read-only
	 * for the editor, but the model sets it.
	 */
	public void testTimedControl() throws Exception {
		Device l1 = lamp(), l2 = lamp(), other = lamp();
		Task task = timedTask(40, l1, l2);
		IProperty timerProperty = property(l1, Device.DEVICE_TIMER_PROPERTY_NAME);
		assertEquals(!Capabilities.canDoAny(new Capabilities.Capability[] {
				Capabilities.Capability.DEVICE_EDIT_PROPERTIES, Capabilities.Capability.DEVICE_EDIT_PROP_TIMER }),
				timerProperty.isReadOnly());
		assertSame(Queries.getAncestorTimer(task), l1.getDeviceTimer());
		assertTrue(l2.isDeviceTimerEnabled());

		Trigger trigger = quartz().getTrigger(task.getId(), task.getParentSchedule().getId());
		Calendar next = Calendar.getInstance();
		next.setTime(trigger.getNextFireTime());
		assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));

		fire(task);
		awaitLevel(40, l1, l2);
		assertEquals(0, intensity(other));

		task.setTaskActionParameter("70");
		task.executeTaskNow();
		awaitLevel(70, l1, l2);
		assertNull(vni.getNext(300));

		// a disabled task is not run now either
		task.setTaskEnabled(false);
		task.setTaskActionParameter("20");
		task.executeTaskNow();
		while (display.readAndDispatch()) {
		}
		assertNull(vni.getNext(300));
		assertEquals(70, intensity(l1));
	}

	/**
	 * Timers share one Quartz scheduler: disabling a timer pauses none of the triggers, so another
	 * timer still fires, the disabled one does nothing, and once enabled again it fires again. A
	 * lamp whose own timer flag is off is skipped.
	 */
	public void testTimerEnabling() throws Exception {
		Device l1 = lamp(), l2 = lamp(), l3 = lamp();
		Task a = timedTask(40, l1);
		Task b = timedTask(60, l2, l3);
		DeviceTimer timerA = Queries.getAncestorTimer(a);
		IProperty enabled = property(timerA, DeviceTimer.ENABLED_PROPERTY_VALUE);
		model.changeProperty(timerA, enabled, enabled.getChoices()[1]);
		assertFalse(timerA.isTimerEnabled());
		model.changeProperty(l3, property(l3, Device.DEVICE_TIMER_ENABLED_PROPERTY_NAME),
				property(l3, Device.DEVICE_TIMER_ENABLED_PROPERTY_NAME).getChoices()[1]);

		assertEquals(Trigger.STATE_NORMAL, state(b));
		fire(a);
		fire(b);
		awaitLevel(60, l2);
		assertNull(vni.getNext(300));
		assertEquals(0, intensity(l1));
		assertEquals(0, intensity(l3));

		model.changeProperty(timerA, enabled, enabled.getChoices()[0]);
		assertEquals(Trigger.STATE_NORMAL, state(a));
		fire(a);
		awaitLevel(40, l1);

		// pausing a timer's scheduler pauses its own triggers alone, and starting it resumes them
		timerA.pauseScheduler();
		assertEquals(Trigger.STATE_PAUSED, state(a));
		assertEquals(Trigger.STATE_NORMAL, state(b));
		timerA.startScheduler();
		assertEquals(Trigger.STATE_NORMAL, state(a));
	}

	/**
	 * A schedule's dates set, then cleared: the task's trigger takes each new window.
	 */
	public void testScheduleWindow() throws Exception {
		Task task = timedTask(40, lamp());
		Schedule schedule = task.getParentSchedule();
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		schedule.setStartDate(new Date(now + day));
		schedule.setEndDate(new Date(now + 3 * day));
		Trigger trigger = quartz().getTrigger(task.getId(), schedule.getId());
		// Quartz keeps whole seconds
		assertEquals((now + day) / 1000, trigger.getStartTime().getTime() / 1000);
		assertEquals((now + 3 * day) / 1000, trigger.getEndTime().getTime() / 1000);

		schedule.setEndDate(null);
		schedule.setStartDate(null);
		trigger = quartz().getTrigger(task.getId(), schedule.getId());
		assertNull(trigger.getEndTime());
		assertTrue(trigger.getStartTime().getTime() < now + day);
	}

	/**
	 * A time out of range is refused: the task keeps its time, shown and scheduled. A new project's
	 * task fires, although the closed project's task had the same ids.
	 */
	public void testBadTimeAndReopen() throws Exception {
		Device l1 = lamp();
		Task task = timedTask(40, l1);
		IProperty time = property(task, Task.TASK_TIME_PROPERTY_NAME);
		model.changeProperty(task, time, "25:00");
		assertEquals("07:30", time.getValue());
		assertEquals(7, task.getHours());

		String taskId = task.getId();
		tearDown();
		setUp();
		Device l2 = lamp();
		Task again = timedTask(50, l2);
		assertEquals(taskId, again.getId());
		fire(again);
		awaitLevel(50, l2);
		assertEquals(0, intensity(l1));
	}
}
