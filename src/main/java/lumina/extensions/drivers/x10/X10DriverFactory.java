package lumina.extensions.drivers.x10;

import lumina.base.model.Device;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.network.NullDeviceDriver;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;

/**
 * Creates the X10 device drivers; X10 supports on-off-intensity devices only, any other type gets
 * a driver that sends nothing.
 */
public class X10DriverFactory implements IDeviceDriverFactory {

	@Override
	public IDeviceDriver create(Class<? extends IDeviceDriver> driverInterfaceType, Device device) {
		if (driverInterfaceType.equals(IOnOffIntensityDeviceDriver.class))
			return new X10OnOffIntensityDriver(device);
		return new NullDeviceDriver(driverInterfaceType.getName(), device);
	}
}
