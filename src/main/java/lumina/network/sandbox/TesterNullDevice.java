/*
 * Tester device whose status is up/down, like the up/down tester.
 */
package lumina.network.sandbox;

import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.status.UpDownStatus;

public class TesterNullDevice extends TesterDevice {
	
	@Override
	protected DeviceStatus createStatus() {
		return new UpDownStatus(this);
	}

}
