/*
 * Keeps the on/off state and a 0–100 intensity percent for a light device, and offers both as
 * editable, transient properties. It also runs turn-on, turn-off and set-intensity commands and
 * builds a context menu of fixed intensity presets. Property edits and commands all pass through
 * switchOn and setIntensity. These update local state, send the change to the device's driver when
 * asked to, and tell the device when its state changed. The icon is chosen by key: the "OFF" key
 * when the device is off, otherwise the registered intensity nearest the current percent.
 */
package lumina.base.model.devices.status;

import java.util.Set;
import java.util.TreeSet;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;
import lumina.extensions.base.properties.BooleanProperty;
import lumina.extensions.base.properties.PercentProperty;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * On/off/intensity light device status
 * 
 */
public final class OnOffIntensityStatus extends PowerEstimatorStatus implements DeviceStatus {
	/**
	 * Upper bound checked by the intensity property's setter before it calls setIntensity, which
	 * then checks again against MAX_INTENSITY_ON.
	 */
	static final int MAX_INTENSITY_PERCENT = 100;

	/**
	 * Shared command types behind the five preset menu entries; each menu item sends the command
	 * built by its type's createCommand.
	 */
	private static final DeviceCommandType INTENSITY_10_COMMAND = new SetIntensityCommand.SetIntensityCommandType(
			10);
	private static final DeviceCommandType INTENSITY_25_COMMAND = new SetIntensityCommand.SetIntensityCommandType(
			25);
	private static final DeviceCommandType INTENSITY_50_COMMAND = new SetIntensityCommand.SetIntensityCommandType(
			50);
	private static final DeviceCommandType INTENSITY_75_COMMAND = new SetIntensityCommand.SetIntensityCommandType(
			75);
	private static final DeviceCommandType INTENSITY_90_COMMAND = new SetIntensityCommand.SetIntensityCommandType(
			90);

	/** The maximum intensity value, in percent, that indicates the device is on */
	public static final int MAX_INTENSITY_ON = 100;

	/** The minimum intensity level that indicates the device is off */
	public static final int MIN_INTENSITY_OFF = 0;

	/** The key for the icon that represents an "off" device. */
	public static final String OFF_ICON_KEY = "OFF";

	/** The prefix for intensity icon keys. */
	private static final String INTENSITY_KEY_PREFIX = "INTENSITY_";

	/**
	 * For example, intensity 50 gives "INTENSITY_50"; setIconForIntensity and getIcon must build
	 * keys the same way or lookups miss.
	 */
	private String makeIntensityKey(final int intensity) {
		return INTENSITY_KEY_PREFIX + intensity;
	}

	/**
	 * A TreeSet keeps values ascending with no duplicates, so getClosestIntensity walks from low
	 * to high.
	 */
	private final Set<Integer> registeredIntensities = new TreeSet<Integer>();

	private int intensityPercent;

	/**
	 * Because the comparison is strict, ties go to the lower intensity: with {0, 50, 100}
	 * registered and a percent of 25, both 0 and 50 are 25 away and 0 is returned. With nothing
	 * registered the result is -1, which gives the key "INTENSITY_-1".
	 */
	private int getClosestIntensity() {
		int closestIntensity = -1;
		int smallestDistance = Integer.MAX_VALUE;
		for (final int intensity : registeredIntensities) {
			if (Math.abs(intensity - intensityPercent) < smallestDistance) {
				smallestDistance = Math.abs(intensity - intensityPercent);
				closestIntensity = intensity;
			}
		}
		return closestIntensity;
	}

	/**
	 * Called only when a change is sent to the network, so local-only updates (toNetwork false)
	 * work even when the driver is of another type.
	 */
	private IOnOffIntensityDeviceDriver getDriver() {
		final IDeviceDriver driver = getDevice().getDriver();
		if (driver instanceof IOnOffIntensityDeviceDriver) {
			return (IOnOffIntensityDeviceDriver) driver;
		} else {
			throw new IllegalStateException("Driver is not an:"
					+ IOnOffIntensityDeviceDriver.class.getName());
		}
	}

	private final IProperty isSwitchedOnProperty = new BooleanProperty() {
		private final String on = Messages.getString("OnOffIntensityStatus.on"); //$NON-NLS-1$
		private final String off = Messages.getString("OnOffIntensityStatus.off"); //$NON-NLS-1$

		@Override
		public String[] getChoices() {
			return new String[] { on, off };
		}

		@Override
		public String getDescription() {
			return Messages.getString("OnOffIntensityStatus.lampSwitch"); //$NON-NLS-1$
		}

		@Override
		public String getName() {
			return Messages.getString("OnOffIntensityStatus.switch"); //$NON-NLS-1$
		}

		@Override
		public Object getValue() {
			if (isSwitchedOn()) {
				return on;
			} else {
				return off;
			}
		}

		@Override
		public boolean isReadOnly() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see lumina.base.model.properties.AbstractProperty#isTransient()
		 */
		@Override
		public boolean isTransient() {
			return true;
		}

		@Override
		public void helperSetValue(final Object value) {
			// Matching against the localized on/off texts ignores case; values that are not
			// strings, or text matching neither, are ignored. A match always reaches the driver.
			if (value instanceof String) {
				final String text = (String) value;
				if (text.equalsIgnoreCase(on)) {
					switchOn(true, true);
				} else if (text.equalsIgnoreCase(off)) {
					switchOn(false, true);
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see lumina.api.properties.IProperty#isCloneable()
		 */
		@Override
		public boolean isCloneable() {
			return false;
		}
	};

	private final IProperty intensityProperty = new PercentProperty() {

		@Override
		public String getDescription() {
			return Messages.getString("OnOffIntensityStatus.deviceIntensityLevel"); //$NON-NLS-1$
		}

		@Override
		public String getName() {
			return Messages.getString("OnOffIntensityStatus.intensity"); //$NON-NLS-1$
		}

		@Override
		public boolean isReadOnly() {
			return false;
		}

		@Override
		public int getPercentValue() {
			return intensityPercent;
		}

		@Override
		public void helperSetValue(final Object value) {
			// A value that is not an Integer fails the cast with ClassCastException; values
			// outside 0–100 are ignored with no effect.
			final Integer percent = (Integer) value;
			if (percent >= 0 && percent <= MAX_INTENSITY_PERCENT) {
				setIntensity(percent, true);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see lumina.base.model.properties.AbstractProperty#isTransient()
		 */
		@Override
		public boolean isTransient() {
			return true;
		}
	};

	/**
	 * On/off/intensity light state constructor
	 * 
	 * @param parent
	 *            The device that is associated with the status
	 */
	public OnOffIntensityStatus(final Device parent) {
		// Starts at 0 percent and switched off.
		this(parent, 0, false);
	}

	/**
	 * On/off/intensity light state constructor
	 * 
	 * @param parent
	 *            The device that is associated with the status
	 * @param intensity
	 *            The intensity value (percent).
	 * @param isOn
	 *            Whether the state is on/off
	 */
	public OnOffIntensityStatus(final Device parent, final int intensity, final boolean isOn) {
		super(parent);
		// The given intensity is stored without a range check, unlike setIntensity. switchOn is
		// passed toNetwork false, so building the status sends nothing to the driver. With isOn
		// true, it still notifies the device, because the flag starts false.
		this.intensityPercent = intensity;
		switchOn(isOn, false);
		// Properties are registered only after the state they report has been set.
		getPropertyManager().addProperty(intensityProperty);
		getPropertyManager().addProperty(isSwitchedOnProperty);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * lumina.base.model.DeviceStatus#execute(lumina.base.model.commands.DeviceCommand)
	 */
	@Override
	public void execute(final DeviceCommand command) {
		// Set-intensity runs only when the type matches and the object really is a
		// SetIntensityCommand; any other command is ignored.
		if (command.getCommandType().equals(DeviceCommandTypes.TURN_DEVICE_ON)) {
			switchOn(true, true);
		} else if (command.getCommandType().equals(DeviceCommandTypes.TURN_DEVICE_OFF)) {
			switchOn(false, true);
		} else if (command.getCommandType().equals(SetIntensityCommand.SET_INTENSITY_COMMAND_TYPE)
				&& command instanceof SetIntensityCommand) {
			SetIntensityCommand intensityCommand = (SetIntensityCommand) command;
			setIntensity(intensityCommand.getIntensity(), true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * lumina.base.model.devices.status.AbstractStatus#createContributionMenu(org.eclipse.swt.widgets
	 * .Menu)
	 */
	@Override
	protected void createContributionMenu(final Menu parent) {
		MenuItem turnOn = new MenuItem(parent, SWT.PUSH);
		turnOn.setText(DeviceCommandTypes.TURN_DEVICE_ON.toString());
		turnOn.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
				DeviceCommandTypes.TURN_DEVICE_ON.createCommand(), getDevice()));
		MenuItem turnOff = new MenuItem(parent, SWT.PUSH);
		turnOff.setText(DeviceCommandTypes.TURN_DEVICE_OFF.toString());
		turnOff.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
				DeviceCommandTypes.TURN_DEVICE_OFF.createCommand(), getDevice()));
		// Separates the on/off items from the intensity presets.
		new MenuItem(parent, SWT.SEPARATOR);
		MenuItem percent10 = new MenuItem(parent, SWT.PUSH);
		percent10.setText(INTENSITY_10_COMMAND.toString());
		percent10.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
				INTENSITY_10_COMMAND.createCommand(), getDevice()));
		MenuItem percent25 = new MenuItem(parent, SWT.PUSH);
		percent25.setText(INTENSITY_25_COMMAND.toString());
		percent25.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
				INTENSITY_25_COMMAND.createCommand(), getDevice()));
		MenuItem percent50 = new MenuItem(parent, SWT.PUSH);
		percent50.setText(INTENSITY_50_COMMAND.toString());
		percent50.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
				INTENSITY_50_COMMAND.createCommand(), getDevice()));
		MenuItem percent75 = new MenuItem(parent, SWT.PUSH);
		percent75.setText(INTENSITY_75_COMMAND.toString());
		percent75.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
				INTENSITY_75_COMMAND.createCommand(), getDevice()));
		MenuItem percent90 = new MenuItem(parent, SWT.PUSH);
		percent90.setText(INTENSITY_90_COMMAND.toString());
		percent90.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
				INTENSITY_90_COMMAND.createCommand(), getDevice()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * lumina.base.model.devices.status.AbstractStatus#updateContributionMenu(org.eclipse.swt.widgets
	 * .Menu)
	 */
	@Override
	protected void updateContributionMenu(final Menu parent) {
		// Nothing to do
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lumina.base.model.DeviceStatus#asString()
	 */
	@Override
	public String asString() {
		// When on, this shows the localized percentage text; when off, it reuses the property's
		// localized "off" text.
		if (isSwitchedOn()) {
			return Messages.getString("OnOffIntensityStatus.percentageValue", intensityPercent); //$NON-NLS-1$
		} else {
			return isSwitchedOnProperty.getValue().toString();
		}
	}

	public String getIcon() {
		// When on, the nearest registered intensity picks the icon, so an icon set for 50 also
		// serves a percent of 40 if 50 is the closest.
		if (!isSwitchedOn()) {
			return getIconPath(OFF_ICON_KEY);
		}
		final String key = makeIntensityKey(getClosestIntensity());
		return getIconPath(key);
	}

	public void setIconForOff(final String path) {
		addIconPath(OFF_ICON_KEY, path);
	}

	public void setIconForIntensity(final String path, final int intensity) {
		final String key = makeIntensityKey(intensity);
		addIconPath(key, path);
		// Recording the intensity makes it a candidate for getClosestIntensity.
		registeredIntensities.add(intensity);
	}

	@Override
	public int getIntensityPercent() {
		return intensityPercent;
	}

	public boolean isSwitchedOn() {
		return isSwitchedOn;
	}

	private boolean isSwitchedOn = false;

	public void switchOn(final boolean on, final boolean toNetwork) {
		boolean oldIsOn = isSwitchedOn();
		// The flag changes before the driver is called. The driver is called even when the state
		// does not change, but the device is notified only on a real change.
		isSwitchedOn = on;
		if (on) {
			if (toNetwork) {
				getDriver().switchOn();
			}
		} else {
			if (toNetwork) {
				getDriver().switchOff();
			}
		}
		if (oldIsOn != on) {
			getDevice().notifyStatusChange();
		}
	}

	public void setIntensity(final int intensity, final boolean toNetwork) {
		// Out-of-range values return early: no driver call, no state change, no notification.
		if (intensity < MIN_INTENSITY_OFF || intensity > MAX_INTENSITY_ON) {
			return;
		}
		final int oldIntensity = intensityPercent;
		// The driver comes first: it may compare the target with the current percent (X10 dim).
		if (toNetwork) {
			getDriver().setIntensity(intensity);
		}
		intensityPercent = intensity;
		// Zero means off and any positive value means on. Notification depends only on the
		// percent: for example, a device off at 40 that gets setIntensity(40) becomes on without
		// notifying.
		if (intensity == 0) {
			isSwitchedOn = false;
		} else if (intensity > 0) {
			isSwitchedOn = true;
		}
		if (intensityPercent != oldIntensity) {
			getDevice().notifyStatusChange();
		}
	}
}
