package lumina.base.model;

import lumina.api.properties.IPropertySet;
import lumina.base.model.commands.DeviceCommand;

import org.eclipse.swt.widgets.Menu;

/**
 * Abstraction for an item that represents the status of a device.
 */
public interface DeviceStatus
{
  /**
   * Base name of the status for generic devices.
   */
  public static final String NAME = Messages.getString("DeviceStatus.status"); //$NON-NLS-1$

  /**
   * Issues a command for the device represented by the current status.
   * 
   * @param command a command to be issued
   */
  public abstract void execute(DeviceCommand command);

  /**
   * Returns the image path that should be used to represent this device status in the UI.
   * 
   * @return image path, relative to the plug-in root path
   */
  public abstract String getIconPath();

  /**
   * Returns a set of item properties that can be displayed in the device properties view.
   * 
   * @return an instance of <code>PropertySet</code> that manages the device properties. Returns
   *         <code>null</code> if the status item has no properties.
   */
  public abstract IPropertySet getPropertyManager();

  /**
   * Returns the device status context menu.
   * 
   * @param parent menu will be provided
   * @return the created menu will be filled, or <code>null</code> if no menu is provided (the menu
   *         will be filled by the caller)
   */
  public abstract Menu getContributionContextMenu(Menu parent);

  /**
   * A <i>hint</i> about the intended use of the status.
   * 
   * @return <code>null</code> if the status is displayed in the standard UI, or a different value
   *         label when (for example) displaying the status in a special controller widget
   */
  public abstract String getHint();

  /**
   * Returns the value of the device status, represented as a String. For most non-numeric types,
   * this will be a human-readable label.
   * 
   * @return the value (or label) for the status
   */
  public abstract String asString();
}
