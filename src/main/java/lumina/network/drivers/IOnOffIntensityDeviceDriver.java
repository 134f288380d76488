package lumina.network.drivers;

import lumina.base.model.IDeviceDriver;

/**
 * Driver with continuous intensity scale.
 *
 */
public interface IOnOffIntensityDeviceDriver extends IDeviceDriver {

	/**
	 * This interface fixes no range for the intensity value.
	 */
	void setIntensity(int intensity);
	
	void switchOff();
	
	void switchOn();
}
