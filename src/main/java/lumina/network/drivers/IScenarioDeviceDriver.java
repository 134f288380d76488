/*
 * Driver commands to select, save and switch off scenes, and to step their intensity.
 */
package lumina.network.drivers;

import lumina.base.model.IDeviceDriver;

public interface IScenarioDeviceDriver extends IDeviceDriver {

	void setSceneOff();
	
	void selectScene(int scene);
	
	void increaseSceneIntensity();
	
	void decreaseSceneIntensity();
	
	void saveScenario(int scene);
}
