/*
 * Tester device with up/down status, built on the shared tester base.
 */
package lumina.network.sandbox;

import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.status.UpDownStatus;

public class TesterUpDownDevice extends TesterDevice {

	@Override
	protected DeviceStatus createStatus() {
		return new UpDownStatus(this);
	}

}
