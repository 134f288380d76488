/*
 * Builds model items: devices from a device type or a class name, and floors, areas, devices,
 * timers, schedules and tasks from XML elements. Every device built is registered with the project
 * model singleton as a status change listener before it is returned. The XML path creates an item
 * with null id and name, attaches it to the given parent, and only then restores its state from
 * the element.
 */
package lumina.base.model;

import java.lang.reflect.Constructor;

import lumina.base.model.devices.BlindDevice;
import lumina.base.model.devices.ControlPanelDevice;
import lumina.base.model.devices.CurtainsDevice;
import lumina.base.model.devices.FluorescentLampDevice;
import lumina.base.model.devices.IncandescentLampDevice;

import org.w3c.dom.Element;

/**
 * This class is responsible for creating all the items that can be in the Project model
 * (excluding the Project itself).
 */
public final class ModelItemFactory {

	private ModelItemFactory() {
	}

	public static Device createDevice(final DeviceType type, final String deviceId, final String name) {

		final Device newDevice;

		// Types are compared by reference with each device class's DEVICE_TYPE constant, and any
		// other instance throws IllegalArgumentException.
		if (type == IncandescentLampDevice.DEVICE_TYPE) {
			newDevice = new IncandescentLampDevice(deviceId, name);
		} else if (type == FluorescentLampDevice.DEVICE_TYPE) {
			newDevice = new FluorescentLampDevice(deviceId, name);
		} else if (type == ControlPanelDevice.DEVICE_TYPE) {
			newDevice = new ControlPanelDevice(deviceId, name);
		} else if (type == BlindDevice.DEVICE_TYPE) {
			newDevice = new BlindDevice(deviceId, name);
		} else if (type == CurtainsDevice.DEVICE_TYPE) {
			newDevice = new CurtainsDevice(deviceId, name);
		} else {
			throw new IllegalArgumentException("Unknown device type: " + type.getTypeName());
		}

		ProjectModel.getInstance().setStatusChangeListener(newDevice);
		return newDevice;
	}

	/**
	 * Instantiates a device reflectively from a fully qualified class name, which must name a
	 * Device subclass with a public (String, String) constructor taking id and name.
	 */
	@SuppressWarnings("unchecked")
	public static Device createDevice(final String deviceClass, final String deviceId, final String name) {

		final Class c;
		final Class[] ctorParams = new Class[] { String.class, String.class };
		final Constructor ctor;
		Device newDevice;
		try {
			// The class is loaded without initialization through this class's loader, and
			// asSubclass rejects non-Device classes with a ClassCastException, which is reported
			// separately below.
			c = Class.forName(deviceClass, false, ModelItemFactory.class.getClassLoader())
					.asSubclass(Device.class);
			ctor = c.getConstructor(ctorParams);
			newDevice = (Device) ctor.newInstance(new Object[] { deviceId, name });
		} catch (final ClassNotFoundException ex) {
			throw new IllegalArgumentException("Unknown device class: " + deviceClass);
		} catch (final ClassCastException ex) {
			throw new IllegalArgumentException("Class is not a Device: " + deviceClass);
		} catch (final Exception ex) {
			// Other reflective failures, such as no matching constructor or a constructor that
			// throws, are wrapped with the cause kept.
			throw new IllegalArgumentException("Failed to instantiate device class: " + deviceClass, ex);
		}

		ProjectModel.getInstance().setStatusChangeListener(newDevice);
		return newDevice;
	}

	/**
	 * The parent must match the tag (Project for floors and timers, Floor for areas, Area for
	 * devices, DeviceTimer for schedules, Schedule for tasks) or the cast fails, and a null parent
	 * leaves the item unattached.
	 */
	public static ModelItem createFromXML(final Element elem, final ModelItem parent) {
		final String tagName = elem.getTagName();
		if (tagName.equals(Floor.XML_TAG_NAME)) {
			final Floor floor = new Floor(null, null);
			if (parent != null) {
				((Project) parent).addFloor(floor);
			}
			floor.restoreFromXML(elem);
			return floor;
		} else if (tagName.equals(Area.XML_TAG_NAME)) {
			final Area area = new Area(null, null);
			if (parent != null) {
				((Floor) parent).addArea(area);
			}
			area.restoreFromXML(elem);
			return area;
		} else if (tagName.equals(Device.XML_TAG_NAME)) {
			final String className = elem.getAttribute("class");
			assert className != null;
			// Device elements name their concrete class in the class attribute, so creation goes
			// through the reflective factory.
			final Device device = createDevice(className, null, null);
			if (parent != null) {
				((Area) parent).addDevice(device);
			}
			device.restoreFromXML(elem);
			return device;
		} else if (tagName.equals(DeviceTimer.XML_TAG_NAME)) {
			final DeviceTimer timer = new DeviceTimer(null, null);
			if (parent != null) {
				((Project) parent).addTimer(timer);
			}
			timer.restoreFromXML(elem);
			return timer;
		} else if (tagName.equals(Schedule.XML_TAG_NAME)) {
			final Schedule sched = new Schedule(null, null);
			if (parent != null) {
				((DeviceTimer) parent).addSchedule(sched);
			}
			sched.restoreFromXML(elem);
			return sched;
		} else if (tagName.equals(Task.XML_TAG_NAME)) {
			final Task task = new Task(null, null);
			if (parent != null) {
				((Schedule) parent).addTask(task);
			}
			task.restoreFromXML(elem);
			// Only tasks whose parent chain reaches a project are marked ready to schedule.
			if (parent != null && Queries.getAncestorProject(parent) != null) {
				task.setReadyToSchedule();
			}
			return task;
		} else {
			throw new IllegalArgumentException("Unknown element tag: " + tagName);
		}
	}

} // end of ModelItemFactory
