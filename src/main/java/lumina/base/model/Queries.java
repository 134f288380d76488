package lumina.base.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import lumina.network.gateways.api.IGateway;

/**
 * Utility class with helper methods that perform queries on the data model.
 * <p>
 * For example, find the project to which a device belongs, all the floors
 * that use a given floor plan image, etc.
 */
public final class Queries {
    /**
     * Shared messages for the IllegalArgumentException thrown on null arguments.
     */
    private static final String PROJECT_CANNOT_BE_NULL = "Project cannot be null";
    private static final String FLOOR_CANNOT_BE_NULL = "Floor cannot be null";
    private static final String AREA_CANNOT_BE_NULL = "Area cannot be null";
    private static final String NAME_CANNOT_BE_NULL = "Name cannot be null";

    /**
     * Only static methods; instances are never created.
     */
    private Queries() { }

    /**
     * For the supplied view model item, find all devices.
     * <p>
     * If the item is a device, only that device is returned. If the item is an
     * area, only the devices contained in the area are returned. If a floor, then
     * all devices for all areas of the floor are returned. If a project, then all
     * devices for all areas for all floors for the project are returned.
     *
     * @param item The view model item for which devices are needed
     * @return an array of devices (may be zero length)
     */
    public static Device[] getAllDevices(ModelItem item) {
        final Device[] d;
        // Null and unrecognised item types fall through to a zero-length array, because instanceof
        // is false for null.
        if (item instanceof Device) {
            d = new Device[] { (Device) item };
        } else if (item instanceof Area) {
            d = ((Area) item).getDevices();
        } else if (item instanceof Floor) {
            d = getAllDevices((Floor) item);
        } else if (item instanceof Project) {
            d = getAllDevices((Project) item);
        } else {
            d = new Device[0];
        }
        return d;

    }

    /**
     * For the supplied array of areas, collect all of the devices for all of the
     * areas.
     *
     * @param areas
     *
     * @return collected devices
     */
    public static Device[] getAllDevices(Area[] areas) {
        final Set<Device> allDevices = new HashSet<>();
        for (final Area a : areas) {
            // Resolves through the ModelItem overload, so each area yields its own devices. The
            // set drops duplicates across areas, and the result order is not defined.
            final Device[] devices = getAllDevices(a);
            for (final Device d : devices) {
                allDevices.add(d);
            }
        }
        return allDevices.toArray(new Device[0]);
    }

    public static Project getAncestorProject(Object viewItem) {
        final Project project;

        // Walks up the parent chain; any missing link, a null item or an unrelated type gives
        // null. Timers, schedules and tasks reach the project through the timer, not through a
        // floor.
        if (viewItem instanceof Project) {
            project = (Project) viewItem;
        } else if (viewItem instanceof Floor) {
            final Floor f = (Floor) viewItem;
            project = f != null ? f.getParentProject() : null;
        } else if (viewItem instanceof Area) {
            final Area a = (Area) viewItem;
            final Floor f = a != null ? a.getParentFloor() : null;
            project = f != null ? f.getParentProject() : null;
        } else if (viewItem instanceof Device) {
            final Device d = (Device) viewItem;
            final Area a = d != null ? d.getParentArea() : null;
            final Floor f = a != null ? a.getParentFloor() : null;
            project = f != null ? f.getParentProject() : null;
        } else if (viewItem instanceof DeviceTimer) {
            final DeviceTimer dt = (DeviceTimer) viewItem;
            project = dt != null ? dt.getParentProject() : null;
        } else if (viewItem instanceof Schedule) {
            final Schedule s = (Schedule) viewItem;
            final DeviceTimer dt = s != null ? s.getParentTimer() : null;
            project = dt != null ? dt.getParentProject() : null;
        } else if (viewItem instanceof Task) {
            final Task t = (Task) viewItem;
            final Schedule s = t != null ? t.getParentSchedule() : null;
            final DeviceTimer dt = s != null ? s.getParentTimer() : null;
            project = dt != null ? dt.getParentProject() : null;
        } else {
            project = null;
        }
        return project;
    }

    /**
     * Get the siblings for a device
     *
     * @param viewItem the view item for which siblings are needed. Returns null for
     *                 non-devices
     * @return the devices of the parent area, or null
     */
    public static Device[] getDeviceSiblings(ModelItem viewItem) {
        if (viewItem instanceof Device) {
            final Device d = (Device) viewItem;
            // The result holds the device itself as well as its siblings; the device must have a
            // parent area.
            return d.getParentArea().getDevices();
        }
        return null;
    }

    public static Area[] getAreaSiblings(ModelItem viewItem) {
        if (viewItem instanceof Area) {
            final Area a = (Area) viewItem;
            // The result holds the area itself; the area must have a parent floor.
            return a.getParentFloor().getAreas();
        }
        return null;
    }

    public static Floor[] getFloorSiblings(ModelItem viewItem) {
        if (viewItem instanceof Floor) {
            final Floor f = (Floor) viewItem;
            // The result holds the floor itself; the floor must have a parent project.
            return f.getParentProject().getFloors();
        }
        return null;
    }

    public static String getObjectName(Object viewItem) {
        if (viewItem instanceof ModelItem) {
            ModelItem item = (ModelItem) viewItem;
            return item.getItemType();
        } else {
            // For anything that is not a ModelItem the simple class name is used, so viewItem must
            // not be null.
            return viewItem.getClass().getSimpleName();
        }
    }

    public static Floor getAncestorFloor(Object viewItem) {
        final Floor floor;
        if (viewItem instanceof Floor) {
            floor = (Floor) viewItem;
        } else if (viewItem instanceof Area) {
            final Area a = (Area) viewItem;
            floor = a.getParentFloor();
        } else if (viewItem instanceof Device) {
            final Device d = (Device) viewItem;
            final Area a = d.getParentArea();
            // A device with no parent area gives null rather than throwing.
            floor = a != null ? a.getParentFloor() : null;
        } else {
            floor = null;
        }
        return floor;
    }

    /**
     * For the supplied array of items, obtain the ancestor floors.
     * <p>
     * Note that if the result set contains devices that are in multiple floors
     * then multiple floors will be identified.
     *
     * @param items
     *
     * @return the unique floors. Array is guaranteed to be non-null
     */
    public static Floor[] getAncestorFloors(ModelItem[] items) {
        final Set<Floor> floors = new HashSet<>();
        for (final ModelItem item : items) {
            // An item with no ancestor floor adds a null element, since HashSet allows null.
            // getAllFloors skips such items instead.
            final Floor floor = getAncestorFloor(item);
            if (!floors.contains(floor)) {
                floors.add(floor);
            }
        }
        return floors.toArray(new Floor[0]);
    }

    public static Area[] getAncestorAreas(ModelItem[] items) {
        final Set<Area> areas = new HashSet<>();
        for (final ModelItem item : items) {
            final Area area = getAncestorArea(item);
            if (!areas.contains(area)) {
                areas.add(area);
            }
        }
        return areas.toArray(new Area[0]);
    }

    public static Area getAncestorArea(Object viewItem) {
        final Area area;
        if (viewItem instanceof Area) {
            area = (Area) viewItem;
        } else if (viewItem instanceof Device) {
            final Device d = (Device) viewItem;
            area = d.getParentArea();
        } else {
            area = null;
        }
        return area;
    }

    /**
     * Find a floor by either name or ID (case insensitive)
     *
     * @param nameOrId String
     * @param project  Project
     * @return Floor
     */
    public static Floor getFloorByNameOrID(String nameOrId, Project project) {
        if (nameOrId == null) {
            throw new IllegalArgumentException(NAME_CANNOT_BE_NULL);
        } else if (project == null) {
            throw new IllegalArgumentException(PROJECT_CANNOT_BE_NULL);
        }
        for (final Floor f : project.getFloors()) {
            // Case-insensitive. Floors are tried in project order and the first whose name or ID
            // matches wins.
            if (f.getName().equalsIgnoreCase(nameOrId)
                    || f.getId().equalsIgnoreCase(nameOrId)) {
                return f;
            }

        }
        return null;
    }

    /**
     * Find an area by either name or ID (compare is case-insensitive)
     *
     * @param name    String
     * @param project Project
     * @return Area if found, else null
     */
    public static Area getAreaByNameOrID(String name, Project project) {
        if (name == null) {
            throw new IllegalArgumentException(NAME_CANNOT_BE_NULL);
        } else if (project == null) {
            throw new IllegalArgumentException(PROJECT_CANNOT_BE_NULL);
        }
        // Floors are tried in project order, so the first floor holding a matching area wins.
        for (final Floor f : project.getFloors()) {
            final Area a = getAreaByNameOrID(name, f);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /**
     * Find an area by either name or id
     *
     * @param nameOrId the name or id of the area
     * @param floor    the floor where the area should be found
     *
     * @return the found area, if found, otherwise null
     *
     */
    public static Area getAreaByNameOrID(String nameOrId, Floor floor) {
        if (nameOrId == null) {
            throw new IllegalArgumentException(NAME_CANNOT_BE_NULL);
        } else if (floor == null) {
            throw new IllegalArgumentException(FLOOR_CANNOT_BE_NULL);
        }
        for (final Area a : floor.getAreas()) {
            // Case-insensitive. The first area in floor order whose name or ID matches wins.
            if (a.getName().equalsIgnoreCase(nameOrId)
                    || a.getId().equalsIgnoreCase(nameOrId)) {
                return a;
            }
        }
        return null;

    }

    public static Device findDeviceByNameOrID(String nameOrId, Project p) {
        final Device[] allDevices = getAllDevices(p);
        for (final Device d : allDevices) {
            // Unlike the other name or ID lookups, this comparison is case-sensitive, and the ID
            // is tested before the name. The first device in project order (floor, area, device)
            // wins.
            if (d.getId().equals(nameOrId) || d.getName().equals(nameOrId)) {
                return d;
            }

        }
        return null;
    }

    /**
     * Returns floor names for a model
     */
    public static String[] getFloorNames(Project project) {
        if (project == null) {
            throw new IllegalArgumentException(PROJECT_CANNOT_BE_NULL);
        }
        final Floor[] floors = project.getFloors();

        // Null when the project has no floor array; otherwise names are in project floor order.
        if (floors != null) {
            final String[] resultNames = new String[floors.length];

            for (int i = 0; i < floors.length; ++i) {
                resultNames[i] = floors[i].getName();
            }
            return resultNames;
        }
        return null;
    }

    /**
     * Returns area names for a floor
     */
    public static String[] getAreaNames(Floor floor) {
        if (floor == null) {
            throw new IllegalArgumentException(FLOOR_CANNOT_BE_NULL);
        }
        final Area[] areas = floor.getAreas();
        // Null when the floor has no area array; otherwise names are in floor order.
        if (areas != null) {
            final String[] resultNames = new String[areas.length];

            for (int i = 0; i < areas.length; ++i) {
                resultNames[i] = areas[i].getName();
            }
            return resultNames;

        }
        return null;
    }

    /**
     * Given an array of devices, return a collection of all of the areas that the
     * devices belong to.
     * <p>
     * The devices may be from different areas.
     *
     * @param devices
     *
     * @return a collection of parent areas
     */
    public static Object[] getAllDeviceAreas(Device[] devices) {
        final Collection<Area> singleAreas = new HashSet<>();
        for (final Device d : devices) {
            // Returns Object[] whose elements are Area; order is not defined, and a device with no
            // parent area adds a null element.
            final Area parentArea = d.getParentArea();
            if (!singleAreas.contains(parentArea)) {
                singleAreas.add(parentArea);
            }
        }
        return singleAreas.toArray();
    }

    /**
     * Given an array of areas, return a collection of all of the floors that the
     * areas belong to.
     * <p>
     * The areas may be from different floors.
     *
     * @param areas
     *
     * @return a collection of parent floors
     */
    public static Object[] getAllAreaFloors(Area[] areas) {
        final Collection<Floor> singleFloors = new HashSet<>();
        for (final Area a : areas) {
            // Returns Object[] whose elements are Floor; order is not defined, and an area with no
            // parent floor adds a null element.
            final Floor parentFloor = a.getParentFloor();
            if (!singleFloors.contains(parentFloor)) {
                singleFloors.add(parentFloor);
            }
        }
        return singleFloors.toArray();
    }

    /**
     * For the supplied set of viewItems, resolve all device areas that
     * are impacted.
     * <p>
     * For devices, the parent areas are found. For areas, only that area is
     * collected. For floors, all areas for the floor are collected.
     *
     * @param viewItems
     *
     * @return all areas impacted by viewItems (may be empty, will not be null)
     */
    public static Area[] getAllAreas(ModelItem[] viewItems) {
        final Set<Area> allAreas = new HashSet<>();
        for (final ModelItem item : viewItems) {
            // Devices without a parent area are skipped, and projects and other item types add
            // nothing. The set removes duplicates, so an area reached both directly and through a
            // device appears once.
            if (item instanceof Device) {
                final Device d = (Device) item;
                final Area parentArea = d.getParentArea();
                if (parentArea != null) {
                    allAreas.add(parentArea);
                }
            } else if (item instanceof Area) {
                final Area a = (Area) item;
                allAreas.add(a);
            } else if (item instanceof Floor) {
                final Floor f = (Floor) item;
                final Area[] areas = f.getAreas();
                Collections.addAll(allAreas, areas);
            }
        }
        return allAreas.toArray(new Area[0]);
    }

    private static void addAllInterfaces(Area[] areas, Set<IGateway> allInterfaces) {
        for (final Area a : areas) {
            final IGateway areaInterface = a.getAreaInterface();
            if (areaInterface != null) {
                allInterfaces.add(a.getAreaInterface());
            }
        }
    }

    private static void addInterfaces(ModelItem viewItem, Set<IGateway> allInterfaces) {
        if (viewItem instanceof Floor) {
            final Floor f = (Floor) viewItem;
            final Area[] areas = f.getAreas();
            addAllInterfaces(areas, allInterfaces);
        } else if (viewItem instanceof Area || viewItem instanceof Device) {
            // A device here must have a parent area; the area's effective interface is taken, and
            // null interfaces are not added.
            final Area a = getAncestorArea(viewItem);
            final IGateway areaInterface = a.getAreaInterface();
            if (areaInterface != null) {
                allInterfaces.add(areaInterface);
            }
        } else {
            // Any other item, such as a project, timer, schedule or task, contributes every
            // interface of its ancestor project. Items with no ancestor project add nothing.
            final Project p = getAncestorProject(viewItem);
            if (p != null) {
                for (final IGateway gateway : p.getNetworkInterfaceManager().getInterfaces()) {
                    allInterfaces.add(gateway);
                }
            }
        }
    }

    /**
     * From a supplied set of view items, get the network interfaces they use.
     * <p>
     * From the view items, resolve each item's ancestor area. Uniquely identify and
     * return all of the interfaces that should be considered.
     *
     * @param viewItems the view items whose ancestor areas should be inspected for
     *                  their network interface
     *
     * @return interfaces found, may be empty, will not be null
     */
    public static IGateway[] getAllInterfaces(ModelItem[] viewItems) {
        final Set<IGateway> allInterfaces = new HashSet<>();
        for (final ModelItem item : viewItems) {
            addInterfaces(item, allInterfaces);
        }
        return allInterfaces.toArray(new IGateway[0]);
    }

    /**
     * Collect all of the areas for all of the floors
     *
     * @param floors
     *
     * @return collected areas
     */
    public static Area[] getAllAreas(Floor[] floors) {
        // Keeps floor order and does not remove duplicates; null floors are skipped, but each
        // floor's area array must be non-null.
        final List<Area> allAreas = new LinkedList<>();
        for (final Floor f : floors) {
            if (f != null) {
                final Area[] areas = f.getAreas();
                Collections.addAll(allAreas, areas);
            }
        }
        return allAreas.toArray(new Area[0]);
    }

    public static Area[] getAllAreas(Project p) {
        final Floor[] floors = p.getFloors();
        return getAllAreas(floors);

    }

    /**
     * Get all areas that have a specific interface assigned to the area (and not
     * allowing the area to inherit the project level network interface).
     */
    public static Area[] getAreasAssignedToInterface(Project project, IGateway networkInterface) {
        final Area[] allAreas = getAllAreas(project);
        final List<Area> resultAreas = new ArrayList<>();
        for (final Area a : allAreas) {
            // Compares the explicitly assigned interface by identity, so an area that only
            // inherits the project interface is not counted. A null networkInterface matches the
            // areas with no assigned interface.
            if (a.getAreaAssigedInterface() == networkInterface) {
                resultAreas.add(a);
            }
        }
        return resultAreas.toArray(new Area[0]);
    }

    /**
     * Given the project and a network interface, return all areas that will use the
     * supplied interface.
     * <p>
     * Note that if the supplied networkInterface is null, then all of the areas
     * of the project are returned.
     */
    public static Area[] getAreasUsingInterface(Project project, IGateway networkInterface) {
        final Area[] allAreas = getAllAreas(project);
        return getAreasUsingInterface(allAreas, networkInterface);
    }

    /**
     * Given a collection of areas and a network interface, return all areas that
     * will use the supplied interface.
     * <p>
     * Note that if the supplied interface is null, then all of the areas are
     * returned.
     */
    public static Area[] getAreasUsingInterface(Area[] areas, IGateway networkInterface) {
        final List<Area> resultAreas = new ArrayList<>();
        for (final Area a : areas) {
            // A null networkInterface selects every area. Otherwise the area's effective interface
            // must be the same instance; equals() is not used.
            if (networkInterface == null || networkInterface == a.getAreaInterface()) {
                resultAreas.add(a);
            }
        }
        return resultAreas.toArray(new Area[0]);

    }

    public static Device[] getAllDevices(Project p) {
        final List<Device> devices = new ArrayList<>();

        // Order is floor, then area, then device. Null floors and areas are skipped, duplicates
        // are kept, and each area's device array must be non-null.
        for (final Floor f : p.getFloors()) {
            if (f != null) {
                for (final Area a : f.getAreas()) {
                    if (a != null) {
                        for (final Device d : a.getDevices()) {
                            devices.add(d);
                        }
                    }
                }
            }
        }
        return devices.toArray(new Device[0]);
    }

    public static Device[] getAllDevices(Floor f) {
        final List<Device> devices = new ArrayList<>();

        // Order follows the floor's areas. Null areas are skipped and duplicates are kept.
        for (final Area a : f.getAreas()) {
            if (a != null) {
                for (final Device d : a.getDevices()) {
                    devices.add(d);
                }
            }
        }
        return devices.toArray(new Device[0]);
    }

    /**
     * Count all of the Devices within a project
     *
     * @param p
     *          Project
     *
     * @return total count
     */
    public static int countAllDevices(Project p) {
        int devicesCount = 0;
        for (final Floor f : p.getFloors()) {
            if (f != null) {
                for (final Area a : f.getAreas()) {
                    if (a != null) {
                        final Device[] devices = a.getDevices();
                        // Unlike getAllDevices(Project), a null device array is tolerated and
                        // counts as zero. Null entries inside an array are still counted.
                        if (devices != null) {
                            devicesCount += devices.length;
                        }
                    }
                }
            }
        }
        return devicesCount;

    }

    /**
     * Get all of the floors that contain one or more of the supplied view model
     * items.
     *
     * @param items
     *
     * @return collected floors
     */
    public static Floor[] getAllFloors(ModelItem[] items) {
        final Set<Floor> floors = new HashSet<>();
        for (final ModelItem item : items) {
            final Floor f = getAncestorFloor(item);
            // Items with no ancestor floor are skipped, so the result never holds null.
            if (f != null) {
                if (!floors.contains(f)) {
                    floors.add(f);
                }
            }
        }
        return floors.toArray(new Floor[0]);
    }

    /**
     * Resolve all floors with a specific image assigned to each of the floors
     *
     * @param imageName
     *                  String
     * @param p
     *                  Project
     * @return Floor[]
     */
    public static Floor[] getAllFloorsWithImage(String imageName, Project p) {
        final Set<Floor> floors = new HashSet<>();
        for (final Floor f : p.getFloors()) {
            final String floorPlanName = f.getFloorPlan();
            // Exact, case-sensitive match; floors without a floor plan never match, even when
            // imageName is null.
            if (floorPlanName != null) {
                if (floorPlanName.equals(imageName)) {
                    if (!floors.contains(f)) {
                        floors.add(f);
                    }
                }
            }
        }
        return floors.toArray(new Floor[0]);
    }

    /**
     * Get an array of all of the floor names for a project containing the supplied
     * floor
     *
     * @param floor
     *              The floor to resolve
     *
     * @return the array of floor names. Will not be null.
     */
    public static String[] getAllFloorNames(Floor floor) {
        final Project project = floor.getParentProject();
        final Floor[] siblingFloors = project.getFloors();
        // The supplied floor's own name is included, in project order.
        final String[] floorNames = new String[siblingFloors.length];
        for (int i = 0; i < siblingFloors.length; ++i) {
            floorNames[i] = siblingFloors[i].getName();
        }
        return floorNames;
    }

    /**
     * Lists gateway connection names with the area's effective interface first: its own interface
     * if set, otherwise the project default. Returns null when the area has no ancestor project,
     * no effective interface, or the manager reports no interfaces. Null area throws
     * IllegalArgumentException.
     */
    public static String[] getAllInterfaceNamesForArea(Area area) {
        if (area == null) {
            throw new IllegalArgumentException(AREA_CANNOT_BE_NULL);
        }
        final Project project = getAncestorProject(area);
        if (project != null) {

            final IGateway[] interfaces = project.getNetworkInterfaceManager().getInterfaces();
            String firstInterfaceName = null;
            final IGateway currentAreaInterface = area.getAreaInterface();
            if (currentAreaInterface != null) {
                firstInterfaceName = currentAreaInterface.getGatewayConnectionName();
            } else {
                final IGateway defaultInterface = project.getDefaultInterface();
                if (defaultInterface != null) {
                    firstInterfaceName = defaultInterface.getGatewayConnectionName();
                }
            }

            if (firstInterfaceName != null && interfaces != null && interfaces.length > 0) {
                final List<String> resultNames = new ArrayList<String>();
                resultNames.add(firstInterfaceName);
                // add in the rest of the names, with the first one excluded
                for (int i = 0; i < interfaces.length; i++) {
                    final IGateway proto = interfaces[i];
                    if (proto != null) {
                        if (!proto.getGatewayConnectionName().equals(firstInterfaceName)) {
                            resultNames.add(proto.getGatewayConnectionName());
                        }
                    }
                }
                return resultNames.toArray(new String[resultNames.size()]);
            }
        }
        return null;
    }

    /**
     * Given a flat array of devices that should be grouped by area, return a Map
     * indicating which devices belong to which area.
     *
     * @param devices
     * @return Map of areas and the devices belonging to the areas
     */
    public static Map<Area, Device[]> getOriginalDevicesByArea(Device[] devices) {
        final Map<Area, Collection<Device>> devicesByArea = new HashMap<>();
        for (final Device d : devices) {
            // Devices with no parent area are grouped under a null key. Duplicate devices collapse
            // into one entry, and array order within an area is not defined.
            final Area parentArea = d.getParentArea();
            Collection<Device> areaDevs = devicesByArea.get(parentArea);
            if (areaDevs == null) {
                final Collection<Device> devs = new HashSet<>();
                devs.add(d);
                devicesByArea.put(parentArea, devs);
            } else {
                areaDevs.add(d);
            }
        }
        // convert in to the return type..
        final Map<Area, Device[]> result = new HashMap<>();
        for (final Entry<Area, Collection<Device>> e : devicesByArea.entrySet()) {
            final Collection<Device> areaDevs = e.getValue();
            final Device[] devs = areaDevs.toArray(new Device[0]);
            result.put(e.getKey(), devs);
        }
        return result;
    }

    /**
     * Given a flat array of areas that should be grouped by floor, return a Map
     * indicating which areas belong to which floor.
     *
     * @param areas
     * @return Map of floor and the areas belonging to the floor
     */
    public static Map<Floor, Area[]> getOriginalAreasByFloor(Area[] areas) {
        final Map<Floor, Collection<Area>> areasByFloor = new HashMap<>();
        for (final Area a : areas) {
            // Areas with no parent floor are grouped under a null key. Duplicates collapse, and
            // array order within a floor is not defined.
            final Floor parentFloor = a.getParentFloor();
            Collection<Area> floorAreas = areasByFloor.get(parentFloor);
            if (floorAreas == null) {
                final Collection<Area> areaSet = new HashSet<>();
                areaSet.add(a);
                areasByFloor.put(parentFloor, areaSet);
            } else {
                floorAreas.add(a);
            }
        }
        // convert in to the return type..
        final Map<Floor, Area[]> result = new HashMap<>();
        for (final Entry<Floor, Collection<Area>> e : areasByFloor.entrySet()) {
            final Collection<Area> floorAreas = e.getValue();
            final Area[] areaSet = floorAreas.toArray(new Area[0]);
            result.put(e.getKey(), areaSet);
        }
        return result;
    }

    /**
     * Get an array of all of the areaNames for a project containing the supplied
     * area
     * 
     * @param parentArea
     *                   Area
     * @return String[] array of area names
     */
    public static String[] getAllAreaNames(Area parentArea) {
        final Project project = parentArea.getParentFloor().getParentProject();
        if (project == null) {
            throw new IllegalArgumentException(PROJECT_CANNOT_BE_NULL);
        }
        final ArrayList<String> areaList = new ArrayList<>();
        final Floor[] floors = project.getFloors();
        if (floors != null) {
            for (final Floor f : floors) {
                final Area[] areas = f.getAreas();
                for (final Area a : areas) {
                    if (a == parentArea) {
                        // The supplied area goes to index 0 under its plain name; every other area
                        // is "floor: area". Example: floor "G" with areas Hall and Kitchen,
                        // supplied Kitchen, gives ["Kitchen", "G: Hall"]. Matching is by identity,
                        // so an area not in the project gets no plain entry.
                        areaList.add(0, a.getName());
                    } else {
                        areaList.add(composeParentName(f, a));
                    }
                }
            }

            final String[] resultNames = new String[areaList.size()];
            for (int i = 0; i < areaList.size(); i++) {
                resultNames[i] = areaList.get(i);
            }
            return resultNames;

        } else {
            return null;
        }
    }

    /**
     * Find a DeviceTimer by name (case insensitive)
     *
     * @param project Project
     * @param name    String
     * @return DeviceTimer
     */
    public static DeviceTimer getDeviceTimerByName(Project project, String name) {
        if (name == null) {
            throw new IllegalArgumentException(NAME_CANNOT_BE_NULL);
        } else if (project == null) {
            throw new IllegalArgumentException(PROJECT_CANNOT_BE_NULL);
        }
        for (final DeviceTimer dt : project.getTimers()) {

            // Matches by name only, case-insensitive; the first timer in project order wins.
            if (dt.getName().equalsIgnoreCase(name)) {

                return dt;
            }

        }

        return null;
    }

    /**
     * Find a DeviceTimer by Id
     * 
     * @param project
     *                Project
     * @param id
     *                String
     * @return DeviceTimer
     */
    public static DeviceTimer getDeviceTimerById(Project project, String id) {
        if (id == null) {
            throw new IllegalArgumentException("Id cannot be null");
        } else if (project == null) {
            throw new IllegalArgumentException(PROJECT_CANNOT_BE_NULL);
        }
        for (final DeviceTimer dt : project.getTimers()) {

            // Exact, case-sensitive ID match, unlike the name lookups.
            if (dt.getId().equals(id)) {

                return dt;
            }

        }

        return null;
    }

    /**
     * Get an array of all of the DeviceTimerNames for a project
     *
     * @param project
     *                project
     *
     * @return String[] array of names
     */
    public static String[] getAllDeviceTimerNames(Project project) {
        final DeviceTimer[] timers = project.getTimers();
        final String[] timerNames = new String[timers.length];
        for (int i = 0; i < timers.length; i++) {
            timerNames[i] = timers[i].getName();
        }
        return timerNames;
    }

    /**
     * Get an array of the names of all devices of the supplied view item
     *
     * @param viewItem
     *                ModelItem
     * @return String[]
     */
    public static String[] getAllDeviceNames(ModelItem viewItem) {
        final Device[] devices = getAllDevices(viewItem);
        final String[] deviceNames = new String[devices.length];
        for (int i = 0; i < devices.length; i++) {
            deviceNames[i] = devices[i].getName();
        }
        return deviceNames;
    }

    public static DeviceTimer getAncestorTimer(Object viewItem) {
        final DeviceTimer timer;
        if (viewItem instanceof DeviceTimer) {
            timer = (DeviceTimer) viewItem;
        } else if (viewItem instanceof Schedule) {
            final Schedule s = (Schedule) viewItem;
            timer = s.getParentTimer();
        } else if (viewItem instanceof Task) {
            // A task reaches its timer through its schedule, so the task must have a parent
            // schedule.
            final Task t = (Task) viewItem;
            final Schedule s = t.getParentSchedule();
            timer = s.getParentTimer();
        } else {
            timer = null;
        }
        return timer;
    }

    public static Schedule getAncestorSchedule(Object viewItem) {
        final Schedule schedule;
        if (viewItem instanceof Schedule) {
            schedule = (Schedule) viewItem;
        } else if (viewItem instanceof Task) {
            final Task t = (Task) viewItem;
            schedule = t.getParentSchedule();
        } else {
            schedule = null;
        }
        return schedule;
    }

    /**
     * Given a project, return all of the tasks for all of the schedules for all of
     * the timers for the project
     *
     * @param project
     *          project
     * @return array of all tasks
     */
    public static Task[] getAllTasks(Project project) {
        final List<Task> tasks = new ArrayList<>();
        // Null timers and schedules are skipped. Order is timer, then schedule, then task.
        for (final DeviceTimer dt : project.getTimers()) {
            if (dt != null) {
                for (final Schedule s : dt.getSchedules()) {
                    if (s != null) {
                        for (final Task t : s.getTasks()) {
                            tasks.add(t);
                        }
                    }
                }
            }
        }
        return tasks.toArray(new Task[0]);
    }

    /**
     * Returns the schedules for the tasks
     *
     * @param tasks
     * @return collection of schedules
     */
    public static Object[] getAllTaskSchedules(Task[] tasks) {
        final Collection<Schedule> singleSchedules = new HashSet<>();
        for (final Task t : tasks) {
            // Returns Object[] whose elements are Schedule; order is not defined, and a task with
            // no parent schedule adds a null element.
            final Schedule parentSchedule = t.getParentSchedule();
            if (!singleSchedules.contains(parentSchedule)) {
                singleSchedules.add(parentSchedule);
            }
        }
        return singleSchedules.toArray();
    }

    /**
     * Given an array of tasks that should be grouped by the owning schedule, return
     * a Map indicating the tasks per schedule
     *
     * @param tasks
     * @return Map of schedules and tasks belonging to the schedule
     */
    public static Map<Schedule, Task[]> getOriginalTasksBySchedule(Task[] tasks) {
        final Map<Schedule, Collection<Task>> tasksBySchedule = new HashMap<>();
        for (final Task t : tasks) {
            // Tasks with no parent schedule are grouped under a null key. Duplicates collapse, and
            // array order within a schedule is not defined.
            final Schedule parentSchedule = t.getParentSchedule();
            Collection<Task> scheduleTasks = tasksBySchedule.get(parentSchedule);
            if (scheduleTasks == null) {
                final Collection<Task> taskSet = new HashSet<>();
                taskSet.add(t);
                tasksBySchedule.put(parentSchedule, taskSet);
            } else {
                scheduleTasks.add(t);
            }
        }
        // convert in to the return type..
        final Map<Schedule, Task[]> result = new HashMap<>();
        for (final Entry<Schedule, Collection<Task>> e : tasksBySchedule.entrySet()) {
            final Collection<Task> scheduleTasks = e.getValue();
            final Task[] taskSet = scheduleTasks.toArray(new Task[0]);
            result.put(e.getKey(), taskSet);
        }
        return result;

    }

    /**
     * Obtain all of the schedules for the timers
     *
     * @param project
     *          Project
     * @return Schedule[]
     */
    public static Schedule[] getAllSchedules(Project project) {
        final List<Schedule> schedules = new ArrayList<>();
        for (final DeviceTimer dt : project.getTimers()) {
            // Only null timers are skipped; null schedule entries are kept.
            if (dt != null) {
                for (final Schedule s : dt.getSchedules()) {
                    schedules.add(s);
                }
            }
        }
        return schedules.toArray(new Schedule[0]);
    }

    /**
     * Compose a parent name from the parent and child
     *
     * @param parent
     * @param child
     *
     * @return composed child-parent names as a string
     */
    private static String composeParentName(ModelItem parent, ModelItem child) {
        // The parent's name comes first, so floor "G" and area "Hall" give "G: Hall".
        return parent.getName() + ": " + child.getName();
    }

    /**
     * Get an array of all of the schedule names for a project containing the
     * supplied schedule
     *
     * @param parentSchedule
     *
     * @return String[] array of names
     */
    public static String[] getAllScheduleNames(Schedule parentSchedule) {
        final Project project = parentSchedule.getParentTimer().getParentProject();
        final DeviceTimer[] timers = project.getTimers();

        final ArrayList<String> scheduleNames = new ArrayList<>();
        for (final DeviceTimer dt : timers) {
            final Schedule[] schedules = dt.getSchedules();
            for (final Schedule s : schedules) {
                // Unlike getAllAreaNames, the supplied schedule keeps its position instead of
                // moving to the front. Example: timer "T1" with schedules S1 and S2, supplied S2,
                // gives ["T1: S1", "S2"].
                if (s == parentSchedule) {
                    scheduleNames.add(s.getName());
                } else {
                    scheduleNames.add(composeParentName(dt, s));
                }
            }
        }
        return scheduleNames.toArray(new String[0]);
    }

    /**
     * Find a Schedule by name or ID (case insensitive)
     *
     * @param nameOrId
     *                 String
     * @param project
     *                 Project
     * @return Schedule
     */
    public static Schedule getScheduleByNameOrID(String nameOrId, Project project) {
        if (nameOrId == null) {
            throw new IllegalArgumentException(NAME_CANNOT_BE_NULL);
        } else if (project == null) {
            throw new IllegalArgumentException(PROJECT_CANNOT_BE_NULL);
        }
        final DeviceTimer[] timers = project.getTimers();
        for (final DeviceTimer dt : timers) {
            final Schedule[] schedules = dt.getSchedules();
            for (final Schedule s : schedules) {
                // Case-insensitive. The first match in timer, then schedule order wins.
                if (s.getName().equalsIgnoreCase(nameOrId) || s.getId().equalsIgnoreCase(nameOrId)) {
                    return s;
                }
            }
        }
        return null;

    }

    /**
     * Given a flat array of schedule that should be grouped by device timer, return
     * a Map indicating which schedule belong to which device timer.
     *
     * @param schedules
     * @return Map of device timer and the schedules belonging to the timer
     */
    public static Map<DeviceTimer, Schedule[]> getOriginalSchedulesByTimer(Schedule[] schedules) {
        final Map<DeviceTimer, Collection<Schedule>> schedulesByTimer = new HashMap<>();
        for (final Schedule s : schedules) {
            // Schedules with no parent timer are grouped under a null key. Duplicates collapse,
            // and array order within a timer is not defined.
            final DeviceTimer parentTimer = s.getParentTimer();
            Collection<Schedule> timerSchedules = schedulesByTimer.get(parentTimer);
            if (timerSchedules == null) {
                final Collection<Schedule> scheduleSet = new HashSet<>();
                scheduleSet.add(s);
                schedulesByTimer.put(parentTimer, scheduleSet);
            } else {
                timerSchedules.add(s);
            }
        }
        // convert in to the return type..
        final Map<DeviceTimer, Schedule[]> result = new HashMap<>();
        for (final Entry<DeviceTimer, Collection<Schedule>> e : schedulesByTimer.entrySet()) {
            final Collection<Schedule> timerSchedules = e.getValue();
            final Schedule[] scheduleSet = timerSchedules.toArray(new Schedule[0]);
            result.put(e.getKey(), scheduleSet);
        }
        return result;
    }

    /**
     * Get the collection of all of the timers for the given array of schedules
     *
     * @param schedules Schedule[]
     * @return the array of Timers
     */
    public static Object[] getAllScheduleTimers(Schedule[] schedules) {
        final Collection<DeviceTimer> singleTimers = new HashSet<>();
        for (final Schedule s : schedules) {
            // Returns Object[] whose elements are DeviceTimer; order is not defined, and a
            // schedule with no parent timer adds a null element.
            final DeviceTimer parentTimer = s.getParentTimer();
            if (!singleTimers.contains(parentTimer)) {
                singleTimers.add(parentTimer);
            }
        }
        return singleTimers.toArray();
    }

    /**
     * Given a device timer, return a map that contains all of the timers for the
     * project and all of the devices associated with each timer.
     *
     * @param timer
     *
     * @return the devices of each timer
     */
    public static Map<DeviceTimer, Device[]> getAllDevicesByAllTimers(DeviceTimer timer) {
        final Map<DeviceTimer, Collection<Device>> devicesByTimer = new HashMap<>();
        final Project project = timer.getParentProject();

        final DeviceTimer[] timers = project.getTimers();
        final Device[] devices = getAllDevices(project);
        // Every project timer is seeded with an empty set first, so a timer with no devices still
        // appears in the result with a zero-length array.
        for (final DeviceTimer dt : timers) {
            devicesByTimer.put(dt, new HashSet<>());
        }
        for (final Device d : devices) {
            // A device with no timer gets its own entry under a null key, which HashMap allows. A
            // timer not in project.getTimers() also gets its own entry.
            final DeviceTimer parentTimer = d.getDeviceTimer();
            Collection<Device> timerDevices = devicesByTimer.get(parentTimer);
            if (timerDevices == null) {
                final Collection<Device> deviceSet = new HashSet<>();
                deviceSet.add(d);
                devicesByTimer.put(parentTimer, deviceSet);
            } else {
                timerDevices.add(d);
            }
        }
        final Map<DeviceTimer, Device[]> result = new HashMap<>();
        for (final Entry<DeviceTimer, Collection<Device>> e : devicesByTimer.entrySet()) {
            final Collection<Device> timerDevices = e.getValue();
            final Device[] deviceSet = timerDevices.toArray(new Device[0]);
            result.put(e.getKey(), deviceSet);
        }
        return result;
    }

    public static Device[] getAllDevicesByTimer(DeviceTimer timer) {

        final List<Device> timerDevices = new ArrayList<>();

        final Project project = timer.getParentProject();
        final Device[] devices = getAllDevices(project);
        for (final Device d : devices) {
            final DeviceTimer parentTimer = d.getDeviceTimer();
            // Identity comparison; devices with no timer are never included.
            if (parentTimer != null && parentTimer == timer) {
                timerDevices.add(d);
            }
        }
        return timerDevices.toArray(new Device[0]);
    }
}
