/*
 * Tester device with scenario status; scene saves are queued by its driver.
 */
package lumina.network.sandbox;

import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.status.ScenarioStatus;

public class TesterScenarioDevice extends TesterDevice {

	@Override
	protected DeviceStatus createStatus() {
		return new ScenarioStatus(this);
	}

}
