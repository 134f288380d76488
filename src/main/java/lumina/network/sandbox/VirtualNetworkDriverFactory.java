/*
 * Gives every device a queue-recording tester driver, whatever driver interface is asked for; the
 * interface's class name becomes the type name.
 */
package lumina.network.sandbox;

import lumina.base.model.Device;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;

public class VirtualNetworkDriverFactory implements IDeviceDriverFactory {

	public IDeviceDriver create(	Class<? extends IDeviceDriver> driverInterfaceType, 
									Device device) {
		return new TesterDeviceDriver(driverInterfaceType.getName(), device);
	}

}
