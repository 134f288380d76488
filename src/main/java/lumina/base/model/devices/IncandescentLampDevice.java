/*
 * Models a dimmable incandescent lamp. It carries the power property from PowerPropertyDevice,
 * asks the driver factory for an on/off/intensity driver and builds an OnOffIntensityStatus with
 * separate off and on bulb icons. It stays visible in power reports, because the constructor
 * leaves that flag at its default of true.
 */
package lumina.base.model.devices;

import lumina.base.model.DeviceStatus;
import lumina.base.model.DeviceType;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.model.devices.paneltypes.OnOffIntensityPanelType;
import lumina.base.model.devices.paneltypes.PanelType;
import lumina.base.model.devices.status.OnOffIntensityStatus;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;

/**
 * Incandescent Lamp that can be lit or extinguished (all or nothing) or dimmed.
 */
public class IncandescentLampDevice extends PowerPropertyDevice {
    /**
     * Percentage handed to OnOffIntensityStatus together with the lit-bulb icon.
     */
    private static final int HALF_INTENSITY_PERCENT = 50;

    private static final String DEVICE_TYPE_NAME = Messages.getString("IncandescentLampDevice.deviceTypeName"); //$NON-NLS-1$

    /**
     * One instance is shared by every incandescent lamp, and each getPanelType call returns a new
     * OnOffIntensityPanelType.
     */
    public static final DeviceType DEVICE_TYPE = new AbstractDeviceType(DEVICE_TYPE_NAME) {

        @Override
        public String getDefaultIcon() {
            return "icons/devices/incandescent_off.png";
        }

        @Override
        public PanelType getPanelType() {
            return new OnOffIntensityPanelType();
        }
    };

    public IncandescentLampDevice(final String id, final String name) {
        super(id, name);
        this.setType(DEVICE_TYPE);
    }

    @Override
    protected final IDeviceDriver createDriver(final IDeviceDriverFactory driverFactory) {
        return driverFactory.create(IOnOffIntensityDeviceDriver.class, this);
    }

    @Override
    protected final DeviceStatus createStatus() {
        // A new status is built on each call. The off image differs from the type's default icon,
        // and the on image is paired with the percentage above.
        OnOffIntensityStatus status = new OnOffIntensityStatus(this);
        status.setIconForOff("icons/devices/lightbulb_off.png");
        status.setIconForIntensity("icons/devices/lightbulb_on.png", HALF_INTENSITY_PERCENT);
        return status;
    }

}
