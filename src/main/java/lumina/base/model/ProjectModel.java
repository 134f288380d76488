/*
 * Keeps the one open lighting project and is the single place through which edits to its tree of
 * floors, areas, devices, timers, schedules, tasks and network interfaces are made. Each add,
 * create, move, paste, delete or property change first changes the tree and then fires a named
 * PropertyChangeEvent to every registered listener, and most event names also mark the project
 * dirty. newProject and openProject close the current project, register the device indexer, fire
 * PROJECT_LOADING, clear the dirty flag, wire up interfaces and validators, and fire
 * PROJECT_LOADED; closeProject undoes that wiring in reverse. On the network side, DeviceIndexer
 * keeps an address-to-device map up to date from these events, DeviceOnlineStatusManager turns
 * gateway callbacks into connectivity changes that reach listeners on the UI thread, and
 * DeviceFeederManager passes the user's floor and area selection to one feeder per interface.
 */
package lumina.base.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lumina.api.properties.IProperty;
import lumina.api.properties.IPropertySet;
import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.validators.AreaNumberValidator;
import lumina.base.model.validators.ChannelNumberValidator;
import lumina.base.model.validators.DeviceConnectivityValidator;
import lumina.base.model.validators.ItemNameValidator;
import lumina.base.model.validators.NetworkStatusValidator;
import lumina.base.model.validators.PropertyListenerBasedValidator;
import lumina.base.model.validators.ValidatorManager;
import lumina.kernel.Logger;
import lumina.kernel.sequences.ItemSequence;
import lumina.license.License;
import lumina.license.LicenseLimitsExceededException;
import lumina.network.AbstractGateway;
import lumina.network.DeviceFeeder;
import lumina.network.NetworkInterfaceManager;
import lumina.network.TimestampedConnectivityStatus;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The static initializer builds the only instance, which getInstance returns, and the private
 * constructor stops any other from being made. Listener lists, flags and the current project are
 * plain fields with no locking; the two connectivity paths move their work onto the SWT display
 * thread with asyncExec.
 */
public final class ProjectModel {
	// Represents the currently opened Lumina project.
	// The application works with 1 project only (but the reference to
	// the project may change).

	// The curent stable reference to the project model.
	// Initialized once on application startup
	private static final ProjectModel DEFAULT_INSTANCE = new ProjectModel();

	/**
	 * Localized name given to every project that newProject creates.
	 */
	private static final String NEW_PROJECT_NAME = Messages
			.getString("ProjectModel.newProject"); //$NON-NLS-1$

	/**
	 * Source object for application-wide events that concern no model item. PropertyChangeEvent
	 * extends EventObject, which rejects a null source, so an object is still needed.
	 */
	private static final Object DUMMY_SUBJECT_OBJECT = new Object();

	/**
	 * Dispatch iterates over an array copy of this list, so a listener may add or remove listeners
	 * while it handles an event without disturbing the current round.
	 */
	private final List<IPropertyChangeListener> propertyChangeListeners = new ArrayList<IPropertyChangeListener>();

	/**
	 * One indexer serves the whole model. It is also handed to deviceOnlineStatusManager, so
	 * address lookups there see the same map that property events keep current.
	 */
	private final DeviceIndexer deviceIndexer = new DeviceIndexer();

	/**
	 * Set on each device by setStatusChangeListener; it re-fires device status changes
	 * synchronously on whatever thread reported them.
	 */
	private DeviceStatusChangeEventHub deviceStatusChangeListener = new DeviceStatusChangeEventHub();

	/**
	 * Registered by doActivateInterfaceManager as a connectivity listener, so connectivity changes
	 * reach the property listeners on the display thread.
	 */
	private DeviceOnlineStatusChangeHub deviceOnlineStatusChangeListener = new DeviceOnlineStatusChangeHub();

	/**
	 * Receives gateway circuit and connection callbacks once doActivateInterfaceManager registers
	 * it with the project's interface manager.
	 */
	private DeviceOnlineStatusManager deviceOnlineStatusManager = new DeviceOnlineStatusManager(
			deviceIndexer);

	/**
	 * Kept in a field so that doRemoveValidators can unregister the same instance that
	 * doAddValidators registered.
	 */
	private DeviceConnectivityValidator dcValidator;

	/**
	 * Stays null until a project with an interface manager has been activated, which is why
	 * addInterface and runManualScan check for null first.
	 */
	private DeviceFeederManager deviceFeederManager;

	/**
	 * Starts as the UNASSIGNED_PROJECT sentinel. closeProject sets it to null, and it stays null
	 * until newProject or openProject assigns the next project.
	 */
	private Project currentProject = Project.UNASSIGNED_PROJECT;

	/**
	 * Changed only through setProjectDirty, so that every transition fires
	 * PROJECT_SAVE_STATUS_CHANGED.
	 */
	private boolean projectIsDirty = false;
	
	/**
	 * One flag for the whole model rather than one per floor; setAdjustDeviceCoordinates
	 * overwrites it whichever floor it is called with.
	 */
	private boolean adjustDeviceCoordinates = true;

	/**
	 * May stay null; in that case the feeder manager is never registered for selection changes,
	 * and feeders are reset only through runManualScan.
	 */
	private ISelectionService selectionService;

	/**
	 * True when the subject is a device, an area or a floor; false for timers, schedules, tasks
	 * and any other item.
	 */
	private boolean isBasicOperation(ModelItem subject) {
		return ModelUtils.isDevice(subject) || ModelUtils.isArea(subject)
				|| ModelUtils.isFloor(subject);
	}

	private void reportEditOperation(ModelItem subject) {
	}

	/**
	 * Unlike DeviceOnlineStatusChangeHub, this hub fires on the reporting thread without going
	 * through the display; the new status is carried as the event's new value.
	 */
	private final class DeviceStatusChangeEventHub implements
			Device.DeviceStatusListener {
		@Override
		public void statusChanged(Device device, DeviceStatus status) {
			firePropertyChangeEvent(device,
					PropertyChangeNames.DEVICE_STATUS_CHANGED, null, status);
		}
	}

	/**
	 * Callback for connectivity changes. DeviceOnlineStatusManager calls it only when a device's
	 * status value differs from the last one it recorded.
	 */
	public interface DeviceConnectivityChangeListener {
		void deviceConnectivityChanged(Device d,
				TimestampedConnectivityStatus newStatus);
	}

	/**
	 * Moves each connectivity change onto the SWT display thread, so property listeners that touch
	 * widgets are called on the UI thread.
	 */
	private final class DeviceOnlineStatusChangeHub implements
			DeviceConnectivityChangeListener {
		@Override
		public void deviceConnectivityChanged(Device d,
				final TimestampedConnectivityStatus newStatus) {
			// Copied into a final local because the anonymous Runnable below can only capture
			// final variables.
			final Device device = d;
			Display display = Display.getDefault();
			// Once the display has been disposed, as during shutdown, the change is dropped rather
			// than queued.
			if (display == null || display.isDisposed()) {
				return;
			}
			// asyncExec returns at once and the event is fired later on the UI thread; the gateway
			// thread that reported the change never waits for listeners.
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					firePropertyChangeEvent(device,
							PropertyChangeNames.DEVICE_STATUS_CHANGED, null,
							newStatus);
				}
			});

		}
	}

	/**
	 * Builds a device without adding it anywhere. The ID comes from the project-wide device ID
	 * sequence, the name from a sequence the area derives from the given base name, and the device
	 * only records its parent area; the area's own device list is filled later, when createDevice
	 * passes the device to addDevices.
	 */
	private Device createDeviceFromClassName(String className, String name,
			Area enclosingArea) {
		// Create a new device using newly assigned device ID and the supplied
		// default name.
		assert className != null;
		assert name != null;
		assert enclosingArea != null;
		// Device IDs are drawn per project, so the area must already hang under a project.
		Project enclosingProject = Queries
				.getAncestorProject(enclosingArea);
		assert enclosingProject != null : "An enclosing project is needed to get the device IDs sequnce";

		ItemSequence deviceIds = enclosingProject.getDeviceIDSequence();
		String id = (String) deviceIds.next();

		// Asked for a fresh sequence with the given base name, so the name used can differ from
		// the name passed in.
		ItemSequence deviceNames = enclosingArea.getDeviceNamesSequence(name);
		String deviceName = (String) deviceNames.next();

		// className selects the concrete device type through DeviceFactory.
		Device newDevice = DeviceFactory.createDevice(className, id, deviceName);
		newDevice.setParentArea(enclosingArea);
		return newDevice;
	}

	/**
	 * Private so that DEFAULT_INSTANCE stays the only instance.
	 */
	private ProjectModel() {
	}

	public static ProjectModel getInstance() {
		return DEFAULT_INSTANCE;
	}

	public boolean isProjectDirty() {
		return projectIsDirty;
	}

	/**
	 * Fires an event only on a real transition: setting true while the flag is already true, or
	 * false while already false, is silent.
	 */
	private void setProjectDirty(boolean isDirty) {
		boolean wasDirty = projectIsDirty;
		projectIsDirty = isDirty;

		if (wasDirty != isDirty) {
			// Notify listeners that the dirty state has changed
			PropertyChangeEvent event = new PropertyChangeEvent(currentProject,
					PropertyChangeNames.PROJECT_SAVE_STATUS_CHANGED, wasDirty, isDirty);
			// Goes straight to the internal dispatcher; firePropertyChangeEvent would consult
			// makesProjectDirty and could call back into this method.
			firePropertyChangeEventInternal(event);
		}
	}

	/**
	 * Writes the timeout and the refresh mode through setters and the three string settings
	 * through properties looked up by name, so those named properties must exist on the gateway.
	 * The closing INTERFACE_DATA_CHANGED event has the gateway as its source, which is what
	 * DeviceFeederManager.propertyChange casts it to when it resets the status scanner.
	 */
	public void setInterfaceSettings(AbstractGateway networkInterface, 
			String messageInterval, String hysteresisPeriod, 
			int timeoutValue, IGateway.DeviceStatusPollMode refreshMode, String refreshSpeed) {
		
		networkInterface.setTimeout(timeoutValue);

		IProperty property = networkInterface.getPropertyManager()
				.findPropertyByName(AbstractGateway.MESSAGE_INTERVAL_PROPERTY_NAME);
		property.setValue(messageInterval);
		
		property = networkInterface.getPropertyManager()
				.findPropertyByName(AbstractGateway.HYSTERESIS_PROPERTY_NAME);
		property.setValue(hysteresisPeriod);
		
		
		
		networkInterface.setRefreshMode(refreshMode);
		
		property = networkInterface.getPropertyManager()
				.findPropertyByName(AbstractGateway.REFRESH_SPEED_PROPERTY_NAME);
		property.setValue(refreshSpeed);

		firePropertyChangeEvent(networkInterface, PropertyChangeNames.INTERFACE_DATA_CHANGED, null, null);
	}

	/**
	 * Same check as pasting a single device: passes when the current project has room for one more
	 * device.
	 */
	public void checkCreateDeviceAllowed() throws LicenseLimitsExceededException {
		checkCreateDevicesAllowed(1);
	}

	/**
	 * Counts devices in currentProject, not in whatever project a paste targets. Because callers
	 * run this before changing anything, a refusal leaves the model untouched.
	 */
	private void checkCreateDevicesAllowed(int newDevices) throws LicenseLimitsExceededException {
		int currentDevices = Queries.countAllDevices(currentProject);
		int maxDevices = License.getInstance().getMaxDevices();
		// A limit of zero or less means no limit. With a limit of 10: 9 existing devices leave room
		// for one new device, 10 existing devices for none.
		if (maxDevices > 0 && currentDevices + newDevices > maxDevices) {
			throw new LicenseLimitsExceededException(
					Messages.getString("ProjectModel.maxDevicesExceededTitle"), //$NON-NLS-1$
					String.format(Messages
							.getString("ProjectModel.maxDevicesExceededMessage"), maxDevices)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Besides storing the flag, this announces the new plan name for the floor as the event's new
	 * value.
	 */
	public void setAdjustDeviceCoordinates(Floor floor, String newName, boolean adjust) {
		adjustDeviceCoordinates = adjust;
		firePropertyChangeEvent(floor, PropertyChangeNames.FLOOR_ADJUST_COORDS_CHANGED, null, newName);
	}
	
	/**
	 * Only notifies listeners; no model state changes here.
	 */
	public void acceptDeviceCoordinates(Floor floor, String planName) {
		firePropertyChangeEvent(floor, PropertyChangeNames.FLOOR_ADJUST_COORDS_ACCEPTED, null, planName);
	}
	
	public boolean getAdjustDeviceCoordinates() {
		return adjustDeviceCoordinates;
	}
	
	/**
	 * Only notifies listeners of the previewed plan name; no model state changes here.
	 */
	public void changeFloorPlanPreview(Floor f, String newName) {
		firePropertyChangeEvent(f, PropertyChangeNames.FLOOR_ADJUST_PREVIEW_CHANGED, null, newName);
	}

	/**
	 * makesProjectDirty skips event names that PropertyChangeNames.isApplication accepts, so the
	 * three application events are filtered from dirtiness by name alone.
	 */
	public void applicationStartup() {
		firePropertyChangeEvent(DUMMY_SUBJECT_OBJECT,
				PropertyChangeNames.APPLICATION_STARTED, null, null);
	}

	public void applicationShutdown() {
		firePropertyChangeEvent(DUMMY_SUBJECT_OBJECT,
				PropertyChangeNames.APPLICATION_SHUTDOWN, null, null);
	}

	public void applicationCrash() {
		firePropertyChangeEvent(DUMMY_SUBJECT_OBJECT,
				PropertyChangeNames.APPLICATION_CRASH, null, null);
	}

	/**
	 * Must be set before a project is activated to have any effect, because
	 * doActivateInterfaceManager registers the feeder manager only if this is non-null at that
	 * moment.
	 */
	public void setSelectionService(ISelectionService service) {
		selectionService = service;
	}

	/**
	 * No duplicate check: a listener added twice gets every event twice, and
	 * removePropertyChangeListener then removes only one of the two entries, since
	 * ArrayList.remove(Object) drops the first match.
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.remove(listener);
	}

	/**
	 * An event dirties the project unless its name is a status change, a preview, project loading
	 * or loaded, or an application event. The result is boxed and unboxed again at each caller.
	 */
	private static Boolean makesProjectDirty(String metaPropertyName) {
		return !PropertyChangeNames.isStatusChange(metaPropertyName)
				&& !PropertyChangeNames.isPreview(metaPropertyName) 
				&& !PropertyChangeNames.isProjectLoading(metaPropertyName)
				&& !PropertyChangeNames.isProjectLoaded(metaPropertyName)
				&& !PropertyChangeNames.isApplication(metaPropertyName);
	}

	/**
	 * Listeners are notified before the dirty flag is set, so during the first event of an edit
	 * isProjectDirty can still report false; the PROJECT_SAVE_STATUS_CHANGED event, if any,
	 * follows the change event.
	 */
	private void firePropertyChangeEvent(Object source, String propertyName,
			Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(source,
				propertyName, oldValue, newValue);
		firePropertyChangeEventInternal(event);

		if (makesProjectDirty(propertyName)) {
			setProjectDirty(true);
		}
	}

	/**
	 * Null entries in the snapshot are skipped. SafeRunner catches whatever a listener throws, and
	 * handleException logs it, so one failing listener does not keep the rest from seeing the
	 * event.
	 */
	private void firePropertyChangeEventInternal(PropertyChangeEvent event) {
		IPropertyChangeListener[] changeListeners = propertyChangeListeners
				.toArray(new IPropertyChangeListener[0]);
		for (int i = 0; i < changeListeners.length; i++) {
			final IPropertyChangeListener listener = changeListeners[i];
			if (listener == null) {
				continue;
			}

			final PropertyChangeEvent finalEvent = event;
			SafeRunner.run(new ISafeRunnable() {
				@Override
				public void handleException(Throwable exception) {
					Logger.getInstance()
							.log(1,
									new StringBuilder("Listener '")
											.append(String.valueOf(listener))
											.append("' threw exception")
											.toString(), exception);
				}

				@Override
				public void run() throws Exception {
					listener.propertyChange(finalEvent);
				}
			});

		}
	}

	/**
	 * Reads the old value before setting the new one, so the ModelItemPropertyChangeEvent carries
	 * the property, its old value and the new value. The event name depends on the item's kind, as
	 * chosen by PropertyChangeNames.getDataChangedPropertyNameFor.
	 */
	public void changeProperty(ModelItem changedItem, IProperty p, Object value) {
		Object oldValue = p.getValue();
		p.setValue(value);

		// Report that property has been changed
		String changedMetaPropertyName = PropertyChangeNames
				.getDataChangedPropertyNameFor(changedItem);
		PropertyChangeEvent e = new ModelItemPropertyChangeEvent(changedItem,
				changedMetaPropertyName, p, oldValue, value);
		firePropertyChangeEventInternal(e);

		boolean projectGotDirty = makesProjectDirty(changedMetaPropertyName);
		if (projectGotDirty) {
			setProjectDirty(true);
		}
	}

	/**
	 * properties and values are parallel arrays and values must be at least as long as properties.
	 * All values are set first, and then a single event reports every property with its old and
	 * new value, rather than one event per property.
	 */
	public void changeProperty(ModelItem changedItem, IProperty[] properties,
			Object[] values) {
		Object[] oldValues = new Object[properties.length];
		for (int i = 0; i < properties.length; i++) {
			assert properties[i] != null;
			Object oldValue = properties[i].getValue();
			oldValues[i] = oldValue;
			properties[i].setValue(values[i]);
		}

		// Report that properties have been changed
		String changedMetaPropertyName = PropertyChangeNames
				.getDataChangedPropertyNameFor(changedItem);
		PropertyChangeEvent e = new ModelItemPropertyChangeEvent(changedItem,
				changedMetaPropertyName, properties, oldValues, values);
		firePropertyChangeEventInternal(e);

		boolean projectGotDirty = makesProjectDirty(changedMetaPropertyName);
		if (projectGotDirty) {
			setProjectDirty(true);
		}
	}

	/**
	 * Called for every device that addDevices inserts, so moved and pasted devices also report
	 * status through this model.
	 */
	public void setStatusChangeListener(Device device) {
		device.setStatusChangeListener(deviceStatusChangeListener);
	}

	/**
	 * Clears the plan property on every floor that uses the image before removing the image from
	 * the project, so no floor is left naming a removed image. Each floor gets its own change
	 * event.
	 */
	public void removeFloorPlanImage(String name, Project p) {
		Floor[] floors = Queries.getAllFloorsWithImage(name, p);

		for (Floor f : floors) {
			IProperty floorNameProperty = f.getPropertyManager()
					.findPropertyByName(Floor.FLOOR_PLAN_PROPERTY_NAME);
			changeProperty(f, floorNameProperty, null);
		}

		p.removeFloorPlanImage(name);
	}

	/**
	 * Delegates per area with the same target, one DEVICES_ADDED event per entry.
	 */
	public void addDevices(Map<Area, Device[]> devices, Device target) {
		for (Map.Entry<Area, Device[]> e : devices.entrySet()) {
			addDevices(e.getValue(), e.getKey(), target);
		}
		reportEditOperation(target);
	}

	/**
	 * The channel sequence and the area's floor are read before insertion. A device gets new
	 * channels when it asks for them or when its ancestor floor, as seen after area.addDevices, is
	 * non-null and differs from the area's floor. For example, a device that does not need
	 * allocation and reports the area's own floor keeps its channels.
	 */
	public void addDevices(Device[] devices, Area area, Device target) {
		ItemSequence deviceChannelNumbers = area.getDeviceChannelSequence();
		Floor areaFloor = area.getParentFloor();

		area.addDevices(devices, target);
		for (Device d : devices) {
			Floor f = Queries.getAncestorFloor(d);
			if (d.mustAllocateChannels(d.getDeviceInterface()) || f != null && f != areaFloor) {
				d.allocateChannels(deviceChannelNumbers);
			}
			setStatusChangeListener(d);
		}

		// DeviceIndexer relies on this shape, an Area as source and the device array as new value,
		// to register the new devices' addresses.
		firePropertyChangeEvent(area, PropertyChangeNames.DEVICES_ADDED, null, devices);

		reportEditOperation(target);
	}

	/**
	 * Area numbers are drawn from the project-wide sequence only for areas that ask for one, and
	 * they are assigned before the floor takes the areas, so validators notified by the event
	 * already see the numbers.
	 */
	public void addAreas(Area[] areas, Floor enclosingFloor, Area target) {
		Project enclosingProject = Queries.getAncestorProject(enclosingFloor);
		ItemSequence areaNumbers = enclosingProject.getAreaNumberSequence();
		for (Area a : areas) {
			if (a.mustAllocateAreaNumber()) {
				a.setAreaNumber(((Integer) areaNumbers.next()).intValue());
			}
		}

		enclosingFloor.addAreas(areas, target);

		firePropertyChangeEvent(enclosingFloor, PropertyChangeNames.AREAS_ADDED, null, areas);

		reportEditOperation(enclosingFloor);
	}

	/**
	 * Each floor's areas are added with a null target.
	 */
	public void addAreas(Map<Floor, Area[]> areas) {
		for (Map.Entry<Floor, Area[]> e : areas.entrySet()) {
			addAreas(e.getValue(), e.getKey(), null);
		}
	}

	/**
	 * DeviceIndexer reacts to FLOORS_ADDED, with the project as source, by registering the
	 * addresses of every device on each added floor.
	 */
	public void addFloors(Floor[] floors, Project enclosingProject, Floor target) {
		enclosingProject.addFloors(floors, target);
		firePropertyChangeEvent(enclosingProject, PropertyChangeNames.FLOORS_ADDED, null, floors);
		reportEditOperation(enclosingProject);
	}

	public void addTimers(DeviceTimer[] timers, Project enclosingProject, DeviceTimer target) {
		enclosingProject.addTimers(timers, target);
		firePropertyChangeEvent(enclosingProject, PropertyChangeNames.TIMERS_ADDED, null, timers);
		reportEditOperation(enclosingProject);
	}

	public void addSchedules(Schedule[] schedules, DeviceTimer enclosingTimer, Schedule target) {
		enclosingTimer.addSchedules(schedules, target);
		firePropertyChangeEvent(enclosingTimer, PropertyChangeNames.SCHEDULES_ADDED, null, schedules);
		reportEditOperation(enclosingTimer);
	}

	/**
	 * Each timer's schedules are added with a null target.
	 */
	public void addSchedules(Map<DeviceTimer, Schedule[]> schedules) {
		for (Map.Entry<DeviceTimer, Schedule[]> e : schedules.entrySet()) {
			addSchedules(e.getValue(), e.getKey(), null);
		}
	}

	public void addTasks(Task[] tasks, Schedule enclosingSchedule, Task target) {
		enclosingSchedule.addTasks(tasks, target);
		firePropertyChangeEvent(enclosingSchedule, PropertyChangeNames.TASKS_ADDED, null, tasks);
		reportEditOperation(enclosingSchedule);
	}

	/**
	 * Each schedule's tasks are added with a null target.
	 */
	public void addTasks(Map<Schedule, Task[]> tasks) {
		for (Map.Entry<Schedule, Task[]> e : tasks.entrySet()) {
			addTasks(e.getValue(), e.getKey(), null);
		}
	}

	/**
	 * Registers the gateway, makes it the default only when the project has no default and this is
	 * now the sole interface, and attaches a feeder only when a feeder manager exists, that is,
	 * after the project was activated. The event source is the interface manager, not the project.
	 */
	public void addInterface(Project project, IGateway networkInterface) {
		assert project != null;
		assert networkInterface != null;

		NetworkInterfaceManager im = project.getNetworkInterfaceManager();
		im.addInterface(networkInterface, true);
		// For example, the first interface added to an empty project becomes the default; a second
		// one added while the default is still null does not, because the count is then 2.
		if (project.getDefaultInterface() == null
				&& im.getInterfaces().length == 1) {
			project.setDefaultInterface(networkInterface);
		}
		if (deviceFeederManager != null) {
			DeviceFeeder f = deviceFeederManager.getFeeder(networkInterface);
			im.setDeviceFeeder(networkInterface, f);
		}

		firePropertyChangeEvent(im, PropertyChangeNames.INTERFACE_ADDED, null, networkInterface);
	}

	/**
	 * With coordinates, the arrays must have the same length, and the check runs before any device
	 * changes. Each device is made visible and fires DEVICE_DATA_CHANGED carrying its own
	 * coordinate, or null when no coordinates were given.
	 */
	public void addToPlan(Device[] devices, Point[] clientCoords) {
		assert ModelUtils.sameFloor(devices);
		assert devices != null;
		if (clientCoords != null && devices.length != clientCoords.length) {
			throw new IllegalArgumentException(
					"Number of devices does not match the number of coords");
		}

		for (int i = 0; i < devices.length; i++) {
			Device d = devices[i];
			if (!d.isVisible()) {
				d.setVisible(true);
			}
			if (clientCoords != null) {
				firePropertyChangeEvent(d, PropertyChangeNames.DEVICE_DATA_CHANGED, null,
						clientCoords[i]);
			} else {
				firePropertyChangeEvent(d, PropertyChangeNames.DEVICE_DATA_CHANGED, null, null);
			}
		}
	}

	/**
	 * Same as the two-argument form with no coordinates, so each event carries a null new value.
	 */
	public void addToPlan(Device[] devices) {
		addToPlan(devices, null);
	}

	/**
	 * Draws a project-wide ID and area number and a floor-scoped name before building the area,
	 * then inserts it through addAreas so the usual AREAS_ADDED event fires.
	 */
	public Area createArea(Floor enclosingFloor, Area target) {
		// Create a new area using newly assigned area ID and the
		// default name
		Project project = Queries.getAncestorProject(enclosingFloor);
		assert project != null;
		ItemSequence idSeq = project.getAreaIDSequence();
		String id = (String) idSeq.next();

		ItemSequence nameSeq = enclosingFloor
				.getAreaNamesSequence(Area.NEW_AREA_DEFAULT_NAME);
		String areaName = (String) nameSeq.next();

		ItemSequence numberSeq = project.getAreaNumberSequence();
		int areaNumber = ((Integer) numberSeq.next()).intValue();

		Area newArea = new Area(id, areaName);
		newArea.setAreaNumber(areaNumber);

		addAreas(new Area[] { newArea }, enclosingFloor, target);
		reportEditOperation(newArea);

		return newArea;
	}

	/**
	 * Does not check the license limit; that is the separate checkCreateDeviceAllowed. The new
	 * device goes through addDevices, so channels, status listener and DEVICES_ADDED are handled
	 * there.
	 */
	public Device createDevice(Area area, String deviceClassName, Device target) {
		Device newDevice = createDeviceFromClassName(deviceClassName,
				Device.NEW_DEVICE_DEFAULT_NAME, area);
		addDevices(new Device[] { newDevice }, area, target);
		reportEditOperation(newDevice);
		return newDevice;
	}

	/**
	 * The floor ID and the name both come from sequences held by the parent project.
	 */
	public Floor createFloor(Project parentProject, Floor target) {
		// Create a new floor using newly assigned floor ID and the
		// default name
		ItemSequence floorIds = parentProject.getFloorIDSequence();
		String id = (String) floorIds.next();
		ItemSequence floorNames = parentProject
				.getFloorNamesSequence(Floor.NEW_FLOOR_DEFAULT_NAME);
		String name = (String) floorNames.next();
		Floor newFloor = new Floor(id, name);
		addFloors(new Floor[] { newFloor }, parentProject, target);
		reportEditOperation(newFloor);
		return newFloor;
	}

	/**
	 * The timer ID and the name both come from sequences held by the parent project.
	 */
	public DeviceTimer createTimer(Project parentProject, DeviceTimer target) {
		// Create a new timer using newly assigned timer ID and the
		// default name
		ItemSequence idSeq = parentProject.getTimerIDSequence();
		String id = (String) idSeq.next();
		ItemSequence nameSeq = parentProject
				.getTimerNamesSequence(DeviceTimer.NEW_DEVICE_TIMER_DEFAULT_NAME);
		String name = (String) nameSeq.next();
		DeviceTimer newTimer = new DeviceTimer(id, name);
		addTimers(new DeviceTimer[] { newTimer }, parentProject, target);
		reportEditOperation(newTimer);
		return newTimer;
	}

	/**
	 * The schedule ID sequence is per project and the name sequence is per timer, so the timer
	 * must already hang under a project.
	 */
	public Schedule createSchedule(DeviceTimer parentTimer, Schedule target) {
		// Create a new schedule using newly assigned schedule ID and the
		// default name
		Project prj = Queries.getAncestorProject(parentTimer);
		ItemSequence idSeq = prj.getScheduleIDSequence();
		String id = (String) idSeq.next();
		ItemSequence nameSeq = parentTimer
				.getScheduleNamesSequence(Schedule.NEW_SCHEDULE_DEFAULT_NAME);
		String name = (String) nameSeq.next();

		Schedule newSchedule = new Schedule(id, name);
		addSchedules(new Schedule[] { newSchedule }, parentTimer, target);
		reportEditOperation(newSchedule);
		return newSchedule;
	}

	/**
	 * The task is marked ready to schedule only after addTasks has placed it in the schedule and
	 * fired TASKS_ADDED; pasteTasks does it before insertion instead.
	 */
	public Task createTask(Schedule parentSchedule, Task target) {
		// Create a new task using newly assigned task ID and the
		// default name
		Project prj = Queries.getAncestorProject(parentSchedule);
		ItemSequence idSeq = prj.getTaskIDSequence();
		String id = (String) idSeq.next();
		ItemSequence nameSeq = parentSchedule
				.getTaskNamesSequence(Task.NEW_TASK_DEFAULT_NAME);
		String name = (String) nameSeq.next();

		Task newTask = new Task(id, name);
		addTasks(new Task[] { newTask }, parentSchedule, target);
		newTask.setReadyToSchedule();
		reportEditOperation(newTask);
		return newTask;
	}

	/**
	 * Fires TASKS_EXECUTION_STARTED with the devices as new value and TASKS_EXECUTION_STOPPED with
	 * them as old value. Devices whose timer is disabled are skipped, but they still appear in
	 * both events.
	 */
	public void executeTaskWithNotification(Task task, Device[] affectedDevices) {
		firePropertyChangeEvent(task, PropertyChangeNames.TASKS_EXECUTION_STARTED, null, affectedDevices);
		DeviceCommand taskSpecifiedAction = task.getTaskCommand();
		for (Device d : affectedDevices) {
			if (d.isDeviceTimerEnabled()) {
				d.execute(taskSpecifiedAction);
			}
		}
		firePropertyChangeEvent(task, PropertyChangeNames.TASKS_EXECUTION_STOPPED, affectedDevices, null);
	}

	/**
	 * Parent areas are gathered before removal, since removing detaches each device. The event
	 * source is that array of areas and the removed devices are the old value, which is the shape
	 * DeviceIndexer needs to drop their addresses. A device with no parent area is not removed
	 * from anything but is still listed.
	 */
	public void deleteDevices(Device[] devices) {
		assert devices != null && devices.length > 0;

		// Create a list of parents
		Object[] originalAreas = Queries.getAllDeviceAreas(devices);

		for (Device d : devices) {
			Area parentArea = d.getParentArea();
			if (parentArea != null) {
				parentArea.removeDevice(d);
			}
		}

		firePropertyChangeEvent(originalAreas, PropertyChangeNames.DEVICES_REMOVED, devices, null);
		if (devices != null && devices.length > 0) {
			reportEditOperation(devices[0]);
		}
	}

	/**
	 * Every area must have a parent floor, because removeArea is called on it without a null
	 * check. The event source is the array of original floors.
	 */
	public void deleteAreas(Area[] areas) {
		assert areas != null;
		// Create a list of parents
		Object[] originalAreas = Queries.getAllAreaFloors(areas);

		for (Area a : areas) {
			Floor parentFloor = a.getParentFloor();
			parentFloor.removeArea(a);
		}

		firePropertyChangeEvent(originalAreas, PropertyChangeNames.AREAS_REMOVED, areas, null);
		if (areas != null && areas.length > 0) {
			reportEditOperation(areas[0]);
		}
	}

	/**
	 * An empty array does nothing and fires no event. The event source is a one-element array
	 * holding the first floor's project, even if other floors had a different parent.
	 */
	public void deleteFloors(Floor[] floors) {
		assert floors != null;
		if (floors.length > 0) {
			Project parentProject = floors[0].getParentProject();

			for (Floor f : floors) {
				Project p = f.getParentProject();
				p.removeFloor(f);
			}

			firePropertyChangeEvent(new Object[] { parentProject }, PropertyChangeNames.FLOORS_REMOVED, floors, null);
			if (floors != null && floors.length > 0) {
				reportEditOperation(floors[0]);
			}
		}
	}

	/**
	 * The interface manager is the event source and the removed gateway is the old value.
	 */
	public void deleteInterface(NetworkInterfaceManager interfaceManager,
			IGateway networkInterface) {
		interfaceManager.removeInterface(networkInterface);
		firePropertyChangeEvent(interfaceManager, PropertyChangeNames.INTERFACE_REMOVED,
				networkInterface, null);
	}

	/**
	 * Before each timer is removed, every device using it has its timer property cleared through
	 * changeProperty, each firing its own change event, so no device refers to a removed timer. An
	 * empty array does nothing.
	 */
	public void deleteTimers(DeviceTimer[] timers) {
		if (timers.length > 0) {
			Project parentProject = timers[0].getParentProject();

			for (DeviceTimer timer : timers) {
				Device[] timerDevices = Queries.getAllDevicesByTimer(timer);
				for (Device d : timerDevices) {
					IPropertySet manager = d.getPropertyManager();
					IProperty timerProperty = manager
							.findPropertyByName(Device.DEVICE_TIMER_PROPERTY_NAME);
					changeProperty(d, timerProperty, null);
				}

				Project p = timer.getParentProject();
				p.removeTimer(timer);
			}

			firePropertyChangeEvent(new Object[] { parentProject }, PropertyChangeNames.TIMERS_REMOVED, timers,
					null);
			reportEditOperation(parentProject);
		}
	}

	/**
	 * Every schedule must have a parent timer, and parents are collected before removal detaches
	 * them.
	 */
	public void deleteSchedules(Schedule[] schedules) {
		assert schedules != null;
		// Create a list of parents
		Object[] originalSchedulesParents = Queries
				.getAllScheduleTimers(schedules);

		for (Schedule s : schedules) {
			DeviceTimer parentTimer = s.getParentTimer();
			parentTimer.removeSchedule(s);
		}

		firePropertyChangeEvent(originalSchedulesParents, PropertyChangeNames.SCHEDULES_REMOVED, schedules,
				null);

		if (schedules != null && schedules.length > 0) {
			reportEditOperation(schedules[0]);
		}
	}

	/**
	 * Every task must have a parent schedule, and parents are collected before removal detaches
	 * them.
	 */
	public void deleteTasks(Task[] tasks) {
		assert tasks != null;
		// Create a list of parents
		Object[] originalTasksParents = Queries.getAllTaskSchedules(tasks);

		for (Task t : tasks) {
			Schedule parentSchedule = t.getParentSchedule();
			parentSchedule.removeTask(t);
		}

		firePropertyChangeEvent(originalTasksParents, PropertyChangeNames.TASKS_REMOVED, tasks, null);

		if (tasks != null && tasks.length > 0) {
			reportEditOperation(tasks[0]);
		}
	}

	/**
	 * The same floor objects are removed and re-added, so listeners see FLOORS_REMOVED and then
	 * FLOORS_ADDED, and DeviceIndexer clears and then re-registers the addresses of their devices.
	 */
	public void moveFloors(Floor[] floors, Project destination, Floor target) {
		deleteFloors(floors);
		addFloors(floors, destination, target);
	}

	/**
	 * The parent floor must be compared before deleteAreas detaches the areas; areas staying on
	 * the same floor keep their numbers.
	 */
	public void moveAreas(Area[] areas, Floor destination, Area target) {
		// Areas moved to another floor get a new area number
		for (Area a : areas) {
			if (a.getParentFloor() != destination) {
				a.resetAreaNumber();
			}
		}

		deleteAreas(areas);
		addAreas(areas, destination, target);
	}

	/**
	 * Every entry is moved with the same target.
	 */
	public void moveAreas(Map<Floor, Area[]> areasToFloor, Area target) {
		for (Map.Entry<Floor, Area[]> e : areasToFloor.entrySet()) {
			moveAreas(e.getValue(), e.getKey(), target);
		}
	}

	/**
	 * A device whose area changes has its driver addresses cleared first, so DeviceIndexer
	 * re-registers it with no addresses when addDevices fires. For example, a device moved from
	 * floor A to an area on floor B loses its addresses and coordinates, and addDevices may then
	 * allocate channels for it.
	 */
	public void moveDevices(Device[] devices, Area destination, Device target) {
		for (Device d : devices) {
			if (d.getParentArea() != destination) {
				d.getDriver().clearAddresses();
			}
		}
		// Before removing the devices, check whether they come from a
		// floor other than the destination floor
		boolean[] comesFromDifferentFloor = new boolean[devices.length];
		Floor targetFloor = destination.getParentFloor();
		if (targetFloor != null) {
			for (int i = 0; i < devices.length; i++) {
				Device d = devices[i];
				Floor deviceFloor = Queries.getAncestorFloor(d);
				comesFromDifferentFloor[i] = (deviceFloor != targetFloor);
			}
		}

		deleteDevices(devices);
		// Devices coming from a different floor lose their coordinates
		if (targetFloor != null) {
			for (int i = 0; i < devices.length; i++) {
				if (comesFromDifferentFloor[i]) {
					devices[i].resetCoordinates();
				}
			}
		}
		addDevices(devices, destination, target);
	}

	/**
	 * Every entry is moved with the same target.
	 */
	public void moveDevices(Map<Area, Device[]> devicesToAreas, Device target) {
		for (Map.Entry<Area, Device[]> e : devicesToAreas.entrySet()) {
			moveDevices(e.getValue(), e.getKey(), target);
		}
	}

	/**
	 * deleteTimers clears the timer property on every device that used these timers, so moved
	 * timers arrive with no devices linked to them.
	 */
	public void moveTimers(DeviceTimer[] timers, Project destination,
			DeviceTimer target) {
		deleteTimers(timers);
		addTimers(timers, destination, target);
	}

	/**
	 * Plain remove then add of the same objects, giving SCHEDULES_REMOVED followed by
	 * SCHEDULES_ADDED.
	 */
	public void moveSchedules(Schedule[] schedules, DeviceTimer destination,
			Schedule target) {
		deleteSchedules(schedules);
		addSchedules(schedules, destination, target);
	}

	public void moveSchedules(Map<DeviceTimer, Schedule[]> schedulesToTimers,
			Schedule target) {
		for (Map.Entry<DeviceTimer, Schedule[]> e : schedulesToTimers.entrySet()) {
			moveSchedules(e.getValue(), e.getKey(), target);
		}
	}

	/**
	 * Plain remove then add of the same objects, giving TASKS_REMOVED followed by TASKS_ADDED.
	 */
	public void moveTasks(Task[] tasks, Schedule destination, Task target) {
		deleteTasks(tasks);
		addTasks(tasks, destination, target);
	}

	public void moveTasks(Map<Schedule, Task[]> tasksToSchedules, Task target) {
		for (Map.Entry<Schedule, Task[]> e : tasksToSchedules.entrySet()) {
			moveTasks(e.getValue(), e.getKey(), target);
		}
	}

	/**
	 * Copies whole floors with fresh IDs and names and copied properties, then copies their areas
	 * and devices beneath them. The parent project is set before pasteAreas runs, because
	 * pasteAreas reads the floor's project and asserts that it is non-null. AREAS_ADDED and
	 * DEVICES_ADDED fire for the new floors before the single FLOORS_ADDED at the end.
	 */
	public Floor[] pasteFloors(Floor[] floors, Project project, Floor target)
			throws LicenseLimitsExceededException {
		// We might throw here: all the pasted devices together must fit under the limit
		checkCreateDevicesAllowed(Queries.getAllDevices(Queries.getAllAreas(floors)).length);
		// One project-wide ID sequence serves every floor, while name sequences are built per
		// source floor below.
		ItemSequence idSequence = project.getFloorIDSequence();

		Floor[] newFloors = new Floor[floors.length];
		for (int i = 0; i < floors.length; i++) {
			Floor f = floors[i];
			// Built from the source floor's name, so a copy gets a name derived from the original
			// rather than the default name.
			ItemSequence nameSequence = project
					.getFloorNamesSequence(f.getName());

			String newName = (String) nameSequence.next();
			String newId = (String) idSequence.next();
			Floor newFloor = new Floor(newId, newName);
			newFloor.setParentProject(project);
			newFloor.getPropertyManager()
					.populateFrom(f.getPropertyManager());

			Area[] areas = f.getAreas();
			// There is a niche case where we will throw a
			// LicenseLimitsExceededException (when reaching a max
			// number of devices), but we should simply let it through so it
			// gets handled in the top level.
			pasteAreas(areas, newFloor, null);

			newFloors[i] = newFloor;
		}

		addFloors(newFloors, project, target);
		return newFloors;
	}

	/**
	 * Each copy gets a fresh ID, a fresh area number and a floor-scoped name, whatever the source
	 * area's number was. The parent floor is set before pasteDevices, which walks from the area up
	 * to its project for the device ID sequence.
	 */
	public Area[] pasteAreas(Area[] areas, Floor floor, Area target)
			throws LicenseLimitsExceededException {
		// We might throw here: all the pasted devices together must fit under the limit
		checkCreateDevicesAllowed(Queries.getAllDevices(areas).length);
		Project project = floor.getParentProject();
		assert project != null;

		ItemSequence idSeq = project.getAreaIDSequence();
		ItemSequence numberSeq = project.getAreaNumberSequence();

		Area[] newAreas = new Area[areas.length];
		for (int i = 0; i < areas.length; i++) {
			Area a = areas[i];
			ItemSequence nameSeq = floor.getAreaNamesSequence(a.getName());

			String newName = (String) nameSeq.next();
			String newId = (String) idSeq.next();
			int newAreaNum = ((Integer) numberSeq.next()).intValue();

			Area newArea = new Area(newId, newName);
			newArea.setAreaNumber(newAreaNum);
			newArea.setParentFloor(floor);
			newArea.getPropertyManager()
					.populateFrom(a.getPropertyManager());

			Device[] devices = a.getDevices();
			// There is a niche case where we will throw a
			// LicenseLimitsExceededException (when reaching a max
			// number of devices), but we should simply let it through so it
			// gets handled in the top level.
			pasteDevices(devices, newArea, null);

			newAreas[i] = newArea;
		}
		addAreas(newAreas, floor, target);
		return newAreas;
	}

	/**
	 * Copies are built by device type with fresh IDs and area-scoped names. Item properties and
	 * driver properties are copied, and then the copy's addresses are cleared, so the original and
	 * the copy never both claim the same address in DeviceIndexer's one-device-per-address map.
	 */
	public Device[] pasteDevices(Device[] devices, Area area, Device target)
			throws LicenseLimitsExceededException {
		// We might throw here: every pasted device must fit under the limit
		checkCreateDevicesAllowed(devices.length);
		Project proj = Queries.getAncestorProject(area);
		assert proj != null : "An enclosing project is needed to get the device IDs sequence";

		ItemSequence idsSequence = proj.getDeviceIDSequence();

		Device[] newDevices = new Device[devices.length];
		for (int i = 0; i < devices.length; i++) {
			Device d = devices[i];
			ItemSequence namesSequence = area.getDeviceNamesSequence(d
					.getName());

			String newId = (String) idsSequence.next();
			String newName = (String) namesSequence.next();
			Device newDevice = ModelItemFactory.createDevice(d.getDeviceType(),
					newId, newName);
			newDevices[i] = newDevice;

			newDevice.getPropertyManager()
					.populateFrom(d.getPropertyManager());

			// Reset the coords of the original device (that is if this paste
			// operation was a cut-paste pair)
			d.resetCoordinates();

			// Copy over the driver properties.
			IDeviceDriver deviceDriver = d.getDriver();
			IDeviceDriver newDeviceDriver = newDevice.getDriver();
			// Driver properties are copied only when both devices have a driver.
			if (deviceDriver != null && newDeviceDriver != null) {
				newDeviceDriver.getPropertyManager().populateFrom(
						deviceDriver.getPropertyManager());
			}

			// The new device starts without network addresses
			if (newDeviceDriver != null) {
				newDeviceDriver.clearAddresses();
			}
		}
		addDevices(newDevices, area, target);

		return newDevices;
	}

	/**
	 * No license check here, since only devices are limited. The parent project is set before
	 * pasteSchedules, which reaches the project through the timer for the schedule ID sequence.
	 */
	public DeviceTimer[] pasteTimers(DeviceTimer[] timers, Project project,
			DeviceTimer target) {
		ItemSequence idSeq = project.getTimerIDSequence();

		DeviceTimer[] newTimers = new DeviceTimer[timers.length];
		for (int i = 0; i < timers.length; i++) {
			DeviceTimer t = timers[i];
			ItemSequence nameSeq = project.getTimerNamesSequence(t.getName());
			String newName = (String) nameSeq.next();
			String newId = (String) idSeq.next();

			DeviceTimer newTimer = new DeviceTimer(newId, newName);
			newTimer.setParentProject(project);
			newTimer.getPropertyManager().populateFrom(
					t.getPropertyManager());

			Schedule[] scheds = t.getSchedules();
			pasteSchedules(scheds, newTimer, null);

			newTimers[i] = newTimer;
		}
		addTimers(newTimers, project, target);
		return newTimers;
	}

	/**
	 * The schedule ID sequence is per project, while each name comes from a sequence the target
	 * timer derives from the source name.
	 */
	public Schedule[] pasteSchedules(Schedule[] schedules, DeviceTimer timer,
			Schedule target) {
		Project prj = Queries.getAncestorProject(timer);
		ItemSequence idSeq = prj.getScheduleIDSequence();

		Schedule[] newScheds = new Schedule[schedules.length];
		for (int i = 0; i < schedules.length; i++) {
			Schedule s = schedules[i];
			ItemSequence nameSeq = timer.getScheduleNamesSequence(s.getName());
			String newName = (String) nameSeq.next();
			String newId = (String) idSeq.next();

			Schedule newSchedule = new Schedule(newId, newName);
			newSchedule.setParentTimer(timer);
			newSchedule.getPropertyManager().populateFrom(
					s.getPropertyManager());

			Task[] tasks = s.getTasks();
			pasteTasks(tasks, newSchedule, null);

			newScheds[i] = newSchedule;
		}
		addSchedules(newScheds, timer, target);
		return newScheds;
	}

	/**
	 * Each copy is marked ready to schedule before addTasks inserts it, unlike createTask, which
	 * marks its task after insertion.
	 */
	public Task[] pasteTasks(Task[] tasks, Schedule schedule, Task target) {
		Task[] newTasks = new Task[tasks.length];
		Project prj = Queries.getAncestorProject(schedule);
		ItemSequence idSeq = prj.getTaskIDSequence();

		for (int i = 0; i < tasks.length; i++) {
			Task t = tasks[i];
			ItemSequence nameSeq = schedule.getTaskNamesSequence(t.getName());

			String newName = (String) nameSeq.next();
			String newId = (String) idSeq.next();

			Task newTask = new Task(newId, newName);
			newTask.setParentSchedule(schedule);
			newTask.getPropertyManager().populateFrom(
					t.getPropertyManager());
			newTask.setReadyToSchedule();

			newTasks[i] = newTask;
		}
		addTasks(newTasks, schedule, target);
		return newTasks;
	}

	/**
	 * The rename goes through changeProperty, so the name change fires a normal data-changed event
	 * that name validators can react to. For an item that cannot be renamed nothing changes and
	 * null comes back.
	 */
	public String renameItem(ModelItem item, String name) {
		// Rename a nameable model item
		// Report back the item's old name if successful, null otherwise
		if (item.canChangeName()) {
			IPropertySet manager = item.getPropertyManager();
			IProperty property = manager
					.findPropertyByName(ModelItem.NAME_PROPERTY_NAME);

			String oldName = item.getName();
			changeProperty(item, property, name);

			reportEditOperation(item);
			return oldName;
		}
		return null;
	}

	/**
	 * Devices stay in their areas; they are only hidden, and each hiding fires DEVICE_DATA_CHANGED
	 * with a null new value.
	 */
	public void removeFromPlan(Device[] devices) {
		assert ModelUtils.sameFloor(devices);
		for (Device d : devices) {
			d.setVisible(false);
			firePropertyChangeEvent(d, PropertyChangeNames.DEVICE_DATA_CHANGED, null, null);
		}
	}

	class DeviceFeederManager implements ISelectionListener,
			IPropertyChangeListener {
		// Manages a single DeviceFeeder instance per network interface
		// Since DeviceFeeder is designed to cooperate with
		// ISelectionService, its management is done here. We can
		// say that the user has 'singled out' the device under
		// scan merely by selecting the corresponding tree item.
		// .
		// Property change implementation: restarts the status scanner
		// of an interface whose settings have been changed.

		private final NetworkInterfaceManager networkInterfaceManager;

		/**
		 * One feeder per gateway, created on first request by getFeeder and reused after that.
		 */
		private Map<IGateway, SelectionBasedDeviceFeeder> feeders = new HashMap<IGateway, SelectionBasedDeviceFeeder>();

		/**
		 * Every feeder gets the same area list together with the current project; null areas are
		 * passed through unchanged.
		 */
		private void doSubmitAreaScan(Area[] areas) {
			for (SelectionBasedDeviceFeeder f : feeders.values()) {
				f.reset(areas, getProject());
			}
		}

		/**
		 * Null floors reset every feeder with null areas, the same state getFeeder gives a new
		 * feeder.
		 */
		private void doSubmitFloorScan(Floor[] floors) {
			if (floors != null) {
				Area[] areas = Queries.getAllAreas(floors);
				doSubmitAreaScan(areas);
				return;
			}
			doSubmitAreaScan(null);
		}

		/**
		 * Returns the index of the first item that has an ancestor floor, or -1 when none does.
		 * For example, for a timer followed by a device on a floor it returns 1.
		 */
		private int findFirstWithFloorAncestor(ModelItem[] items) {
			for (int i = 0; i < items.length; i++) {
				if (Queries.getAncestorFloor(items[i]) != null) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Non-structured or empty selections are ignored, and so are selections where no item lies
		 * on a floor; in both cases the feeders keep their previous areas.
		 */
		private void doSubmitScan(ISelection incoming) {
			// Handle selections of Floors and/or Areas
			if (incoming instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) incoming;
				Object[] selections = selection.toArray();

				Object firstSelection = selection.getFirstElement();
				if (firstSelection == null) {
					return;
				}

				ModelItem[] items = ModelUtils.toModelItems(selections);

				int currentFloorDescriptorElementIndex = findFirstWithFloorAncestor(items);
				boolean hasSelectedFloors = currentFloorDescriptorElementIndex >= 0;

				if (hasSelectedFloors) {
					// One of the selected items lies on a floor
					Floor currentFloor = Queries
							.getAncestorFloor(items[currentFloorDescriptorElementIndex]);

					Floor[] selectedFloors = Queries.getAncestorFloors(items);
					List<Floor> floors = new LinkedList<Floor>(
							Arrays.asList(selectedFloors));
					// Push the current floor to the beginning of the list so
					// that it is scanned first.
					floors.remove(currentFloor);
					floors.add(0, currentFloor);

					doSubmitFloorScan(floors.toArray(new Floor[0]));
				}
			}
		}

		public DeviceFeederManager(NetworkInterfaceManager manager) {
			this.networkInterfaceManager = manager;
		}

		/**
		 * A new feeder is reset with no areas and the current project before it is stored, so the
		 * first caller already gets a usable feeder.
		 */
		public DeviceFeeder getFeeder(IGateway networkInterface) {
			// Obtain a DeviceFeeder instance for a particular network interface
			DeviceFeeder existing = feeders.get(networkInterface);
			if (existing != null) {
				return existing;
			}

			SelectionBasedDeviceFeeder f = new SelectionBasedDeviceFeeder(
					networkInterface);
			f.reset(null, getProject());
			feeders.put(networkInterface, f);

			return f;
		}

		public void runManualScan(ISelection incoming) {
			// Method name explained: runManualScan() only runs
			// the status checking for interfaces that are set to scan
			// refresh mode = ON_REQUEST.
			doSubmitScan(incoming);
			// Feeders are reset before any scanner starts, so the started scanners work from the
			// new selection.
			for (IGateway gateway : networkInterfaceManager.getInterfaces()) {
				if (gateway.getRefreshMode() == IGateway.DeviceStatusPollMode.ON_REQUEST) {
					networkInterfaceManager.startDeviceStatusScanner(gateway);
				}
			}
		}

		/**
		 * Only resets the feeders; unlike runManualScan, it starts no scanner.
		 */
		public final void runAutomaticScan(ISelection incoming) {
			doSubmitScan(incoming);
		}

		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection incoming) {
			runAutomaticScan(incoming);
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			Object subject = event.getSource();
			String changedProperty = event.getProperty();

			if (PropertyChangeNames.isMetadataChange(changedProperty)) {
				assert ModelUtils.isModelItem(subject);

				// Restart the device status scanner for a changed interface
				if (changedProperty	.equals(PropertyChangeNames.INTERFACE_DATA_CHANGED)) {
					IGateway networkInterface = (IGateway) subject;
					this.networkInterfaceManager
							.resetStatusScanner(networkInterface);
				}
			}
		}
	}

	/**
	 * Does nothing until a project with an interface manager has been activated.
	 */
	public void runManualScan(ISelection incoming) {
		if (deviceFeederManager != null) {
			deviceFeederManager.runManualScan(incoming);
		}
	}

	private static final class DeviceIndexer implements IPropertyChangeListener {
		// Maintains a bidirectional mapping between devices and their known
		// network addresses

		private final Map<Device, INetworkAddress[]> oldDeviceAddresses = new HashMap<Device, INetworkAddress[]>();
		/**
		 * A second registration of the same address replaces the first, so an address always maps
		 * to the device that was updated last.
		 */
		private final Map<INetworkAddress, Device> devicesByAddress = new HashMap<INetworkAddress, Device>();

		/**
		 * Rebuilds both maps from scratch from every device in the project.
		 */
		public void update(Project project) {
			Device[] devices = Queries.getAllDevices(project);
			oldDeviceAddresses.clear();
			devicesByAddress.clear();
			for (Device d : devices) {
				update(d);
			}
		}

		/**
		 * For example, a device that was registered with A1 and A2 and now reports A2 and A3 loses
		 * A1 and A2 through clear, then gets A2 and A3 mapped to it.
		 */
		protected void update(Device d) {
			// Clear any old addresses this device may have and register the
			// current ones
			clear(d);
			INetworkAddress[] addresses = d.getAddresses();
			for (INetworkAddress addr : addresses) {
				devicesByAddress.put(addr, d);
			}
			oldDeviceAddresses.put(d, addresses);
		}

		/**
		 * Uses the remembered array rather than the device's current addresses, so entries are
		 * removed even after the device's addresses have changed.
		 */
		protected void clear(Device d) {
			INetworkAddress[] oldAddresses = oldDeviceAddresses.get(d);
			if (oldAddresses != null) {
				for (INetworkAddress addr : oldAddresses) {
					devicesByAddress.remove(addr);
				}
				oldDeviceAddresses.remove(d);
			}
		}

		public Device getDevice(INetworkAddress address) {
			return devicesByAddress.get(address);
		}

		/**
		 * Dispatch goes by event name and by the shape of source and values that the firing
		 * methods in this class use; an event whose shape does not match is ignored.
		 */
		@Override	
		public void propertyChange(PropertyChangeEvent event) {
			Object subject = event.getSource();
			String changedProperty = event.getProperty();

			if (PropertyChangeNames.isMetadataChange(changedProperty)) {
				if (subject instanceof Device) {
					// Update the addresses of the edited device
					update((Device) subject);
					return;
				}
			} else if (PropertyChangeNames.isDeviceAdd(changedProperty)) {
				if (subject instanceof Area
						&& event.getNewValue() instanceof Object[]) {
					Device[] devices = ModelUtils.toDevices((Object[]) event
							.getNewValue());
					for (Device d : devices) {
						update(d);
					}
					return;
				}
			} else if (PropertyChangeNames.isAreaAdd(changedProperty)) {
				if (subject instanceof Floor
						&& event.getNewValue() instanceof Object[]) {
					Area[] areas = ModelUtils.toAreas((Object[]) event
							.getNewValue());
					for (Area a : areas) {
						for (Device d : a.getDevices()) {
							update(d);
						}
					}
					return;
				}
			} else if (PropertyChangeNames.isFloorAdd(changedProperty)) {
				if (subject instanceof Project
						&& event.getNewValue() instanceof Object[]) {
					Floor[] floors = ModelUtils.toFloors((Object[]) event
							.getNewValue());
					for (Floor f : floors) {
						for (Device d : Queries.getAllDevices(f)) {
							update(d);
						}
					}
					return;
				}
			} else if (PropertyChangeNames.isDeviceRemove(changedProperty)) {
				// Removal events carry an array of former parents as source and the removed items
				// as old value, as built by deleteDevices, deleteAreas and deleteFloors.
				if (subject instanceof Object[]) {
					Device[] devices = ModelUtils.toDevices((Object[]) event
							.getOldValue());
					for (Device d : devices) {
						clear(d);
					}
					return;
				}
			} else if (PropertyChangeNames.isAreaRemove(changedProperty)) {
				if (subject instanceof Object[]) {
					Area[] areas = ModelUtils.toAreas((Object[]) event
							.getOldValue());
					for (Area a : areas) {
						for (Device d : a.getDevices()) {
							clear(d);
						}
					}
					return;
				}
			} else if (PropertyChangeNames.isFloorRemove(changedProperty)) {
				if (subject instanceof Object[]) {
					Floor[] floors = ModelUtils.toFloors((Object[]) event
							.getOldValue());
					for (Floor f : floors) {
						for (Device d : Queries.getAllDevices(f)) {
							clear(d);
						}
					}

					return;
				}
			} else if (PropertyChangeNames.isProjectLoaded(changedProperty)) {
				if (subject instanceof Project) {
					Project project = (Project) subject;
					update(project);
				}
			}

		}
	}

	/**
	 * A listener already registered is not added a second time.
	 */
	public void addDeviceConnectivityListener(
			DeviceConnectivityChangeListener listener) {
		deviceOnlineStatusManager.addDeviceOnlineStatusListener(listener);
	}

	public void removeDeviceConnectivityListener(
			DeviceConnectivityChangeListener listener) {
		deviceOnlineStatusManager.removeDeviceOnlineStatusListener(listener);
	}

	/**
	 * Remembers the last status per device and notifies listeners only when a report differs from
	 * it. Connection loss, close or a missing transport port clears the memory, so after
	 * reconnecting the first report for each device counts as a change from UNKNOWN.
	 */
	private static final class DeviceOnlineStatusManager implements
			IGateway.DatapointStatusListener,
			IGateway.ConnectionStatusListener {
		private final List<DeviceConnectivityChangeListener> statusChangeListeners = new LinkedList<DeviceConnectivityChangeListener>();

		private final Map<Device, TimestampedConnectivityStatus> lastStatus = new HashMap<Device, TimestampedConnectivityStatus>();

		private final DeviceIndexer deviceIndexer;

		/**
		 * An address with no indexed device is logged at level 3 and ignored. Otherwise the status
		 * is read fresh from the device's driver through the gateway's datapoint info provider.
		 */
		private void updateDeviceStatus(IGateway networkInterface,
				INetworkAddress address) {
			Device d = deviceIndexer.getDevice(address);
			if (d == null) {
				Logger.getInstance().log(
						3,
						new StringBuilder(
								"OnlineStatusManager: No device found for:")
								.append(address.toString()).toString());
				return;
			}

			TimestampedConnectivityStatus status = d.getDriver().getConnectivity(
					networkInterface.getDatapointInfoProvider());
			TimestampedConnectivityStatus lastSeenStatus = getLastSeenStatus(d);
			// Only the status part is compared, so a report with the same status and a newer
			// timestamp neither updates the cache nor notifies anyone.
			if (status.getStatus() != lastSeenStatus.getStatus()) {
				setLastSeenStatus(d, status);
				notifyDeviceConnectivityChanged(d, status);
			}
		}

		/**
		 * Each listener gets its own try block, so an exception from one is logged at level 1 and
		 * the rest are still notified.
		 */
		private void notifyDeviceConnectivityChanged(Device d,
				DeviceConnectivityChangeListener listener,
				TimestampedConnectivityStatus status) {
			try {
				listener.deviceConnectivityChanged(d, status);
			} catch (Exception e) {
				Logger.getInstance()
						.log(1,
								"Online status change listener threw exception",
								e);
			}
		}

		private void notifyDeviceConnectivityChanged(Device d,
				TimestampedConnectivityStatus status) {
			if (statusChangeListeners == null) {
				return;
			}

			for (DeviceConnectivityChangeListener l : statusChangeListeners) {
				notifyDeviceConnectivityChanged(d, l, status);
			}
		}

		private void setLastSeenStatus(Device d,
				TimestampedConnectivityStatus status) {
			lastStatus.put(d, status);
		}

		private void clearStatuses() {
			lastStatus.clear();
		}

		public DeviceOnlineStatusManager(DeviceIndexer indexer) {
			deviceIndexer = indexer;
		}

		public void addDeviceOnlineStatusListener(
				DeviceConnectivityChangeListener listener) {
			if (!statusChangeListeners.contains(listener)) {
				statusChangeListeners.add(listener);
			}
		}

		public void removeDeviceOnlineStatusListener(
				DeviceConnectivityChangeListener listener) {
			statusChangeListeners.remove(listener);
		}

		/**
		 * A device never seen, or seen before the last clear, reads as UNKNOWN.
		 */
		public TimestampedConnectivityStatus getLastSeenStatus(Device device) {
			TimestampedConnectivityStatus status = lastStatus.get(device);
			if (status == null) {
				return TimestampedConnectivityStatus.UNKNOWN;
			} else {
				return status;
			}
		}

		@Override
		public void gatewaySearching(IGateway protocol) {
		}

		@Override
		public void gatewayFound(IGateway protocol) {
		}

		/**
		 * Closing, losing the connection and a missing transport port all forget every stored
		 * status; searching for and finding a gateway change nothing.
		 */
		@Override
		public void gatewayConnectionClosed(IGateway protocol) {
			clearStatuses();
		}

		@Override
		public void gatewayConnectionLost(IGateway protocol) {
			clearStatuses();
		}

		@Override
		public void transportPortAbsent(IGateway protocol) {
			clearStatuses();
		}

		/**
		 * online, offline and probed all re-read the status from the driver rather than trusting
		 * which callback fired.
		 */
		@Override
		public void online(IGateway protocol, INetworkAddress address) {
			updateDeviceStatus(protocol, address);
		}

		@Override
		public void offline(IGateway protocol, INetworkAddress address) {
			updateDeviceStatus(protocol, address);
		}

		@Override
		public void probed(IGateway protocol, INetworkAddress address) {
			updateDeviceStatus(protocol, address);
		}
	}

	/**
	 * Only devices whose driver reports being a target of the message get it. Each gets its own
	 * asyncExec, so drivers process messages on the UI thread after this method returns, and a
	 * null message reaches none of them.
	 */
	private void broadcastToDevices(final Area area, final IProtocolMessage command) {
		for (Device d : area.getDevices()) {
			final IDeviceDriver driver = d.getDriver();
			if (command != null && driver.isTargetOf(command)) {
				Display display = Display.getDefault();
				if (display == null || display.isDisposed()) {
					continue;
				}
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						driver.processNetworkMessage(command);
					}
				});
			}
		}
	}

	/**
	 * Registers area number, channel number, name, network status and connectivity validators with
	 * the project's validator manager. The manager is added as a property listener so it sees
	 * every model change, and the connectivity validator listens to both property and connectivity
	 * events.
	 */
	private void doAddValidators(Project project) {
		ValidatorManager manager = project.getValidatorManager();
		PropertyListenerBasedValidator anv = new AreaNumberValidator(manager);
		manager.addValidator(anv);

		PropertyListenerBasedValidator cnv = new ChannelNumberValidator(manager);
		manager.addValidator(cnv);

		PropertyListenerBasedValidator inv = new ItemNameValidator(manager);
		manager.addValidator(inv);

		NetworkStatusValidator networkValidator = project
				.getNetworkInterfaceManager().getNetworkValidator();
		manager.addValidator(networkValidator);
		addPropertyChangeListener(manager);

		this.dcValidator = new DeviceConnectivityValidator(manager);
		manager.addValidator(this.dcValidator);
		addDeviceConnectivityListener(dcValidator);
		addPropertyChangeListener(this.dcValidator);
	}

	/**
	 * Only unregisters listeners; the validators stay in the project's validator manager.
	 * closeProject has already removed the manager as a listener, and the second removal here
	 * finds nothing.
	 */
	private void doRemoveValidators(Project project) {
		ValidatorManager manager = project.getValidatorManager();
		removeDeviceConnectivityListener(dcValidator);
		removePropertyChangeListener(dcValidator);
		removePropertyChangeListener(manager);

	}

	/**
	 * Wires the project's interface manager: a feeder manager, the status managers, a message
	 * listener and a feeder per gateway. Interfaces are opened only at the end, so the first
	 * callbacks and messages reach fully registered listeners.
	 */
	private void doActivateInterfaceManager(final Project project) {
		NetworkInterfaceManager interfaceManager = project
				.getNetworkInterfaceManager();
		if (interfaceManager == null) {
			return;
		}

		deviceFeederManager = new DeviceFeederManager(interfaceManager);
		if (selectionService != null) {
			selectionService.addSelectionListener(deviceFeederManager);
		}
		addPropertyChangeListener(deviceFeederManager);
		interfaceManager
				.addCircuitStatusListener(deviceOnlineStatusManager);
		interfaceManager
				.addConnectionStatusListener(deviceOnlineStatusManager);
		addDeviceConnectivityListener(deviceOnlineStatusChangeListener);

		interfaceManager
				.addMessageListener(new IGateway.ProtocolMessageListener() {
					@Override
					public void messageReceived(IProtocolMessage command) {
						// Every received message scans all areas and goes to those whose area
						// interface is the same object as the message's interface.
						for (Area a : Queries.getAllAreas(project)) {
							if (command.getInterface() == a
									.getAreaInterface()) {
								broadcastToDevices(a, command);
							}
						}
					}

					@Override
					public void messageSent(IProtocolMessage command) {
					}
				});

		// Gateways already in the project get their feeders here; gateways added later get theirs
		// through addInterface.
		for (IGateway gateway : interfaceManager.getInterfaces()) {
			DeviceFeeder f = deviceFeederManager.getFeeder(gateway);
			interfaceManager.setDeviceFeeder(gateway, f);
		}
		interfaceManager.openAllInterfaces();
	}

	/**
	 * Works on currentProject's interface manager, so closeProject must call it before setting
	 * currentProject to null. Status monitors and scanners are stopped before the interfaces are
	 * closed.
	 */
	private void doDeactivateInterfaceManager(Project project) {
		NetworkInterfaceManager interfaceManager = currentProject.getNetworkInterfaceManager();
		if (interfaceManager == null) {
			return;
		}

		if (selectionService != null && deviceFeederManager != null) {
			selectionService.removeSelectionListener(deviceFeederManager);
		}
		removeDeviceConnectivityListener(deviceOnlineStatusChangeListener);

		interfaceManager.removeCircuitStatusListener(deviceOnlineStatusManager);
		interfaceManager.removeNetworkStatusListener(deviceOnlineStatusManager);
		interfaceManager.removeAllNetworkStatusMonitors();
		interfaceManager.stopDeviceStatusScanners();
		if (deviceFeederManager != null)
			removePropertyChangeListener(deviceFeederManager);
		interfaceManager.closeAllInterfaces();
	}

	public Project getProject() {
		return currentProject;
	}

	/**
	 * The old project is captured before closeProject, which leaves currentProject null, so both
	 * load events report it as the old value. The dirty flag is cleared explicitly because closing
	 * does not reset it; if the old project was dirty, this fires PROJECT_SAVE_STATUS_CHANGED.
	 */
	public Project newProject() {
		Project oldProject = currentProject;
		closeProject();
		currentProject = Project.openProjectNew("P0", NEW_PROJECT_NAME); //$NON-NLS-1$
		addPropertyChangeListener(deviceIndexer);

		firePropertyChangeEvent(currentProject,
				PropertyChangeNames.PROJECT_LOADING, oldProject, currentProject);

		setProjectDirty(false);

		doActivateInterfaceManager(currentProject);
		doAddValidators(currentProject);
		firePropertyChangeEvent(currentProject,
				PropertyChangeNames.PROJECT_LOADED, oldProject, currentProject);
		return currentProject;
	}

	/**
	 * The file is read before the current project is closed, so if reading throws, the current
	 * project stays open and fully wired. After that the steps match newProject.
	 */
	public Project openProject(String filePath) throws Exception {
		Project newProject = Project.openProjectFile(filePath);

		Project oldProject = currentProject;
		closeProject();
		currentProject = newProject;
		addPropertyChangeListener(deviceIndexer);

		firePropertyChangeEvent(currentProject,
				PropertyChangeNames.PROJECT_LOADING, oldProject, currentProject);

		setProjectDirty(false);

		doActivateInterfaceManager(currentProject);
		doAddValidators(currentProject);
		firePropertyChangeEvent(currentProject,
				PropertyChangeNames.PROJECT_LOADED, oldProject, currentProject);
		return currentProject;
	}

	/**
	 * Returns at once when nothing is open, so a second call does nothing. PROJECT_CLOSING fires
	 * while everything is still wired; then validators, interfaces and the indexer are unhooked
	 * and the file is closed.
	 */
	public void closeProject() {
		if (currentProject == null || currentProject == Project.UNASSIGNED_PROJECT) {
			return;
		}

		firePropertyChangeEvent(currentProject,
				PropertyChangeNames.PROJECT_CLOSING, currentProject, null);

		ValidatorManager manager = currentProject.getValidatorManager();
		manager.removeValidationEventListeners();
		removePropertyChangeListener(manager);
		doRemoveValidators(currentProject);

		doDeactivateInterfaceManager(currentProject);

		removePropertyChangeListener(deviceIndexer);
		currentProject.closeProjectFile();
		// getProject returns null from here until the next newProject or openProject.
		currentProject = null;
	}

	/**
	 * The dirty flag is cleared only after the save returns; if saving throws, the project stays
	 * dirty.
	 */
	public void saveProject() throws Exception {
		currentProject.saveProjectFile();
		setProjectDirty(false);
	}

	/**
	 * The new path is set before saving, so if saving throws, the project keeps the new path and
	 * stays dirty.
	 */
	public Project saveProjectAs(String filePath) throws Exception {
		currentProject.setProjectFilePath(filePath);
		currentProject.saveProjectFile();
		setProjectDirty(false);
		return currentProject;
	}
}
