/*
 * Builds a new PCNode driver for the given device that matches the requested driver interface,
 * checking four supported interfaces in turn. Each call creates a fresh driver and caches nothing.
 */
package lumina.bundles.drivers.ilight;

import lumina.base.model.Device;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;
import lumina.network.drivers.IOpenCloseDeviceDriver;
import lumina.network.drivers.IScenarioDeviceDriver;
import lumina.network.drivers.IUpDownDeviceDriver;

/**
 * The Class PCNodeDriverFactory create Device driver instances.
 */
public class PCNodeDriverFactory implements IDeviceDriverFactory {
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IDeviceDriver create(Class<? extends IDeviceDriver> driverInterfaceType, Device device) {
    // Matching uses exact Class equality, so a subinterface of a supported type does not match. A
    // null interface type throws NullPointerException here.
    if (driverInterfaceType.equals(IOnOffIntensityDeviceDriver.class)) {
      return new PCNodeOnOffIntensityDriver(device);
    } else if (driverInterfaceType.equals(IUpDownDeviceDriver.class)) {
      return new PCNodeUpDownDriver(device);
    } else if (driverInterfaceType.equals(IOpenCloseDeviceDriver.class)) {
      return new PCNodeOpenCloseDriver(device);
    } else if (driverInterfaceType.equals(IScenarioDeviceDriver.class)) {
      return new PCNodeScenarioDriver(device);
    }
    // Unsupported interface types yield null, so callers must check the result.
    return null;
  }
}
