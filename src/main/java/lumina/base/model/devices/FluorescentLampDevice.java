/*
 * Models a dimmable fluorescent lamp. It carries the power property from PowerPropertyDevice, asks
 * the driver factory for an on/off/intensity driver and builds an OnOffIntensityStatus with its
 * own icons. Unlike blinds and curtains it stays visible in power reports, because the constructor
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
 * Fluorescent Lamp that can be lit or extinguished (all or nothing) or dimmed.
 *
 */
public class FluorescentLampDevice extends PowerPropertyDevice {
    public static final String DEVICE_TYPE_NAME = Messages.getString("FluorescentLampDevice.deviceTypeName"); //$NON-NLS-1$

    /**
     * Percentage handed to OnOffIntensityStatus together with the intensity icon.
     */
    private static final int HALF_INTENSITY_PERCENT = 50;

    /**
     * One instance is shared by every fluorescent lamp, and each getPanelType call returns a new
     * OnOffIntensityPanelType.
     */
    public static final DeviceType DEVICE_TYPE = new AbstractDeviceType(DEVICE_TYPE_NAME) {
        @Override
        public String getDefaultIcon() {
            return "icons/devices/fluorescent_lamp.png";
        }

        @Override
        public PanelType getPanelType() {
            return new OnOffIntensityPanelType();
        }
    };

    public FluorescentLampDevice(final String id, final String name) {
        super(id, name);
        this.setType(DEVICE_TYPE);
    }

    @Override
    protected final IDeviceDriver createDriver(final IDeviceDriverFactory driverFactory) {
        return driverFactory.create(IOnOffIntensityDeviceDriver.class, this);
    }

    @Override
    protected final DeviceStatus createStatus() {
        // A new status is built on each call, with the same image set for the off state and for
        // the intensity state.
        OnOffIntensityStatus status = new OnOffIntensityStatus(this);
        status.setIconForOff("icons/devices/flourescent_lamp.png");
        status.setIconForIntensity("icons/devices/flourescent_lamp.png", HALF_INTENSITY_PERCENT);
        return status;
    }
}
