/*
 * Tester device reporting on/off and intensity status; its driver records each call as a queued
 * operation.
 */
package lumina.network.sandbox;

import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.status.OnOffIntensityStatus;

public class TesterOnOffIntensityDevice extends TesterDevice {

	public TesterOnOffIntensityDevice() {
		super();
	}

	@Override
	protected DeviceStatus createStatus() {
		return new OnOffIntensityStatus(this);
	}

}
