package lumina.base.model.devices.status;

import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;
import lumina.bundles.drivers.ilight.DirectionDeviceDriver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This class represents an item which can be operated in both directions such as "negative" and "positive",
 * and which can be stopped.
 */
public abstract class BidirectionalStatus extends AbstractStatus implements DeviceStatus {

	// The current direction of the item in question
	private boolean currentDirection;

	// True iff. the item in question is currently stopped 
	private boolean isStopped;

	/**
	 * @param parent the device that this status regards
	 */
	public BidirectionalStatus(final Device parent) {
		// super runs first so that getDevice() works inside the setStopped call below. Because
		// isStopped starts false, that call counts as a change and notifies the device during
		// construction.
		super(parent);
		// stopStatus == true, toNetwork == false, i.e. this command will not be send on the network
		setStopped(true, false);
	}

	/**
	 * Executes a command: moves the item in the positive or negative direction,
	 * or stops it, depending on the command type.
	 */
	@Override
	public void execute(final DeviceCommand command) {
		// Command types that match none of the three are ignored. Each matching branch also sends
		// the change to the driver; a direction sets the item moving.
		if (command.getCommandType().equals(getPositiveDirectionCommandType())) {
			setDirection(true, false);
			setStopped(false, true);
		} else if (command
				.getCommandType()
				.equals(getNegativeDirectionCommandType())) {
			setDirection(false, false);
			setStopped(false, true);

		} else if (command.getCommandType().equals(getStopCommandType())) {
			setStopped(true, true);

		} // if
	}

	/**
	 * This method fetches the current driver from the device for this status 
	 * 
	 * @return the current running DirectionDeviceDriver
	 * @throws IllegalStateException if the driver is not a direction driver.
	 */
	protected final DirectionDeviceDriver getDriver() {
		// Menu creation and every toNetwork call go through here, so they throw if the device's
		// driver is of another kind.
		final IDeviceDriver deviceDriver = getDevice().getDriver();
		if (deviceDriver instanceof DirectionDeviceDriver)
			return (DirectionDeviceDriver) deviceDriver;
		else {
			throw new IllegalStateException("Driver is not an:"
					+ DirectionDeviceDriver.class.getName());
		}
	}

	/**
	 * @return a <code>DeviceCommandType</code> object representing the 
	 * command for moving in the positive direction
	 */
	protected abstract DeviceCommandType getPositiveDirectionCommandType();

	/**
	 * @return a <code>DeviceCommandType</code> object representing the 
	 * stop command
	 */
	protected abstract DeviceCommandType getStopCommandType();

	/**
	 * @return a <code>DeviceCommandType</code> object representing the 
	 * command for moving in the negative direction
	 */
	protected abstract DeviceCommandType getNegativeDirectionCommandType();

	/**
	 * Show the stop command only if the driver's signal configuration has a stop.
	 */
	@Override
	protected final void createContributionMenu(final Menu parent) {
		final DirectionDeviceDriver driver = getDriver();
		// The stop item and its separator appear only when the driver's signal configuration
		// supports stop. The direction items are always added, positive first.
		if (driver.getSignalConfig().hasStop()) {
			final MenuItem stop = new MenuItem(parent, SWT.PUSH);
			stop.setText(getStopCommandType().toString());
			stop.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
					getStopCommandType().createCommand(),
					this.parentDevice));
			new MenuItem(parent, SWT.SEPARATOR);
		}

		final MenuItem positive = new MenuItem(parent, SWT.PUSH);
		positive.setText(getPositiveDirectionCommandType().toString());
		positive.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
				getPositiveDirectionCommandType().createCommand(),
				this.parentDevice));

		final MenuItem negative = new MenuItem(parent, SWT.PUSH);
		negative.setText(getNegativeDirectionCommandType().toString());
		negative.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(
				getNegativeDirectionCommandType().createCommand(),
				this.parentDevice));
	}

	/** we don't currently need to do anything to the menu - it never changes
	 */
	@Override
	protected final void updateContributionMenu(final Menu menu) {
		// Do nothing currently
	}

	/**
	 * @return <tt>true</tt> iff. the status of the item regarding direction is stopped
	 */
	public final boolean isStopped() {
		return this.isStopped;
	}

	/**
	 * @return <tt>true</tt> iff. the current direction of the item is in the 
	 * positive direction. 
	 */
	public final boolean getDirection() {
		// This is the last direction set. Stopping leaves it unchanged.
		return this.currentDirection;
	}

	/**
	 * Change the stop status
	 * 
	 * @param stopped
	 *            the new stop status.
	 * @param toNetwork
	 *            <tt>true</tt> if the stop has to be sent through the driver,
	 *            <tt>false</tt> otherwise.
	 */
	public void setStopped(final boolean stopped, final boolean toNetwork) {
		// Whenever toNetwork is true the driver is told to stop, or to move in the current
		// direction, even if the flag does not change. The device is notified only when the flag
		// actually changes.
		final boolean oldIsStopped = this.isStopped;
		this.isStopped = stopped;
		if (toNetwork) {
			if (stopped)
				this.getDriver().setStop();
			else
				setDirection(this.currentDirection, true);
		}
		if (this.isStopped != oldIsStopped)
			this.getDevice().notifyStatusChange();
	}

	/**
	 * Change the direction of the item
	 * 
	 * @param positive
	 *            <tt>true</tt> for the positive direction, <tt>false</tt> for the negative one
	 *            
	 * @param toNetwork
	 *            <tt>true</tt> if the new direction has to be sent through
	 *            the driver, <tt>false</tt> otherwise.
	 */
	public void setDirection(final boolean positive, final boolean toNetwork) {
		final boolean oldDirection = this.currentDirection;
		this.currentDirection = positive;
		// As in setStopped, the direction is sent to the driver whenever toNetwork is true.
		// Notification depends only on a change of the flag.
		if (toNetwork) {
			if (positive)
				this.getDriver().setPositiveDirection();
			else
				this.getDriver().setNegativeDirection();
		}
		if ((this.currentDirection != oldDirection))
			this.getDevice().notifyStatusChange();
	}

}
