package lumina.base.model;

import lumina.network.AbstractGateway;

/**
 * Host for the various standard change events in the framework.
 */
public final class PropertyChangeNames {

    //////////////////////
    // Property names

    public static final String DEVICES_ADDED = "devices.added";
    /**
     * Events are matched by string equality against these values. Each value must stay distinct
     * from every other, and code should refer to the constant rather than its text.
     */
    public static final String DEVICE_DATA_CHANGED = "device.data.changed";
    public static final String DEVICES_REMOVED = "devices.removed";
    /**
     * The value uses the "devices." prefix despite the singular constant name, as does
     * DEVICE_OFFLINE.
     */
    public static final String DEVICE_STATUS_CHANGED = "devices.status.changed";
    /**
     * None of the checks below matches the online or offline names, so listeners must compare
     * against these constants directly.
     */
    public static final String DEVICES_ONLINE = "devices.online";
    public static final String DEVICE_OFFLINE = "devices.offline";

    public static final String AREAS_ADDED = "areas.added";
    public static final String AREA_DATA_CHANGED = "area.data.changed";
    public static final String AREAS_REMOVED = "areas.removed";

    public static final String FLOORS_ADDED = "floors.added";
    public static final String FLOOR_DATA_CHANGED = "floor.data.changed";
    public static final String FLOORS_REMOVED = "floors.removed";
    /**
     * The three floor-adjust names count both as preview events and as metadata changes. A
     * listener that tests isMetadataChange first will also receive previews.
     */
    public static final String FLOOR_ADJUST_PREVIEW_CHANGED = "floor.preview.changed";
    public static final String FLOOR_ADJUST_COORDS_CHANGED = "floor.preview.coords.changed";
    public static final String FLOOR_ADJUST_COORDS_ACCEPTED = "floor.coords.coords.accepted";

    public static final String TIMERS_ADDED = "timers.added";
    public static final String TIMER_DATA_CHANGED = "timer.data.changed";
    public static final String TIMERS_REMOVED = "timers.removed";

    public static final String SCHEDULES_ADDED = "shedules.added";
    public static final String SCHEDULE_DATA_CHANGED = "schedule.data.changed";
    public static final String SCHEDULES_REMOVED = "schedules.removed";

    public static final String TASKS_ADDED = "tasks.added";
    public static final String TASK_DATA_CHANGED = "task.data.changed";
    public static final String TASKS_REMOVED = "tasks.removed";
    /**
     * Task execution start and stop are neither node adds nor metadata changes.
     */
    public static final String TASKS_EXECUTION_STARTED = "tasks.exec.started";
    public static final String TASKS_EXECUTION_STOPPED = "tasks.exec.stopped";

    public static final String PROJECT_CLOSING = "project.closing";
    public static final String PROJECT_LOADING = "project.loading";
    public static final String PROJECT_LOADED = "project.loaded";
    public static final String PROJECT_DATA_CHANGED = "project.data.changed";
    public static final String PROJECT_SAVE_STATUS_CHANGED = "project.save.changed";

    public static final String APPLICATION_STARTED = "application.start";
    public static final String APPLICATION_SHUTDOWN = "application.shutdown";
    public static final String APPLICATION_CRASH = "application.crash";

    /**
     * Interface adds and removes fall outside isNodeAdd and isNodeRemove and have their own
     * checks.
     */
    public static final String INTERFACE_ADDED = "interface.added";
    public static final String INTERFACE_REMOVED = "interface.removed";
    public static final String INTERFACE_DATA_CHANGED = "interface.data.changed";

    /**
     * Returned by getDataChangedPropertyNameFor for any object of an unlisted kind, including
     * null.
     */
    public static final String DATA_CHANGED_UNKNOWN = "unknown.data.changed";

    //////////////////////
    // Constructors

    /**
     * Constructor.
     */
    private PropertyChangeNames(){}

    //////////////////////
    // Queries

    /**
     * Gets the data changed property name for the specified object.
     * @param item The object for which to get the property name.
     * @return The data changed property name for the specified object.
     */
    public static String getDataChangedPropertyNameFor(Object item){
        // Project is tested first and AbstractGateway before Device, so an object that matches
        // more than one type gets the name of the earliest branch.
        if (item instanceof Project){
            return PROJECT_DATA_CHANGED;
        } else if (item instanceof AbstractGateway){
            return INTERFACE_DATA_CHANGED;
        } else if (item instanceof Device){
            return DEVICE_DATA_CHANGED;
        } else if (item instanceof Area){
            return AREA_DATA_CHANGED;
        } else if (item instanceof Floor){
            return FLOOR_DATA_CHANGED;
        } else if (item instanceof DeviceTimer){
            return TIMER_DATA_CHANGED;
        } else if (item instanceof Schedule){
            return SCHEDULE_DATA_CHANGED;
        } else if (item instanceof Task){
            return TASK_DATA_CHANGED;
        } else { // A safe fall-back value.
            return DATA_CHANGED_UNKNOWN;
        }
    }

    /**
     * Checks to see if the specified event property name is an application event.
     * @param propertyName The property name to check.
     * @return True if it is an application event. Otherwise false.
     */
    public static boolean isApplication(String propertyName){
        // propertyName must not be null in this and every check below, since equals is called on
        // it.
        boolean result =
            propertyName.equals(APPLICATION_CRASH) ||
            propertyName.equals(APPLICATION_STARTED) ||
            propertyName.equals(APPLICATION_SHUTDOWN);
        return result;
    }

    /**
     * Checks to see if the specified event property name is a meta data event.
     * @param propertyName The property name.
     * @return True If it is a meta data event. Otherwise false.
     */
    public static boolean isMetadataChange(String propertyName){
        boolean result =
            propertyName.equals(PROJECT_DATA_CHANGED) ||
            propertyName.equals(DEVICE_DATA_CHANGED) ||
            propertyName.equals(INTERFACE_DATA_CHANGED) ||
            propertyName.equals(AREA_DATA_CHANGED) ||
            propertyName.equals(FLOOR_DATA_CHANGED) ||
            propertyName.equals(FLOOR_ADJUST_PREVIEW_CHANGED) ||
            propertyName.equals(FLOOR_ADJUST_COORDS_CHANGED) ||
            propertyName.equals(FLOOR_ADJUST_COORDS_ACCEPTED) ||
            propertyName.equals(TIMER_DATA_CHANGED) ||
            propertyName.equals(SCHEDULE_DATA_CHANGED) ||
            propertyName.equals(TASK_DATA_CHANGED);
        return result;
    }

    /**
     * Checks to see if the specified event property name is a floor preview event.
     * @param propertyName The property name to check.
     * @return True if it is a preview event. Otherwise false.
     */
    public static boolean isPreview(String propertyName){
        boolean result =
            propertyName.equals(FLOOR_ADJUST_PREVIEW_CHANGED) ||
            propertyName.equals(FLOOR_ADJUST_COORDS_CHANGED) ||
            propertyName.equals(FLOOR_ADJUST_COORDS_ACCEPTED);
        return result;
    }

    /**
     * Checks to see if the specified event property name is a status change.
     * @param propertyName The property name to check.
     * @return True if it is a status change. Otherwise false.
     */
    public static boolean isStatusChange(String propertyName){
        // Only the device status name counts; the online and offline names do not.
        boolean result =
            propertyName.equals(DEVICE_STATUS_CHANGED);
        return result;
    }

    /**
     * Checks to see if the specified event property name is a node add.
     * @param propertyName The property name to check.
     * @return True if it is a node add. Otherwise false.
     */
    public static boolean isNodeAdd(String propertyName){
        // Task execution events and interface adds are not counted as node adds.
        boolean result =
            propertyName.equals(DEVICES_ADDED) ||
            propertyName.equals(AREAS_ADDED) ||
            propertyName.equals(FLOORS_ADDED) ||
            propertyName.equals(TIMERS_ADDED) ||
            propertyName.equals(SCHEDULES_ADDED) ||
            propertyName.equals(TASKS_ADDED);
        return result;
    }

    /**
     * Checks to see if the specified event property name is a node remove.
     * @param propertyName The property name to check.
     * @return True if it is a node remove. Otherwise false.
     */
    public static boolean isNodeRemove(String propertyName){
        boolean result =
            propertyName.equals(DEVICES_REMOVED) ||
            propertyName.equals(AREAS_REMOVED) ||
            propertyName.equals(FLOORS_REMOVED) ||
            propertyName.equals(TIMERS_REMOVED) ||
            propertyName.equals(SCHEDULES_REMOVED) ||
            propertyName.equals(TASKS_REMOVED);
        return result;
    }

    /**
     * Checks to see if the specified event property name is a floor add.
     * @param propertyName The property name to check.
     * @return True if it is a floor add. Otherwise false.
     */
    public static boolean isFloorAdd(String propertyName){
        return propertyName.equals(FLOORS_ADDED);
    }

    /**
     * Checks to see if the specified event property name is a floor remove.
     * @param propertyName The property name to check.
     * @return True if it is a floor remove. Otherwise false.
     */
    public static boolean isFloorRemove(String propertyName){
        return propertyName.equals(FLOORS_REMOVED);
    }

    /**
     * Checks to see if the specified event property name is an area add.
     * @param propertyName The property name to check.
     * @return True if it is an area add. Otherwise false.
     */
    public static boolean isAreaAdd(String propertyName){
        return propertyName.equals(AREAS_ADDED);
    }

    /**
     * Checks to see if the specified event property name is an area remove.
     * @param propertyName The property name to check.
     * @return True if it is an area remove. Otherwise false.
     */
    public static boolean isAreaRemove(String propertyName){
        return propertyName.equals(AREAS_REMOVED);
    }

    /**
     * Checks to see if the specified event property name is a device add.
     * @param propertyName The property name to check.
     * @return True if it is a device add. Otherwise false.
     */
    public static boolean isDeviceAdd(String propertyName){
        return propertyName.equals(DEVICES_ADDED);
    }

    /**
     * Checks to see if the specified event property name is a device remove.
     * @param propertyName The property name to check.
     * @return True if it is a device remove. Otherwise false.
     */
    public static boolean isDeviceRemove(String propertyName){
        return propertyName.equals(DEVICES_REMOVED);
    }

    /**
     * Checks to see if the specified event property name is a start of task execution.
     * @param propertyName The property name to check.
     * @return True if it is a start of task execution. Otherwise false.
     */
    public static boolean isTaskExecutionStart(String propertyName){
        return propertyName.equals(TASKS_EXECUTION_STARTED);
    }

    /**
     * Checks to see if the specified event property name is a stop of task execution.
     * @param propertyName The property name to check.
     * @return True if it is a stop of task execution. Otherwise false.
     */
    public static boolean isTaskExecutionStop(String propertyName){
        return propertyName.equals(TASKS_EXECUTION_STOPPED);
    }

    /**
     * Checks to see if the specified event property name is an interface add.
     * @param propertyName The property to check.
     * @return True if it is an interface add. Otherwise false.
     */
    public static boolean isInterfaceAdd(String propertyName){
        return propertyName.equals(INTERFACE_ADDED);
    }

    /**
     * Checks to see if the specified event property name is an interface remove.
     * @param propertyName The property to check.
     * @return True if it is an interface remove. Otherwise false.
     */
    public static boolean isInterfaceRemove(String propertyName){
        return propertyName.equals(INTERFACE_REMOVED);
    }

    /**
     * Checks to see if the specified event property name is a "project closing" event.
     * @param propertyName The property to check.
     * @return True if it is a "project closing" event. Otherwise false.
     */
    public static boolean isProjectClosing(String propertyName){
        return propertyName.equals(PROJECT_CLOSING);
    }

    /**
     * Checks to see if the specified event property name is a "project loading" event.
     * @param propertyName The property to check.
     * @return True if it is a "project loading" event. Otherwise false.
     */
    public static boolean isProjectLoading(String propertyName){
        return propertyName.equals(PROJECT_LOADING);
    }

    /**
     * Checks to see if the specified event property name is a "project loaded" event.
     * @param propertyName The property to check.
     * @return True if it is a "project loaded" event. Otherwise false.
     */
    public static boolean isProjectLoaded(String propertyName){
        return propertyName.equals(PROJECT_LOADED);
    }
}
