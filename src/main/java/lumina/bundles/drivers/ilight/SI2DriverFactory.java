/*
 * Picks the SI2 driver that matches a requested driver interface by exact class equality, so only
 * the four listed interfaces yield a driver.
 */
package lumina.bundles.drivers.ilight;

import lumina.base.model.Device;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;
import lumina.network.drivers.IOpenCloseDeviceDriver;
import lumina.network.drivers.IScenarioDeviceDriver;
import lumina.network.drivers.IUpDownDeviceDriver;

public class SI2DriverFactory implements IDeviceDriverFactory {

	@Override
	public IDeviceDriver create(Class<? extends IDeviceDriver> driverInterfaceType, Device device) {

		if (driverInterfaceType.equals(IOnOffIntensityDeviceDriver.class))
			return new SI2OnOffIntensityDriver(device);
		if (driverInterfaceType.equals(IUpDownDeviceDriver.class))
			return new SI2UpDownDriver(device);
		if (driverInterfaceType.equals(IOpenCloseDeviceDriver.class))
			return new SI2OpenCloseDriver(device);
		if (driverInterfaceType.equals(IScenarioDeviceDriver.class))
			return new SI2ScenarioDriver(device);

		// Any other interface returns null rather than throwing, including subinterfaces of the
		// listed ones, because equals does not match subtypes.
		return null;
	}

}
