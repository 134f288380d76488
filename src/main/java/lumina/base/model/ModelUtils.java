package lumina.base.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lumina.base.model.devices.ControlPanelDevice;
import lumina.license.Capabilities;
import lumina.license.Capabilities.Capability;

/**
 * A collection of helper methods for working with model items.
 */
public final class ModelUtils {

    /**
     * Constructor.
     */
    private ModelUtils(){}

    /**
     * Compares two arrays of model items to see if they hold the same items.
     * @param left The first items.
     * @param right The second items.
     * @return True if they are the same. Otherwise false.
     */
    public static boolean equals(ModelItem[] left, ModelItem[] right){
        // Compares elements by identity, so order matters and two distinct but equal items count
        // as different. Two null arrays are equal here because they are the same reference.
        if (left == right){
            return true;
        } else if (left == null || right == null){
            return false;
        } else {
            if (left.length != right.length){
                return false;
            }
            for (int i = 0; i < left.length; i++){
                if (left[i] != right[i]){
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Builds a textual representation of the specified items.
     * @param items The items to transform into text.
     * @return A textual representation of the specified items.
     */
    public static String toText(ModelItem[] items){
        // The items array must not be null. An empty array yields an empty string.
        StringBuffer buf = new StringBuffer();
        String lineSeparator = System.getProperty("line.separator");
        for (int i = 0, j = items.length; i < j; i++){
            // The separator goes only between names, so items A, B and C give "A", separator, "B",
            // separator, "C", with no trailing separator.
            if (i > 0){
                buf.append(lineSeparator);
            }
            ModelItem item = items[i];
            String name = item.getName();
            buf.append(name);
        }
        return buf.toString();
    }

    /**
     * Checks to see if all of the devices are invisible.
     * @param devices The devices to check.
     * @return True if all are invisible. Otherwise false.
     */
    public static boolean areAllInvisible(Device[] devices){
        // An empty array returns true here, and areAllVisible also returns true for it, so both
        // can hold at once.
        for (Device d : devices){
            if (d.isVisible()){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if all of the devices are visible.
     * @param devices The devices to check.
     * @return True if all are visible. Otherwise false.
     */
    public static boolean areAllVisible(Device[] devices){
        for (Device d : devices){
            if (!d.isVisible()){
                return false;
            }
        }
        return true;
    }

    /**
     * Transforms the specified input into an array of model items.
     * @param object The input to transform into model items.
     * @return An array of model items constructed from the specfieid input.
     */
    public static ModelItem[] toModelItems(Object object){
        // Any array of a reference type, Device[], Area[] and Floor[] included, matches this test
        // because Java arrays are covariant. It is then filtered down to its model-item elements.
        if (object instanceof Object[]){
            return toModelItems((Object[])object);
        } else if (object instanceof Device){
            return toModelItems(new Device[] { (Device)object });
        } else if (object instanceof Device[]){
            return toModelItems((Device[])object);
        } else if (object instanceof Area){
            return toModelItems(new Area[] { (Area)object });
        } else if (object instanceof Area[]){
            return toModelItems((Area[])object);
        } else if (object instanceof Floor){
            return toModelItems(new Floor[] { (Floor)object });
        } else if (object instanceof Floor[]){
            return toModelItems((Floor[])object);
        } else {
            // Null and unrecognised input both end here and give an empty array rather than null.
            return new ModelItem[0];
        }
    }

    /**
     * Transforms the specified input into an array of model items.
     * @param objects The input to transform into model items.
     * @return An array of model items constructed from the specfieid input.
     */
    public static ModelItem[] toModelItems(Object[] objects){
        List<ModelItem> items = new ArrayList<ModelItem>();
        // Elements that are not model items, nulls included, are dropped. The rest keep their
        // order and their duplicates.
        for (Object o : objects){
            if (o instanceof ModelItem){
                ModelItem item = (ModelItem)o;
                items.add(item);
            }
        }
        // A fresh array is returned on every call, and it is empty when nothing matched.
        return items.toArray(new ModelItem[0]);
    }

    /**
     * Transforms the specified input into an array of model items.
     * @param devices The input to transform into model items.
     * @return An array of model items constructed from the specfieid input.
     */
    public static ModelItem[] toModelItems(Device[] devices){
        List<ModelItem> items = new ArrayList<ModelItem>();
        // Every element is copied as is, so null entries and duplicates pass through unchanged.
        // The Area and Floor overloads below behave the same.
        for (Device d : devices){
            items.add(d);
        }
        return items.toArray(new ModelItem[0]);
    }

    /**
     * Transforms the specified input into an array of model items.
     * @param areas The input to transform into model items.
     * @return An array of model items constructed from the specfieid input.
     */
    public static ModelItem[] toModelItems(Area[] areas){
        List<ModelItem> items = new ArrayList<ModelItem>();
        for (Area a : areas){
            items.add(a);
        }
        return items.toArray(new ModelItem[0]);
    }

    /**
     * Transforms the specified input into an array of model items.
     * @param floors The input to transform into model items.
     * @return An array of model items constructed from the specfieid input.
     */
    public static ModelItem[] toModelItems(Floor[] floors){
        List<ModelItem> items = new ArrayList<ModelItem>();
        for (Floor f : floors){
            items.add(f);
        }
        return items.toArray(new ModelItem[0]);
    }

    /**
     * Transforms the specified input into an array of objects.
     * @param items The items to transform.
     * @return An array of objects.
     */
    public static Object[] toObjects(ModelItem[] items){
        // The result holds the same references in the same order. The items themselves are not
        // copied.
        Object[] objects = new Object[items.length];
        for (int i = 0, j = items.length; i < j; i++){
            objects[i] = items[i];
        }
        return objects;
    }

    /**
     * Gets a label for the specified array of model items.
     * @param items The items for which to get a label.
     * @return A label for the specified array of model items.
     */
    public static String getLabelFor(ModelItem[] items){
        // Null and empty input share one neutral label.
        if (items == null || items.length <= 0){
            return "item(s)";
        }
        String result;
        // Only the first item picks the noun, so a device followed by an area is labelled
        // "devices".
        ModelItem firstItem = items[0];
        if (firstItem instanceof Device){
            result = "device";
        } else if (firstItem instanceof Area){
            result = "area";
        } else if (firstItem instanceof Floor){
            result = "floor";
        } else if (firstItem instanceof Project){
            result = "project";
        } else {
            result = "item";
        }
        // Example: one area gives "area", and three areas give "areas".
        boolean plural = items.length > 1;
        if (plural){
            result += "s";
        }
        return result;
    }

    /**
     * Checks to see if all of the specified items are the same
     * type.
     * @param items The items to check.
     * @return True if they are the same type.
     * Otherwise false.
     */
    public static boolean sameType(ModelItem[] items){
        // Null counts as not the same type, while an empty array counts as uniform.
        if (items == null){
            return false;
        } else if (items.length == 0){
            return true;
        }
        Object first = items[0];
        // The first item is compared with itself too. A single item of a kind outside the seven
        // listed in isSameKindOf therefore makes the result false.
        for (Object o : items){
            if (!isSameKindOf(o, first)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if the specified devices are all on the same
     * floor.
     * @param devices The devices to test.
     * @return True if they are all on the same floor.
     * Otherwise false.
     */
    public static boolean sameFloor(Device[] devices){
        if (devices == null){
            return false;
        }

        // True only when the ancestor lookup yields exactly one floor.
        Floor[] deviceFloors = Queries.getAncestorFloors(toModelItems(devices));
        if (deviceFloors.length == 1){
            return true;
        }
        return false;
    }

    /**
     * Checks to see if the specified devices are all on the specified
     * floor.
     * @param devices The devices to test.
     * @param floor The floor.
     * @return True if all devices are on the specified floor. Otherwise false.
     */
    public static boolean sameFloor(Device[] devices, Floor floor){
        // Because of the short-circuit, devices[0] is read only after sameFloor(Device[]) has
        // passed its null check. The floor is compared by identity.
        if (sameFloor(devices) && Queries.getAncestorFloor(devices[0]) == floor){
            return true;
        }
        return false;
    }

    /**
     * Gathers all of the devices in areas, floors and projects
     * for the given model items.
     * @return devices All of the devices for the specified items.
     */
    public static Device[] getAllDevices(ModelItem[] items) {
        // The set removes duplicates when a device is reached twice, for example when both a
        // device and its area are selected. The order of the returned array is not defined.
        Set<Device> devices = new HashSet<Device>();
        // Items of other kinds, such as timers, contribute nothing.
        for (ModelItem item : items) {
            if (isDevice(item)) {
                devices.add( (Device) item);
            }
            else if (item instanceof Area) {
                Device[] areaChildren = ( (Area) item).getDevices();
                devices.addAll(Arrays.asList(areaChildren));
            }
            else if (item instanceof Floor) {
                Device[] floorDevices = Queries.getAllDevices((Floor)item);
                devices.addAll(Arrays.asList(floorDevices));
            }
            else if (item instanceof Project) {
                Device[] projectDevices = Queries.getAllDevices((Project)item);
                devices.addAll(Arrays.asList(projectDevices));
            }
        }
        return devices.toArray(new Device[0]);
    }

    /**
     * Gets the children of the specified item.
     * @param item The item for which to get the children.
     * @return The children of the specified item.
     */
    public static ModelItem[] getChildrenOf(ModelItem item){
        // Leaf and unknown items return null rather than an empty array, so callers must check for
        // null.
        if (item instanceof Device){
            return null;
        } else if (item instanceof Area){
            return toModelItems(((Area)item).getDevices());
        } else if (item instanceof Floor){
            return toModelItems(((Floor)item).getAreas());
        } else if (item instanceof Project){
            return toModelItems(((Project)item).getFloors());
        } else if (item instanceof DeviceTimer){
            return toModelItems(((DeviceTimer)item).getSchedules());
        } else {
            return null;
        }
    }

    /**
     * Gets the parent of the specified model-item.
     * @param item The item for which to get a parent.
     * @return The parent of the specified item.
     */
    public static ModelItem getParentOf(ModelItem item){
        // Projects and unknown items have no parent and return null.
        if (item instanceof Project){
            return null;
        } else if (item instanceof Device){
            return ((Device)item).getParentArea();
        } else if (item instanceof Area){
            return ((Area)item).getParentFloor();
        } else if (item instanceof Floor){
            return ((Floor)item).getParentProject();
        } else if (item instanceof DeviceTimer){
            // A timer hangs directly off the project, not off a floor or area.
            return ((DeviceTimer)item).getParentProject();
        } else {
            return null;
        }
    }

    /**
     * Checks to see if the specified items have the same parent.
     * @param items The items to check for a common parent.
     * @return True if they have the same parent, otherwise false.
     */
    public static boolean sameParent(ModelItem[] items){
        if (items == null){
            return false;
        }
        // Expects at least one item, and the first item's parent is the reference for all the
        // others. Parents are compared by identity, so items with no parent, such as two projects,
        // count as sharing one.
        ModelItem first = items[0];
        ModelItem parent = getParentOf(first);
        for (ModelItem o : items){
            if (getParentOf(o) != parent){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if the specified item is a child of an area.
     * @return True if the specified item is a child of an area.
     * Otherwise false.
     */
    public static boolean isChildOfArea(Object node){
        // Only devices sit directly under an area.
        return isDevice(node);
    }

    /**
     * Checks to see if the specified item is a child of a floor.
     * @return True if the specified item is a child of a floor.
     * Otherwise false.
     */
    public static boolean isChildOfFloor(Object node){
        // Includes devices, which reach a floor only through an area, so this means descendant
        // rather than direct child.
        boolean result = node instanceof Area ||
                         node instanceof Device;
        return result;
    }

    /**
     * Checks to see if the specified item is a child of a project.
     * @return True if the specified item is a child of a project.
     * Otherwise false.
     */
    public static boolean isChildOfProject(Object node){
        // Likewise covers every descendant of a project, not just floors.
        boolean result = node instanceof Floor ||
                         node instanceof Area  ||
                         node instanceof Device;
        return result;
    }

    /**
     * Checks to see if the specified items have the same kind.
     * @return True if they do. Otherwise false.
     */
    public static boolean isSameKindOf(Object o1, Object o2){
        // Any two devices match, whatever their concrete device subclass. Objects of other kinds,
        // even two references to one object, give false.
        boolean bothProjects = o1 instanceof Project && o2 instanceof Project;
        boolean bothFloors = o1 instanceof Floor && o2 instanceof Floor;
        boolean bothAreas = o1 instanceof Area && o2 instanceof Area;
        boolean bothDevices = isDevice(o1) && isDevice(o2);
        boolean bothTimers = o1 instanceof DeviceTimer && o2 instanceof DeviceTimer;
        boolean bothSchedules = o1 instanceof Schedule && o2 instanceof Schedule;
        boolean bothTasks = o1 instanceof Task && o2 instanceof Task;
        if (!bothProjects && !bothFloors && !bothAreas && !bothDevices && !bothTimers && !bothSchedules && !bothTasks){
            return false;
        }
        return true;
    }

    /**
     * Checks to see if the specified object is a model item.
     * @param o The object against which to check.
     * @return True if the specified object is a model item. Otherwise false.
     */
    public static boolean isModelItem(Object o){
        // Membership is decided by this fixed list of types, not by the ModelItem type itself.
        boolean result = o instanceof Project ||
                         o instanceof Floor ||
                         o instanceof Area ||
                         isDevice(o) ||
                         o instanceof DeviceTimer ||
                         o instanceof Schedule ||
                         o instanceof Task;
        return result;
    }

    /**
     * Checks to see if the specified object is a device.
     * @param node The object against which to check.
     * @return True if the specified object is a device.
     * Otherwise false.
     */
    public static boolean isDevice(Object node){
        boolean result = node instanceof Device;
        return result;
    }

    /**
     * Checks to see if the specified object is a project.
     * @param node The object to check.
     * @return True If the specified object is a project.
     * Otherwise false.
     */
    public static boolean isProject(Object node){
        boolean result = node instanceof Project;
        return result;
    }

    /**
     * Checks to see if the specified object is a control panel.
     * @param item The object to check.
     * @return True if the specified object is a control panel.
     * Otherwise false.
     */
    public static boolean isControlPanel(Object item){
        return item instanceof ControlPanelDevice;
    }

    /**
     * Checks to see if the specified object is an area.
     * @param item The object to check.
     * @return True If the specified object is an area.
     * Otherwise false.
     */
    public static boolean isArea(Object item){
        return item instanceof Area;
    }

    /**
     * Checks to see if the specified object is a floor.
     * @param item The object to check.
     * @return True If the specified object is a floor.
     * Otherwise false.
     */
    public static boolean isFloor(Object item){
        return item instanceof Floor;
    }

    /**
     * Checks to see if the specified objects is a timer item.
     * @param o The object to check.
     * @return True if the specified object is a timer item.
     * Otherwise false.
     */
    public static boolean isTimerItem(Object o){
        boolean result = o instanceof DeviceTimer ||
                         o instanceof Schedule ||
                         o instanceof Task;
        return result;
    }

    /**
     * Checks to see if the specified parent has children.
     * @param parent The parent to check.
     * @return True if the specified parent has children.
     * Otherwise false.
     */
    public static boolean hasChildren(Object parent){
        if (parent instanceof Area){
            return ((Area)parent).hasDevices();
        } else if (parent instanceof Floor){
            return ((Floor)parent).hasAreas();
        } else if (parent instanceof Project){
            return ((Project)parent).hasFloors();
        } else if (parent instanceof DeviceTimer){
            return ((DeviceTimer)parent).hasSchedules();
        } else {
            return false;
        }
    }

    /**
     * Checks to see if the specified item can be renamed with the current capabilities.
     * @param item The item for which to check.
     * @return True if the item can be renamed. Otherwise false.
     */
    public static boolean canRenameItem(ModelItem item){
        // A project falls in neither tree, so it can never be renamed through this check.
        boolean isDeviceTree =
            item instanceof Device ||
            item instanceof Area   ||
            item instanceof Floor;
        boolean isTimerTree =
            item instanceof Task ||
            item instanceof Schedule  ||
            item instanceof DeviceTimer;
        // Either the general name capability or the tree's own property capability is enough.
        boolean canRenameDeviceTree =
            Capabilities.canDoAny(new Capability[] { Capability.ITEM_EDIT_NAME, Capability.DEVICE_EDIT_PROPERTIES });
        boolean canRenameTimerTree =
            Capabilities.canDoAny(new Capability[] { Capability.ITEM_EDIT_NAME, Capability.TIMER_EDIT_PROPERTIES });
        // The item's own canChangeName veto applies in every case, whatever the capabilities.
        if (item.canChangeName() && (
            (isDeviceTree && canRenameDeviceTree) ||
            (isTimerTree && canRenameTimerTree)))
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks to see if all of the specified items are devices.
     * @param items The items to check.
     * @return True if all of the specified items are devices.
     */
    public static boolean areAllDevices(ModelItem[] items){
        // As with the other areAll checks below, an empty array gives true.
        for (ModelItem item : items){
            if (!isDevice(item)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if all of the specified items are areas or devices.
     * @param items The items to check.
     * @return True if all of the specified items are areas or devices.
     * Otherwise false.
     */
    public static boolean areAllAreasOrDevices(ModelItem[] items){
        for (ModelItem item : items){
            if (!(item instanceof Area || item instanceof Device)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if all of the specified items are areas.
     * @param items The items to check.
     * @return True if all of the specified items are areas.
     * Otherwise false.
     */
    public static boolean areAllAreas(ModelItem[] items){
        for (ModelItem item : items){
            if (!(item instanceof Area)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if all of the specified items are floors.
     * @param items The items to check.
     * @return True if all of the specified items are floors.
     * Otherwise false.
     */
    public static boolean areAllFloors(ModelItem[] items){
        for (ModelItem item : items){
            if (!(item instanceof Floor)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if all of the specified items are timers.
     * @param items The items to check.
     * @return True if all of the specified items are timers.
     * Otherwise false.
     */
    public static boolean areAllTimers(ModelItem[] items){
        for (ModelItem item : items){
            if (!(item instanceof DeviceTimer)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if all of the specified items are schedules.
     * @param items The items to check.
     * @return True if all of the specified items are schedules.
     * Otherwise false.
     */
    public static boolean areAllSchedules(ModelItem[] items){
        for (ModelItem item : items){
            if (!(item instanceof Schedule)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if all of the specified items are tasks.
     * @param items The items to check.
     * @return True if all of the specified items are tasks.
     * Otherwise false.
     */
    public static boolean areAllTasks(ModelItem[] items){
        for (ModelItem item : items){
            if (!(item instanceof Task)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if all of the specified items are floors or floor descendants.
     * @param items The items to check.
     * @return True if all of the specified items are floors or floor descendants.
     * Otherwise false.
     */
    public static boolean areAllFloorsOrDescendants(ModelItem[] items){
        for (ModelItem item : items){
            // Areas and devices pass through isChildOfFloor, so a mix of floors, areas and devices
            // returns true.
            if (!(item instanceof Floor) && !isChildOfFloor(item)){
                return false;
            }
        }
        return true;
    }

    /**
     * Filters the specified list of items and returns only those
     * that are areas.
     * @param objects The objects to get the areas for.
     * @return The areas in the specified list.
     */
    public static Area[] toAreas(Object[] objects){
        // Capacity is sized for the case where every element matches.
        ArrayList<Area> areas = new ArrayList<Area>(objects.length);
        for (Object o : objects){
            // Duplicates are dropped with contains, which uses equals and a linear scan. The first
            // occurrence keeps its place, and cost grows with the square of the input. The other
            // to* filters below behave the same.
            if (o instanceof Area && !areas.contains(o)){
                areas.add((Area)o);
            }
        }
        return areas.toArray(new Area[areas.size()]);
    }

    /**
     * Filters the specified list of items and returns only those
     * that are devices.
     * @param objects The objects to get the devices for.
     * @return The devices in the specified list.
     */
    public static Device[] toDevices(Object[] objects){
        ArrayList<Device> devices = new ArrayList<Device>(objects.length);
        for (Object o : objects){
            if (o instanceof Device && !devices.contains(o)){
                devices.add((Device)o);
            }
        }
        return devices.toArray(new Device[devices.size()]);
    }

    /**
     * Filters the specified list of items and returns only those
     * that are floors.
     * @param objects The objects to get the floors for.
     * @return The floors in the specified list.
     */
    public static Floor[] toFloors(Object[] objects){
        ArrayList<Floor> floors = new ArrayList<Floor>(objects.length);
        for (Object o : objects){
            if (o instanceof Floor && !floors.contains(o)){
                floors.add((Floor)o);
            }
        }
        return floors.toArray(new Floor[floors.size()]);
    }

    /**
     * Filters the specified list of items and returns only those
     * that are timers.
     * @param objects The objects to get the timers for.
     * @return The timers in the specified list.
     */
    public static DeviceTimer[] toTimers(Object[] objects){
        ArrayList<DeviceTimer> timers = new ArrayList<DeviceTimer>(objects.length);
        for (Object o : objects){
            if (o instanceof DeviceTimer && !timers.contains(o)){
                timers.add((DeviceTimer)o);
            }
        }
        return timers.toArray(new DeviceTimer[timers.size()]);
    }

    /**
     * Filters the specified list of items and returns only those
     * that are schedules.
     * @param objects The objects to get the schedules for.
     * @return The schedules in the specified list.
     */
    public static Schedule[] toSchedules(Object[] objects){
        ArrayList<Schedule> schedules = new ArrayList<Schedule>(objects.length);
        for (Object o : objects){
            if (o instanceof Schedule && !schedules.contains(o)){
                schedules.add((Schedule)o);
            }
        }
        return schedules.toArray(new Schedule[schedules.size()]);
    }

    /**
     * Filters the specified list of items and returns only those
     * that are tasks.
     * @param objects The objects to get the tasks for.
     * @return The tasks in the specified list.
     */
    public static Task[] toTasks(Object[] objects){
        ArrayList<Task> tasks = new ArrayList<Task>(objects.length);
        for (Object o : objects){
            if (o instanceof Task && !tasks.contains(o)){
                tasks.add((Task)o);
            }
        }
        return tasks.toArray(new Task[tasks.size()]);
    }

    /**
     * Gets the image data for the given floor.
     * @param floor The floor for which to get the image data.
     * @return The raw image data for the specified floor.
     */
    public static byte[] getFloorImageData(Floor floor){
        // The floor must not be null. A missing plan name or parent project is handled by the
        // overload and gives null.
        String planName = floor.getFloorPlan();
        Project project = floor.getParentProject();
        return getFloorImageData(project, planName);
    }

    /**
     * Gets the image data for the specified floor plan name.
     * @param planName The name of the plan for which to get the data.
     * @return The raw image data for the specified floor-plan.
     */
    public static byte[] getFloorImageData(Project project, String planName){
        // A null project, or a null or empty plan name, gives null without asking the project.
        if (planName == null ||
            planName.length() == 0 ||
            project == null)
        {
            return null;
        } else {
            return project.getFloorPlanImage(planName);
        }
    }

    /**
     * Takes drop target input and returns the specific floor or null.
     * @param dropOverItem The item over which something was dropped.
     * @return The actual target for a floor or null.
     */
    public static Floor getDropTargetForFloor(Object dropOverItem){
        // Anything else, null included, is resolved through the ancestor lookup, so dropping on an
        // area or device targets its floor.
        if (dropOverItem instanceof Floor){
            return (Floor)dropOverItem;
        } else {
            return Queries.getAncestorFloor(dropOverItem);
        }
    }

    /**
     * Takes drop target input and returns the specific area or null.
     * @param dropOverItem The item over which something was dropped.
     * @return The actual target for an area or null.
     */
    public static Area getDropTargetForArea(Object dropOverItem){
        // Dropping on a device targets its area through the ancestor lookup.
        if (dropOverItem instanceof Area){
            return (Area)dropOverItem;
        } else {
            return Queries.getAncestorArea(dropOverItem);
        }
    }

    /**
     * Takes drop target input and returns the specific device or null.
     * @param dropOverItem The item over which something was dropped.
     * @return The actual target for a device or null.
     */
    public static Device getDropTargetForDevice(Object dropOverItem){
        // There is no ancestor lookup for devices, so only a direct hit on a device counts.
        if (dropOverItem instanceof Device){
            return (Device)dropOverItem;
        } else {
            return null;
        }
    }

    /**
     * Takes drop target input and returns the specific timer or null.
     * @param dropOverItem The item over which something was dropped.
     * @return The actual target for a timer or null.
     */
    public static DeviceTimer getDropTargetForTimer(Object dropOverItem){
        if (dropOverItem instanceof DeviceTimer){
            return (DeviceTimer)dropOverItem;
        } else {
            return Queries.getAncestorTimer(dropOverItem);
        }
    }

    /**
     * Takes drop target input and returns the specific schedule or null.
     * @param dropOverItem The item over which something was dropped.
     * @return The actual target for a schedule or null.
     */
    public static Schedule getDropTargetForSchedule(Object dropOverItem){
        if (dropOverItem instanceof Schedule){
            return (Schedule)dropOverItem;
        } else {
            return Queries.getAncestorSchedule(dropOverItem);
        }
    }

    /**
     * Takes drop target input and returns the specific task or null.
     * @param dropOverItem The item over which something was dropped.
     * @return The actual target for a task or null.
     */
    public static Task getDropTargetForTask(Object dropOverItem){
        // As with devices, only a direct hit on a task counts.
        if (dropOverItem instanceof Task){
            return (Task)dropOverItem;
        } else {
            return null;
        }
    }

    /**
     * Transforms the object in the object array to those that are
     * model items only.
     * @param selection The selection to get items from.
     * @return The composite selection as model items only.
     */
    public static ModelItem[] asModelItems(Object[] selection){
        // The static type Object[] selects the filtering overload, so non-model items are dropped.
        return toModelItems(selection);
    }
}
