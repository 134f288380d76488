package lumina.base.model;

/**
 * Provides the <code>create</code> method to create new instances of a <code>IDeviceDriver</code>.
 */
public interface IDeviceDriverFactory {

  /**
   * Creates a <code>IDeviceDriver</code> instance of the appropriate driver subtype.
   * 
   * @param type driver type to create
   * @param parent the device that the created driver will be attached to
   * @return created driver instance
   */
  IDeviceDriver create(Class<? extends IDeviceDriver> type, Device parent);

}
