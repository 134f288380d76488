/*
 * Driver commands for a device that moves either way or stops.
 */
package lumina.network.drivers;

import lumina.base.model.IDeviceDriver;

public interface IBidirectionalDeviceDriver extends IDeviceDriver {

	void setStop();
	
	void setPositiveDirection();
	
	void setNegativeDirection();
	
}
