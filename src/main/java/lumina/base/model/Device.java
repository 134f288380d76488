package lumina.base.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lumina.api.properties.IProperty;
import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.devices.status.PowerEstimatorStatus;
import lumina.extensions.base.properties.BooleanProperty;
import lumina.extensions.base.properties.ChoiceProperty;
import lumina.extensions.base.properties.NumberProperty;
import lumina.extensions.base.properties.TextProperty;
import lumina.extensions.base.properties.validators.NonNegativeIntegerValidator;
import lumina.kernel.Logger;
import lumina.kernel.sequences.ItemSequence;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;
import lumina.license.Capabilities.Capability;
import lumina.license.License;
import lumina.license.LicenseType;
import lumina.network.MessageJobScheduler;
import lumina.network.NullDeviceDriver;
import lumina.network.NullNetworkInterface;
import lumina.network.TimestampedConnectivityStatus;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Represents a device in the model.
 * </p>
 */
public abstract class Device extends BaseNamedModelItem {


    /**
     * Listener which is called in case of device's status change.
     */
    public interface DeviceStatusListener {

        /**
         * This method is called when we have device's status changed.
         *
         * @param device The device whose status changed.
         * @param status The new device status.
         */
        void statusChanged(final Device device, final DeviceStatus status);
    }

    /** The message to be shown for coordinates that have not been yet assigned. */
    public static final String UNASSIGNED_COORD_TEXT = Messages.getString("Device.noCoord");

    /** The value to be assigned to a coordinate to signify that has not yet been assigned a value. */
    public static final int UNASSIGNED_COORD_VALUE = 0;

    /** The power reported for devices that have no power. */
    public static final int NO_POWER = 0;

    /** The XML element name for the Device class. */
    public static final String XML_TAG_NAME = "device"; //$NON-NLS-1$

    /** The default device name. */
    public static final String NEW_DEVICE_DEFAULT_NAME = Messages.getString("Device.newDevice"); //$NON-NLS-1$

    /** ID of device name property description. */
    public static final String DEVICE_NAME_PROPERTY_DESCRIPTION = Messages.getString("Device.nameDescription"); //$NON-NLS-1$

    /** ID of device type property. */
    public static final String DEVICE_TYPE_PROPERTY_NAME = Messages.getString("Device.type"); //$NON-NLS-1$

    /** ID of parent area name property. */
    public static final String PARENT_AREA_PROPERTY_NAME = Messages.getString("Device.parentArea"); //$NON-NLS-1$

    /** ID of xCoordinate property. */
    public static final String DEVICE_XCOORDINATE_PROPERTY_NAME = Messages.getString("Device.xCoordinate"); //$NON-NLS-1$

    /** ID of yCoordinate property. */
    public static final String DEVICE_YCOORDINATE_PROPERTY_NAME = Messages.getString("Device.yCoordinate"); //$NON-NLS-1$

    /** ID of isVisible property. */
    public static final String DEVICE_VISIBLE_PROPERTY_NAME = Messages.getString("Device.visible"); //$NON-NLS-1$

    /** ID of Device timer property */
    public static final String DEVICE_TIMER_PROPERTY_NAME = Messages.getString("Device.timer"); //$NON-NLS-1$

    /** ID of Device timer status property */
    public static final String DEVICE_TIMER_ENABLED_PROPERTY_NAME = Messages.getString("Device.timerStatus"); //$NON-NLS-1$

    /** Description of device type property. */
    private static final String DEVICE_TYPE_PROPERTY_DESCRIPTION = Messages.getString("Device.typeDescription"); //$NON-NLS-1$

    /** Item type of devices. */
    private static final String ITEM_TYPE = "Device"; //$NON-NLS-1$

    /** Description of parent area name property. */
    private static final String PARENT_AREA_PROPERTY_DESCRIPTION = Messages.getString("Device.parentAreaDescription"); //$NON-NLS-1$

    /** Description of xCoordinate property. */
    private static final String DEVICE_XCOORDINATE_PROPERTY_DESCRIPTION = Messages.getString("Device.xCoordinateDescription"); //$NON-NLS-1$

    /** Description of yCoordinate property. */
    private static final String DEVICE_YCOORDINATE_PROPERTY_DESCRIPTION = Messages.getString("Device.yCoordinateDescription"); //$NON-NLS-1$

    /** Description of isVisible property. */
    private static final String DEVICE_VISIBLE_PROPERTY_DESCRIPTION = Messages.getString("Device.visibleDescription"); //$NON-NLS-1$

    /** Description of Device timer property. */
    private static final String DEVICE_TIMER_PROPERTY_DESCRIPTION = Messages.getString("Device.timerDescription"); //$NON-NLS-1$

    /** String representing that device has no timer assigned. */
    private static final String NO_TIMER = Messages.getString("Device.noTimer");

    /**
     * Option text shown when the device timer is enabled.
     */
    private static final String TIMER_ENABLED = Messages.getString("Device.timerEnabled");

    /**
     * Option text shown when the device timer is disabled.
     */
    private static final String TIMER_DISABLED = Messages.getString("Device.timerDisabled");

    /** ID of connectivity property. */
    private static final String DEVICE_CONNECTIVITY = Messages.getString("Device.connectivity"); //$NON-NLS-1$

    // Member variables

    /** Listener to notify when device status is changed. */
    private DeviceStatusListener deviceStatusListener;

    /** This device's device type. */
    private DeviceType deviceType;

    /** This device's current device status. */
    private DeviceStatus deviceStatus;

    /** This device's drivers, one per gateway. */
    public Map<IGateway , IDeviceDriver > deviceDrivers = new HashMap<>();

    /** This device's power consumption; set to 0 for passive devices. */
    private int powerConsumption = 0;

    /** Whether this device should be visible on floor plan. */
    private boolean isVisibleInPlan;

    /** The x coordinate of this device. */
    private int xCoordinate;

    /** The y coordinate of this device. */
    private int yCoordinate;

    /** This device's timer. */
    private DeviceTimer deviceTimer;

    /**
     * Whether the assigned timer is active. It is forced to false whenever the timer is cleared.
     */
    private boolean isDeviceTimerEnabled;

    /** The parent area of this device. */
    private Area parentArea;

    /** The device type property. */
    private final IProperty deviceTypeProperty = new TextProperty() {

        @Override
        public String getDescription() {
            return DEVICE_TYPE_PROPERTY_DESCRIPTION;
        }

        @Override
        public String getName() {
            return DEVICE_TYPE_PROPERTY_NAME;
        }

        @Override
        public Object getValue() {
            return Device.this.getDeviceType();
        }

        @Override
        public boolean isCloneable() {
            return false;
        }

        @Override
        public boolean isReadOnly() {
            return true;
        }

        @Override
        public Object parse(final String text) {
            // The type is read-only, so parsing yields nothing.
            return null;
        }

        @Override
        public void helperSetValue(final Object value) {
        }
    };

    /** The parent area name property. */
    private final IProperty deviceParentAreaProperty = new ChoiceProperty() {

        @Override
        public String[] getChoices() {
            // Choices are gathered from areas reachable from the current parent area.
            return Queries.getAllAreaNames(Device.this.parentArea);
        }

        @Override
        public String getDescription() {
            return PARENT_AREA_PROPERTY_DESCRIPTION;
        }

        @Override
        public String getName() {
            return PARENT_AREA_PROPERTY_NAME;
        }

        @Override
        public Object getValue() {
            return Device.this.getParentArea();
        }

        @Override
        public boolean isCloneable() {
            return false;
        }

        @Override
        public boolean isReadOnly() {
            // Moving a device between areas needs the tree-editing capability, not the
            // property-editing one.
            return !Capabilities.canDo(Capability.DEVICE_EDIT_TREE);
        }

        @Override
        public Object parse(final String text) {
            // The displayed text carries the parent's name, which is stripped before looking up
            // the area in this device's project.
            final String newAreaName = Area.stripParentName(text);
            final Project project = Queries.getAncestorProject(Device.this.parentArea);
            return Queries.getAreaByNameOrID(newAreaName, project);
        }

        @Override
        public void helperSetValue(final Object value) {
            // An unresolved area name parses to null and leaves the current area unchanged.
            if (value != null) {
                Device.this.setParentArea((Area)value);
            }
        }
    };

    /** The x coordinate property. */
    private final IProperty xCoordinateProperty = new NumberProperty() {

        @Override
        public String getName() {
            return DEVICE_XCOORDINATE_PROPERTY_NAME;
        }

        @Override
        public String getDescription() {
            return DEVICE_XCOORDINATE_PROPERTY_DESCRIPTION;
        }

        @Override
        public boolean isReadOnly() {
            return !Capabilities.canDo(Capability.DEVICE_EDIT_PROPERTIES);
        }

        @Override
        public Object getValue() {
            final int value = Device.this.getXCoordinate();
            // Zero doubles as "unassigned", so a real coordinate of 0 is shown as the unassigned
            // text.
            if (value == Device.UNASSIGNED_COORD_VALUE) {
                return Device.UNASSIGNED_COORD_TEXT;
            }

            return value;
        }

        @Override
        public Object parse(final String value) {
            final String strValue = value.toString().toUpperCase();
            // The unassigned text maps back to 0. Any other non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            if (strValue.equalsIgnoreCase(Device.UNASSIGNED_COORD_TEXT)) {
                return Device.UNASSIGNED_COORD_VALUE;
            }

            return Integer.parseInt(strValue);
        }

        @Override
        public void helperSetValue(final Object value) {
            Device.this.setXCoordinate(((Integer)value).intValue());
        }
    };

    /** The y coordinate property. */
    private final IProperty yCoordinateProperty = new NumberProperty() {

        @Override
        public String getName() {
            return DEVICE_YCOORDINATE_PROPERTY_NAME;
        }

        @Override
        public String getDescription() {
            return DEVICE_YCOORDINATE_PROPERTY_DESCRIPTION;
        }

        @Override
        public boolean isReadOnly() {
            return !Capabilities.canDo(Capability.DEVICE_EDIT_PROPERTIES);
        }

        @Override
        public Object getValue() {
            final int y = Device.this.getYCoordinate();
            // Same rule as the x coordinate: 0 is shown as the unassigned text.
            if (y == Device.UNASSIGNED_COORD_VALUE) {
                return Device.UNASSIGNED_COORD_TEXT;
            }

            return y;
        }

        @Override
        public Object parse(final String value) {
            final String strValue = value.toString().toUpperCase();
            // The unassigned text maps back to 0. Other non-numeric text throws
            // NumberFormatException.
            if (strValue.equalsIgnoreCase(UNASSIGNED_COORD_TEXT)) {
                return UNASSIGNED_COORD_VALUE;
            }

            return Integer.parseInt(strValue);
        }

        @Override
        public void helperSetValue(final Object value) {
            Device.this.setYCoordinate(((Integer)value).intValue());
        }
    };

    /** The isVisible property. */
    private final IProperty isVisibleProperty = new BooleanProperty() {

        @Override
        public String getDescription() {
            return DEVICE_VISIBLE_PROPERTY_DESCRIPTION;
        }

        @Override
        public String getName() {
            return DEVICE_VISIBLE_PROPERTY_NAME;
        }

        @Override
        public Object getValue() {
            if (Device.this.isVisibleInPlan) {
                return YES_OPTION;
            }

            return OPTION_NO;
        }

        @Override
        public boolean isCloneable() {
            return false;
        }

        @Override
        public boolean isReadOnly() {
            return !Capabilities.canDo(Capability.DEVICE_EDIT_PROPERTIES);
        }

        @Override
        public void helperSetValue(final Object value) {
            // Only the yes or no option text is accepted, case ignored. Any other value is
            // ignored.
            if (value instanceof String) {
                final String text = (String)value;

                if (text.equalsIgnoreCase(YES_OPTION)) {
                    Device.this.setVisible(true);
                } else if (text.equalsIgnoreCase(OPTION_NO)) {
                    Device.this.setVisible(false);
                }
            }
        }
    };

    /** The Device timer property. */
    private final IProperty deviceTimerProperty = new ChoiceProperty() {

        @Override
        public String[] getChoices() {
            final Project project = Queries.getAncestorProject(Device.this);
            final String[] timerNames = Queries.getAllDeviceTimerNames(project);
            final List<String> choices = new ArrayList<String>();
            // The "no timer" entry is always the first choice, followed by the project's timer
            // names.
            choices.add(NO_TIMER);
            if (timerNames.length > 0) {
                choices.addAll(Arrays.asList(timerNames));
            }
            return choices.toArray(new String[0]);
        }

        @Override
        public String getDescription() {
            return DEVICE_TIMER_PROPERTY_DESCRIPTION;
        }

        @Override
        public String getName() {
            return DEVICE_TIMER_PROPERTY_NAME;
        }

        @Override
        public Object getValue() {
            return Device.this.getDeviceTimer();
        }

        @Override
        public String toString() {
            final DeviceTimer timer = Device.this.getDeviceTimer();
            if (timer == null) {
                return NO_TIMER;
            }
            return timer.getName();
        }

        @Override
        public boolean isReadOnly() {
            // Either capability is enough to change the timer.
            return !Capabilities
                        .canDoAny(new Capability[] {Capability.DEVICE_EDIT_PROPERTIES,
                                                   Capability.DEVICE_EDIT_PROP_TIMER});
        }

        @Override
        public Object parse(final String value) {
            // The name is upper-cased before the lookup, so the lookup receives, for example,
            // "NIGHT" for "Night".
            final String strValue = value.toString().toUpperCase();
            if (strValue.equalsIgnoreCase(NO_TIMER)) {
                return null;
            }
            final Project project = Queries.getAncestorProject(Device.this);
            return Queries.getDeviceTimerByName(project, strValue);
        }

        @Override
        public void helperSetValue(final Object value) {
            final DeviceTimer timer = (DeviceTimer)value;
            // Enables the timer only when a timer is picked and the device had none before.
            // Clearing the timer, or switching from one timer to another, leaves it disabled. The
            // old timer must be read before setDeviceTimer below replaces it.
            if (value == null || Device.this.getDeviceTimer() != null) {
                Device.this.setDeviceTimerEnabled(false);
            } else {
                Device.this.setDeviceTimerEnabled(true);
            }
            // Assigning null also forces the enabled flag off inside setDeviceTimer, so a cleared
            // timer can never stay enabled.
            Device.this.setDeviceTimer(timer);
        }
    };

    /** The Device timer status property. */
    private final IProperty deviceTimerStatusProperty =
        new BooleanProperty() {

            private final String enabledOption = TIMER_ENABLED;
            private final String disabledOption = TIMER_DISABLED;

            @Override
            public String[] getChoices() {
                return new String[] {enabledOption, disabledOption};
            }

            @Override
            public String getDescription() {
                return Messages.getString("Timer.enabled.description");
            }

            @Override
            public String getName() {
                return DEVICE_TIMER_ENABLED_PROPERTY_NAME;
            }

            @Override
            public Object getValue() {
                if (Device.this.isDeviceTimerEnabled) {
                    return enabledOption;
                }
                return disabledOption;
            }

            @Override
            public boolean isReadOnly() {
                // Once a timer is assigned, the enabled flag stays editable regardless of
                // capabilities. Without a timer it needs either capability.
                if (Device.this.deviceTimer != null) {
                    return false;
                }
                return !Capabilities
                            .canDoAny(new Capability[] {Capability.DEVICE_EDIT_PROPERTIES,
                                                       Capability.DEVICE_EDIT_PROP_TIMER});
            }

            @Override
            public void helperSetValue(final Object value) {
                if (value instanceof String) {
                    final String text = (String)value;
                    // Only the enabled or disabled option text is accepted, case ignored. Any
                    // other value is ignored.
                    if (text.equalsIgnoreCase(enabledOption)) {
                        Device.this.setDeviceTimerEnabled(true);
                    } else if (text.equalsIgnoreCase(disabledOption)) {
                        Device.this.setDeviceTimerEnabled(false);
                    }
                }
            }
        };

    /** The connectivity property. */
    private final IProperty connectivityProperty = new TextProperty() {

        @Override
        public String getDescription() {
            final TimestampedConnectivityStatus tsStatus = Device.this.getConnectivity();
            if (tsStatus != null) {
                // The timestamp is formatted with the shared connectivity format before being
                // bound into the message.
                final String timestampBinding =
                    TimestampedConnectivityStatus.getTimestampFormat().format(tsStatus.getTimestamp());

                return Messages.getString("Device.connectivity.details", timestampBinding); //$NON-NLS-1$
            }

            return ""; //$NON-NLS-1$
        }

        @Override
        public String getName() {
            return DEVICE_CONNECTIVITY;
        }

        @Override
        public Object getValue() {
            // getConnectivity falls back to UNKNOWN and never returns null.
            return Device.this.getConnectivity().getStatus().toString();
        }

        @Override
        public boolean isCloneable() {
            return false;
        }

        @Override
        public boolean isReadOnly() {
            return true;
        }

        @Override
        public void helperSetValue(final Object value) {
        }
    };

    /**
     * Constructor for Device objects. Since this class is abstract, this is only
     * called on its subclasses.
     *
     * @param id
     *          The ID of the object.
     * @param name
     *          The user-defined name of the device.
     */
    protected Device(final String id, final String name) {
        super(id, name);
        // Gives the map an entry for the null interface from the start, so an unplaced device
        // still has a driver. createDriver and createStatus run here, before subclass field
        // initializers, so overrides must not rely on subclass instance fields.
        IGateway nullInterface = NullNetworkInterface.getInstance();
        // A null from createDriver makes replaceDriver throw, so subclasses must return a driver
        // for the null interface's factory.
        replaceDriver(nullInterface, createDriver(nullInterface.getDriverFactory()));

        deviceStatus = createStatus();
        // Only checked when assertions are enabled. createStatus must not return null.
        assert deviceStatus != null : "The device status cannot be null"; //$NON-NLS-1$

        this.setNameDescription(DEVICE_NAME_PROPERTY_DESCRIPTION);

        this.getPropertyManager().addProperty(this.deviceTypeProperty);
        this.getPropertyManager().addProperty(this.deviceParentAreaProperty);
        this.getPropertyManager().addProperty(this.isVisibleProperty);
        this.getPropertyManager().addProperty(this.xCoordinateProperty);
        // Coordinates entered through properties must be non-negative, for example -3 is rejected.
        this.xCoordinateProperty.setValidator(new NonNegativeIntegerValidator());
        this.getPropertyManager().addProperty(this.yCoordinateProperty);
        this.yCoordinateProperty.setValidator(new NonNegativeIntegerValidator());
        this.getPropertyManager().addProperty(this.deviceTimerProperty);
        this.getPropertyManager().addProperty(this.deviceTimerStatusProperty);
        this.getPropertyManager().addProperty(this.connectivityProperty);

    }

    protected abstract DeviceStatus createStatus();

    protected abstract IDeviceDriver createDriver(IDeviceDriverFactory deviceDriverFactory);

    /**
     * Does nothing when the device has no status.
     */
    public final void execute(final DeviceCommand command) {
        final DeviceStatus status = this.getStatus();
        if (status != null) {
            status.execute(command);
        }
    }

    /**
     * With a project, the dispatcher comes from the project's interface manager for this device's
     * gateway. Without one, it comes from the parent area. Returns null when neither is available.
     */
    public MessageJobScheduler getDispatcher() {
        final Project project = Queries.getAncestorProject(this);
        if (project != null) {
            final IGateway ni = getDeviceInterface();
            if (ni != null) {
                return project.getNetworkInterfaceManager().getDispacher(ni);
            }
        } else {
            if (parentArea != null) {
                return parentArea.getDispacher();
            }
        }
        return null;
    }

    @Override
    public final boolean canChangeName() {
        return true;
    }

    /**
     * Returns the driver previously registered for that gateway, or null. Both arguments are
     * required.
     */
    private IDeviceDriver replaceDriver(IGateway networkInterface, IDeviceDriver driver) {
        if (networkInterface == null) {
            throw new IllegalArgumentException("The network interface cannot be null");
        }
        if (driver == null) {
            throw new IllegalArgumentException("The driver cannot be null");
        }
        return deviceDrivers.put(networkInterface, driver);
    }

    @Override
    public final String getItemType() {
        return ITEM_TYPE;
    }

    public final DeviceStatus getStatus() {
        return this.deviceStatus;
    }

    public final void allocateChannels(final ItemSequence channelSequence) {

        if (this.getDriver() == null) {
            throw new UnsupportedOperationException();
        }
        getDriver().allocateAddresses(channelSequence);
    }

    /**
     * Unlike getDriver(), this never creates a driver. It returns false when none is registered
     * for that gateway.
     */
    public final boolean mustAllocateChannels(final IGateway networkInterface) {
        IDeviceDriver driver = this.getDriver(networkInterface);
        if (driver != null) {
            return driver.mustAllocateAddresses();
        }
        return false;
    }

    /**
     * Plain lookup that may return null. No driver is created here.
     */
    public final IDeviceDriver getDriver(final IGateway networkInterface ) {
        return this.deviceDrivers.get(networkInterface);
    }

    public final IDeviceDriver getDriver() {
        /* Will try to find a network driver in the following order:
         * - try simply find the network driver
         * - try to instantiate the network driver using the device and the device interface
         * - create a null device driver that will not perform any communication to devices
         */

        IDeviceDriver driver = this.deviceDrivers.get(this.getDeviceInterface());
        // Creates the driver lazily and caches it for the current gateway. If the subclass cannot
        // build one, a NullDeviceDriver is cached instead, so this never returns null.
        if (driver == null) {
            IGateway gateway = this.getDeviceInterface();
            driver = createDriver(gateway.getDriverFactory());
            if (driver == null) {
                driver = new NullDeviceDriver(getItemType(),this);
            }
            this.deviceDrivers.put(gateway, driver);
        }
        return driver;
    }

    public final DeviceType getDeviceType() {
        return this.deviceType;
    }

    protected final void setType(final DeviceType type) {
        this.deviceType = type;
    }

    /**
     * Swaps in a fresh driver for the new area's gateway, discarding any driver state restored
     * earlier for that gateway. Drivers kept for other gateways stay in the map.
     */
    public final void setParentArea(final Area area) {
        this.parentArea = area;


        // create a fresh driver for the interface of the new area; as in getDriver, a factory
        // with no driver for this device gives a NullDeviceDriver
        IGateway gateway = this.getDeviceInterface();
        if (gateway != null) {
            final IDeviceDriver driver = createDriver(gateway.getDriverFactory());
            replaceDriver(gateway,
                    driver != null ? driver : new NullDeviceDriver(getItemType(), this));
        }
    }

    /**
     * Return the parent area of this device.
     * @return Returns the parent area.
     */
    public final Area getParentArea() {
        return this.parentArea;
    }

    public final INetworkAddress[] getAddresses() {
        return getDriver().getAddresses();
    }

    /**
     * Return the {@code NetworkInterface} associated to this device.
     * If this device has not been assigned a parent area yet, or its area has no interface (as
     * for a copy on the clipboard), then return a {@code NullNetworkInterface}.
     *
     * @return
     *         The {@code NetworkInterface} associated to this device.
     * @see NullNetworkInterface
     */
    public IGateway getDeviceInterface() {
        final IGateway areaInterface = this.parentArea != null ? this.parentArea.getAreaInterface() : null;
        return areaInterface != null ? areaInterface : NullNetworkInterface.getInstance();
    }

    /**
     * Never returns null. A missing status from the driver becomes UNKNOWN.
     */
    public final TimestampedConnectivityStatus getConnectivity() {
        TimestampedConnectivityStatus status = null;

        IGateway ni = getDeviceInterface();
        if (ni != null) {
            // getDriver() may create and cache a driver as a side effect.
            status = getDriver().getConnectivity(ni.getDatapointInfoProvider());
        }

        if (status == null) {
            status = TimestampedConnectivityStatus.UNKNOWN;
        }

        return status;
    }

    /**
     * Tells if this device has power.
     *
     * @return
     *          True if this device has power; false otherwise
     */
    public boolean hasPower() {
        return false;
    }

    /**
     * Returns this device's power.
     *
     * @return Returns this device's power_consumption.
     */
    public final int getPower() {
        // The base hasPower returns false, so only subclasses that override it report their
        // configured power.
        if (this.hasPower()) {
            return this.powerConsumption;
        }
        return Device.NO_POWER;
    }

    /**
     * Returns the estimate of the current power consumption for this device.
     *
     * @return
     *         The estimate of the current power consumption for this device.
     */
    public final double getPowerConsumptionEstimate() {
        // An estimate needs both power and a status that implements PowerEstimatorStatus. The
        // configured consumption is passed to it as the basis.
        if (this.hasPower() && this.deviceStatus instanceof PowerEstimatorStatus) {
            final PowerEstimatorStatus pes = (PowerEstimatorStatus)this.deviceStatus;

            return pes.getConsumption(this.powerConsumption);
        }
        return 0;
    }

    /**
     * Sets device power.
     *
     * @param devicePower
     *          The devicePower to set.
     */
    public final void setPower(final int devicePower) {
        this.powerConsumption = devicePower;
    }

    /**
     * Tells whether this device has valid (different from 0) coordinates or not.
     *
     * @return
     *          True if this device has valid coordinates; false otherwise.
     */
    public final boolean hasValidCoordinates() {
        // Both coordinates must be non-zero. For example, (5, 0) counts as invalid.
        return !(this.xCoordinate == UNASSIGNED_COORD_VALUE || this.yCoordinate == UNASSIGNED_COORD_VALUE);
    }

    /**
     * Method that returns true if this device is visible on the plan.
     * @return Returns true if this device is visible on the plan.
     */
    public final boolean isVisible() {
        return this.isVisibleInPlan;
    }

    /**
     * Returns this device's x coordinate.
     *
     * @return Returns this devices x coordinate.
     */
    public final int getXCoordinate() {
        return this.xCoordinate;
    }

    /**
     * Sets device xCoordinate.
     *
     * @param coordinate
     *          The x coordinate of this device in the plan.
     */
    public final void setXCoordinate(final int coordinate) {
        this.xCoordinate = coordinate;
    }

    /**
     * Returns this device's y coordinate.
     *
     * @return Returns this devices y coordinate.
     */
    public final int getYCoordinate() {
        return this.yCoordinate;
    }

    /**
     * Sets device yCoordinate.
     *
     * @param coordinate
     *          The y coordinate of this device in the plan.
     */
    public final void setYCoordinate(final int coordinate) {
        this.yCoordinate = coordinate;
    }

    /**
     * Resets device coordinates so that they become invalid.
     */
    public final void resetCoordinates() {
        this.setXCoordinate(Device.UNASSIGNED_COORD_VALUE);
        this.setYCoordinate(Device.UNASSIGNED_COORD_VALUE);
        // Resetting coordinates also hides the device from the plan.
        this.setVisible(false);
    }

    /**
     * Use this method to change the visibility of the device in the area plan.
     * @param status is true when the device should be visible on the plan.
     */
    public final void setVisible(final boolean status) {
        this.isVisibleInPlan = status;
    }

    /**
     * Gets status change listener.
     *
     * @return
     *          The listener to be notified when device status is changed.
     */
    public final DeviceStatusListener getStatusChangeListener() {
        return this.deviceStatusListener;
    }

    /**
     * Only the single registered listener is notified. Nothing happens when none is set.
     */
    public final void notifyStatusChange() {
        if (this.deviceStatusListener != null) {
            this.deviceStatusListener.statusChanged(this, this.getStatus());
        }
    }

    /**
     * Sets status change listener.
     *
     * @param listener
     *          The listener to be notified when device status is changed.
     */
    public final void setStatusChangeListener(final DeviceStatusListener listener) {
        // Replaces any previous listener. Passing null stops notifications.
        this.deviceStatusListener = listener;
    }

    /**
     * @return The string that has to be displayed in views.
     */
    @Override
    public final String toString() {
        return getName();
    }

    /**
     * Method that returns the device's timer.
     * @return the device's timer.
     */
    public final DeviceTimer getDeviceTimer() {
        return this.deviceTimer;
    }

    /**
     * Set the device's timer.
     * @param timer The device's timer.
     */
    public final void setDeviceTimer(final DeviceTimer timer) {
        this.deviceTimer = timer;
        // Removing the timer also disables it.
        if (this.deviceTimer == null) {
            this.isDeviceTimerEnabled = false;
        }
    }

    /**
     * Checks whether this device's timer has been
     * assigned and enabled.
     * @return true if this device's timer is enabled
     */
    public final boolean isDeviceTimerEnabled() {
        return this.isDeviceTimerEnabled;
    }

    /**
     * Sets whether this device's timer is enabled.
     * @param enabled true if this device's timer is enabled, false otherwise
     */
    public final void setDeviceTimerEnabled(final boolean enabled) {
        this.isDeviceTimerEnabled = enabled;
    }

    @Override
    public Element saveToXML(Document doc) {
        final Element elem = doc.createElement(Device.XML_TAG_NAME);
        elem.setAttribute("id", this.getId()); //$NON-NLS-1$
        // Records the concrete subclass name alongside the id.
        elem.setAttribute("class", this.getClass().getName()); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "name", this.getName())); //$NON-NLS-1$
        // Writes getPower(), so devices without power save 0 even if powerConsumption was set.
        elem.appendChild(XML.createElementWithText(doc, "powerConsumption", this.getPower())); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "isVisible", this.isVisible())); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "xCoord", this.getXCoordinate())); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "yCoord", this.getYCoordinate())); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "timerEnabled", this.isDeviceTimerEnabled())); //$NON-NLS-1$
        // With no timer assigned, the element is written with null text.
        elem.appendChild(XML.createElementWithText(doc, "timer",
                                                   this.getDeviceTimer() == null
                                                           ? null
                                                           : this.getDeviceTimer().getId())); //$NON-NLS-1$

        Element driversElem = (Element)elem.appendChild(doc.createElement("drivers"));
        for (Map.Entry<IGateway , IDeviceDriver > e : this.deviceDrivers.entrySet()) {
            // Compared by identity with the singleton. The null-interface driver is never written,
            // and the constructor recreates it on load.
            if (e.getKey() != NullNetworkInterface.getInstance()) {
                // Logged at level 1, naming the device and the connection it is saved for.
                Logger.getInstance().log(1,new StringBuilder("SAVING: ").append(getName()).append(" for:").append(e.getKey().getGatewayConnectionName()).toString());
                Element driverElement = (Element)driversElem.appendChild(e.getValue().saveToXML(doc));
                // The gateway is stored by connection name. restoreFromXML resolves it by that
                // name, so renaming a connection orphans its saved driver.
                driverElement.setAttribute("networkInterfaceName",e.getKey().getGatewayConnectionName());
                driverElement.setAttribute("networkInterfaceClass",e.getKey().getClass().getName());
            }
        }
        return elem;
    }

    @Override
    public void restoreFromXML(Element elem) {
        String id = elem.getAttribute("id"); //$NON-NLS-1$
        assert id != null;
        this.setId(id);

        String name = XML.getChildElementText(elem, "name"); //$NON-NLS-1$
        assert name != null;
        this.setName(name);

        String power = XML.getChildElementText(elem, "powerConsumption"); //$NON-NLS-1$
        assert power != null;
        if (power != null) {
            // Parsed as a double and truncated, so "12.7" is restored as 12.
            Double d = Double.parseDouble(power);
            this.setPower(d.intValue());
        }

        String visible = XML.getChildElementText(elem, "isVisible"); //$NON-NLS-1$
        assert visible != null;
        // Anything other than "true" (case ignored) gives false.
        this.setVisible(Boolean.parseBoolean(visible));

        String x = XML.getChildElementText(elem, "xCoord"); //$NON-NLS-1$
        assert x != null;
        // Integer.parseInt throws NumberFormatException for a missing or non-integer value.
        this.setXCoordinate(Integer.parseInt(x));

        String y = XML.getChildElementText(elem, "yCoord"); //$NON-NLS-1$
        assert y != null;
        this.setYCoordinate(Integer.parseInt(y));


        // Timer data is read only for non-EXPRESS licenses. Otherwise the timer and its flag keep
        // their current values.
        if (License.getInstance().getLicenseType() != LicenseType.EXPRESS) {
            String timerEnabled = XML.getChildElementText(elem, "timerEnabled"); //$NON-NLS-1$
            // A missing or empty value leaves the current flag untouched.
            if (timerEnabled != null && timerEnabled.length() > 0) {
                this.setDeviceTimerEnabled(Boolean.parseBoolean(timerEnabled));
            }

            String timerId = XML.getChildElementText(elem, "timer"); //$NON-NLS-1$
            assert timerId != null;
            // Falls back to the model's current project when this device is not yet attached to
            // one.
            Project proj = Queries.getAncestorProject(this);
            if (proj == null) {
                proj = ProjectModel.getInstance().getProject();
            }
            DeviceTimer timer = Queries.getDeviceTimerById(proj, timerId);
            // An unknown id leaves the timer as it was. Because the timer is non-null here, the
            // flag set above survives.
            if (timer != null) {
                this.setDeviceTimer(timer);
            }
        }

        // The older layout has a single "deviceDriver" child directly under the device. When
        // present, it applies to the current interface and any "drivers" element is ignored.
        boolean retroCompatibilityDriverRead = false;
        Element singleDriverElem = XML.getChildElement(elem, "deviceDriver"); //$NON-NLS-1$
        retroCompatibilityDriverRead = singleDriverElem != null;
        if (retroCompatibilityDriverRead) {
            IDeviceDriver newDriver = createDriver(this.getDeviceInterface().getDriverFactory());
            newDriver.restoreFromXML(singleDriverElem);
            // Registered under the current interface, replacing the driver created for it earlier.
            replaceDriver(this.getDeviceInterface(), newDriver);

        } else {

            Element driversElem = XML.getChildElement(elem,"drivers");

            if (driversElem != null) {
                for(Element driverElem : XML.getChildElements(driversElem,"deviceDriver")) {
                    String interfaceName = driverElem.getAttribute("networkInterfaceName");
                    assert interfaceName != null;
                    // Drivers are skipped when the device has no ancestor project yet, or when the
                    // interface name no longer resolves.
                    Project p = Queries.getAncestorProject(this);
                    if (p != null) {
                        IGateway ni = p.getNetworkInterfaceManager().getInterfaceByName(interfaceName);
                        if (ni != null) {
                            IDeviceDriver driver = createDriver(ni.getDriverFactory());
                            driver.restoreFromXML(driverElem);
                            replaceDriver(ni,driver);
                        }
                    }
                }
            }
        }
    }
}
