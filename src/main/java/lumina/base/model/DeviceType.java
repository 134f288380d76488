package lumina.base.model;

import lumina.base.model.devices.paneltypes.PanelType;

/**
 * Abstraction for a generic device type.
 */
public interface DeviceType
{
  /**
   * Returns a short, human-readable label that should be displayed in the UI to identify this type.
   * 
   * @return a type name (it should always return a non-null, non-empty String)
   */
  public abstract String getTypeName();

  /**
   * Returns a string used to specify which icon should be displayed for the a Device Type.
   * 
   * @return icon path.
   */
  public abstract String getDefaultIcon();

  /**
   * If the type is a default type, returns the corresponding PanelType instance, otherwise returns <code>null</code>.
   * 
   * @return an instance of <code>PanelType</code>, or <code>null</code> if the type does not represent a default type.
   */
  public abstract PanelType getPanelType();
}
