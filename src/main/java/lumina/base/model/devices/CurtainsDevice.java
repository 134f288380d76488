/*
 * Models curtains that open and close: the driver factory is asked for an open/close driver and
 * the status is an OpenCloseStatus. The constructor hides the device from power reports. Because
 * canChangeReportVisibility returns false, users cannot show it in reports again.
 */
package lumina.base.model.devices;

import lumina.base.model.DeviceStatus;
import lumina.base.model.DeviceType;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.model.devices.paneltypes.OpenClosePanelType;
import lumina.base.model.devices.paneltypes.PanelType;
import lumina.base.model.devices.status.OpenCloseStatus;
import lumina.bundles.drivers.ilight.DirectionDeviceDriver;
import lumina.network.drivers.IOpenCloseDeviceDriver;

public class CurtainsDevice extends PowerPropertyDevice {

    private static final String DEVICE_TYPE_NAME = Messages.getString("CurtainsDevice.deviceTypeName"); //$NON-NLS-1$

    /**
     * One instance is shared by every curtain device, and each getPanelType call returns a new
     * OpenClosePanelType.
     */
    public static final DeviceType DEVICE_TYPE = new AbstractDeviceType(DEVICE_TYPE_NAME) {
        @Override
        public String getDefaultIcon() {
            return "icons/devices/courtain.png";
        }

        @Override
        public PanelType getPanelType() {
            return new OpenClosePanelType();
        }
    };

    public CurtainsDevice(final String id, final String name) {
        super(id, name);
        this.setType(DEVICE_TYPE);
        this.setVisibleInPowerReports(false);
    }

    @Override
    protected final boolean canChangeReportVisibility() {
        return false;
    }

    @Override
    protected final IDeviceDriver createDriver(final IDeviceDriverFactory driverFactory) {
        return driverFactory.create(IOpenCloseDeviceDriver.class, this);
    }

    @Override
    protected final DeviceStatus createStatus() {
        return new OpenCloseStatus(this);
    }

    public final boolean hasStop() {
        // Requires the driver to be a DirectionDeviceDriver; any other driver type makes this cast
        // throw ClassCastException. The answer comes from that driver's signal configuration.
        DirectionDeviceDriver driver = (DirectionDeviceDriver) this.getDriver();
        return driver.getSignalConfig().hasStop();
    }
}
