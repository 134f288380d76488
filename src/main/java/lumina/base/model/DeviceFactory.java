package lumina.base.model;

import lumina.base.model.devices.ControlPanelDevice;
import lumina.base.model.devices.FluorescentLampDevice;
import lumina.base.model.devices.IncandescentLampDevice;

/**
 * Provides static methods to create device instances.
 */
public final class DeviceFactory
{
  // this class cannot be instantiated
  private DeviceFactory() {}

  /**
   * Creates a new Device instance.
   * 
   * @param type type of device to create
   * @param id Device ID to assign
   * @param name name to assign (can be set to <code>null</code> if the name is not yet available)
   * @return created device instance
   * @throws IllegalArgumentException if it is not possible to create the instance
   */
  public static Device createDevice(DeviceType type, String id, String name) {
    Device newDevice;
    // Types are matched by reference, so only the exact DEVICE_TYPE instance of each device class
    // is accepted. Any other DeviceType, even an equal one, ends in the exception.
    if (type == IncandescentLampDevice.DEVICE_TYPE)
      newDevice = new IncandescentLampDevice(id, name);
    else if (type == FluorescentLampDevice.DEVICE_TYPE)
      newDevice = new FluorescentLampDevice(id, name);
    else if (type == ControlPanelDevice.DEVICE_TYPE)
      newDevice = new ControlPanelDevice(id, name);
    else
      throw new IllegalArgumentException("Unknown device type: " + type.getTypeName());

    return newDevice;
  }

  /**
   * Alternative device creation method, based on dynamic device instantiation.
   *
   * @param deviceClass full name of the device class to instantiate
   * @param id Device ID to assign
   * @param name name to assign (can be set to <code>null</code> if the name is not yet available)
   * @return instantiated device instance
   * @throws IllegalArgumentException if it is not possible to create the instance
   */
  @SuppressWarnings("unchecked")
  public static Device createDevice(String deviceClass, String id, String name) {
    try
    {
      // 1. load the device class
      Class clazz = Class.forName(deviceClass);
      // 2. find the constructor taking id and name parameters
      Object obj = clazz.getConstructor(new Class[] { String.class, String.class }).newInstance(
          new Object[] { id, name });
      // The constructor has already run when this cast fails. A ClassCastException here becomes an
      // IllegalArgumentException below.
      return (Device) obj;
    }
    catch (ClassNotFoundException ex)
    {
      throw new IllegalArgumentException("Unknown device class: " + deviceClass);
    }
    catch (ClassCastException ex)
    {
      throw new IllegalArgumentException("Class is not a Device: " + deviceClass);
    }
    catch (Exception ex)
    {
      // Catches the remaining reflection failures, such as no public (String, String) constructor
      // or a constructor that throws, and keeps the cause. It must stay after the two specific
      // catches.
      throw new IllegalArgumentException("Failed to instantiate device class: " + deviceClass, ex);
    }
  }
}
