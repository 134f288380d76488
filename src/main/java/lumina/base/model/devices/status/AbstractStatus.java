package lumina.base.model.devices.status;

import java.util.HashMap;
import java.util.Map;

import lumina.api.properties.IPropertySet;
import lumina.api.properties.PropertySet;
import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;

import org.eclipse.swt.widgets.Menu;

/**
 * Base for device statuses. It holds the owning device, a property set and a table of icon paths
 * keyed by name, and it builds the context menu in two steps that subclasses fill in.
 */
public abstract class AbstractStatus implements DeviceStatus {
	/** The on status message */
	protected static final String ON_STATUS = Messages
			.getString("DeviceCommands.status.on"); //$NON-NLS-1$

	/** The off status message */
	protected static final String OFF_STATUS = Messages
			.getString("DeviceCommands.status.off"); //$NON-NLS-1$

	/** Property manager containing all the properties belonging to a devices status */
	protected final IPropertySet propertyManager = new PropertySet();

	/** parent device for this status instance */
	protected final Device parentDevice;

	/** A map which maps icon keys to icon paths */
	private final Map<String, String> statusIcons;

	/** The name of the current device icon which represents the status of the device */
	private String currentIconKey;

	/**
	 * Constructor for setting the parent device of this DeviceStatus instance
	 * 
	 * @param device the device to which this status belongs
	 */
	public AbstractStatus(final Device device) {
		super();
		// The icon table starts empty. Subclasses bind paths with addIconPath.
		statusIcons = new HashMap<String, String>();
		this.parentDevice = device;
	}

	public final Device getDevice() {
		return this.parentDevice;
	}

	/** @see lumina.base.model.DeviceStatus#getPropertyManager() */
	@Override
	public final IPropertySet getPropertyManager() {
		return this.propertyManager;
	}

	/**
	 * @see lumina.base.model.DeviceStatus#getIconPath()
	 * @return the path to the icon for this status
	 */
	@Override
	public final String getIconPath() {
		// This is null until setCurrentIcon has been given a key that is bound in the icon table.
		return getIconPath(currentIconKey);
	}

	/**
	 * Set the icon which represents the status of this device status class. 
	 * @param key the name of the current device icon (not the actual image)
	 */
	protected final void setCurrentIcon(final String key) {
		// Only the key is stored. It is looked up on each getIconPath call, so the path may be
		// bound before or after this call.
		this.currentIconKey = key;
	}

	/**
	 * Bind the path of an icon to the key <code>key</code> inside this class.
	 * 
	 * @param key
	 *            A string identifier of this icon key.
	 * @param imagePath
	 *            The path to the image.
	 */
	protected final void addIconPath(final String key, final String imagePath) {
		// Binding a key that is already present replaces its path.
		this.statusIcons.put(key, imagePath);
	}

	/**
	 * Get the image path of an icon identified with the key <code>key</code>
	 * 
	 * @param key
	 *            : the key of the icon.
	 * @return the path of the icon if found. The path is null if the passed key
	 *         does not correspond to any icons bound to this status.
	 */
	protected final String getIconPath(final String key) {
		return this.statusIcons.get(key);
	}

	/**
	 * Factory method that returns the context menu to be displayed when this
	 * status is selected and the "workplace" is right-clicked.
	 * The method updates the menu with up to date values and returns it to the caller.
	 * The purpose of this method is to make sure that the subclasses of DeviceStatus 
	 * do not need to handle updating the menu.
	 * Note that the returned menu is the same as the one passed as a parameter.
	 * @param parent The context menu that a status can add menu options to.
	 * @return the Menu that is to be attached to the DeviceStatus.
	 */
	@Override
	public final Menu getContributionContextMenu(final Menu parent) {
		// Widgets are created before the update so that updateContributionMenu sees the items just
		// added. Every call runs createContributionMenu again on the menu it is given.
		createContributionMenu(parent);
		updateContributionMenu(parent);
		return parent;
	}

	/**
	 * Create the menu widgets belonging to this status on the
	 * contribution context menu, <tt>parent</tt>.
	 * 
	 * @param parent The context menu where menu widgets are to be placed.
	 */
	protected abstract void createContributionMenu(final Menu parent);

	/**
	 * Update the status of the menu status to reflect the current status.
	 * 
	 * @param menu the menu to be updated.
	 */
	protected abstract void updateContributionMenu(final Menu menu);

	/**
	 * @see lumina.base.model.DeviceStatus#asString()
	 * 
	 * @return String representation of the value of the status
	 */
	@Override
	public abstract String asString();

	/**
	 * Returns an extended hint concerning the status of this device.
	 * @see lumina.base.model.DeviceStatus#getHint()
	 * @return a hint, looks exactly like the 
	 * {@link lumina.base.model.DeviceStatus.asString} of the run time class.
	 */
	@Override
	public String getHint() {
		// This is not final, so subclasses may extend the hint. By default it equals asString().
		return asString();
	}
}
