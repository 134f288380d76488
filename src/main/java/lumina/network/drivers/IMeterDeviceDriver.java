/*
 * Subtype of IDeviceDriver that declares no methods of its own.
 */
package lumina.network.drivers;

import lumina.base.model.IDeviceDriver;

public interface IMeterDeviceDriver extends IDeviceDriver {

}
