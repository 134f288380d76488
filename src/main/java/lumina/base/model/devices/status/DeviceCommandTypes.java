package lumina.base.model.devices.status;

import lumina.base.model.Device;
import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;
import lumina.base.model.commands.DeviceCommandTypeRegistry;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Holds the shared command type singletons and the helper that turns a command into a menu
 * listener. The class cannot be instantiated. Static fields initialize in textual order, so the
 * message strings must stay above the command types that use them.
 */
public final class DeviceCommandTypes {
	/** Prefix for intensity commands */
	private static final String INTENSITY_DOMAIN = Messages
			.getString("IntensityCommands.domain"); //$NON-NLS-1$

	/** Prefix for scenario commands */
	private static final String SCENARIOS_DOMAIN = Messages
			.getString("ScenarioCommands.domain"); //$NON-NLS-1$

	/** turn on command string */
	private static final String TURN_ON = Messages
			.getString("DeviceCommands.menu.turnOn"); //$NON-NLS-1$

	/** turn off command string */
	private static final String TURN_OFF = Messages
			.getString("DeviceCommands.menu.turnOff"); //$NON-NLS-1$

	/** status string for increase intensity command */
	private static final String INCREASE_INTENSITY_STATUS = Messages
			.getString("SceneStatus.increase"); //$NON-NLS-1$

	/** status string for the decrease intensity command */
	private static final String DECREASE_INTENSITY_STATUS = Messages
			.getString("SceneStatus.decrease"); //$NON-NLS-1$

	/** turn on description */
	private static final String TURN_ON_DESCRIPTION = Messages
			.getString("DeviceCommands.device.turnOn"); //$NON-NLS-1$

	/** turn off description */
	private static final String TURN_OFF_DESCRIPTION = Messages
			.getString("DeviceCommands.device.turnOff"); //$NON-NLS-1$

	/** turn off scene description */
	private static final String TURN_OFF_SCENE_DESCRIPTION = Messages
			.getString("DeviceCommands.scenario.turnOff"); //$NON-NLS-1$

	/** increase intensity scene description */
	private static final String INCREASE_INTENSITY_DESCRIPTION = Messages
			.getString("DeviceCommands.scenario.increase10"); //$NON-NLS-1$

	/** decrease intensity scene description */
	private static final String DECREASE_INTENSITY_DESCRIPTION = Messages
			.getString("DeviceCommands.scenario.decrease10"); //$NON-NLS-1$

	/**
	 * Available command type singletons usable by the commands module and the
	 * scheduler
	 */
	public static final DeviceCommandType TURN_DEVICE_ON = new NoParameterCommandType(
			INTENSITY_DOMAIN, "DEVICE_ON", TURN_ON, TURN_ON_DESCRIPTION); //$NON-NLS-1$

	/** The turn device off command type corresponding to the turn device off command */
	public static final DeviceCommandType TURN_DEVICE_OFF = new NoParameterCommandType(
			INTENSITY_DOMAIN, "DEVICE_OFF", TURN_OFF, TURN_OFF_DESCRIPTION); //$NON-NLS-1$

	/** The turn scene off command type corresponding to the turn scene off command */
	public static final DeviceCommandType TURN_SCENE_OFF = new NoParameterCommandType(
			SCENARIOS_DOMAIN, "SCENE_OFF", TURN_OFF, TURN_OFF_SCENE_DESCRIPTION) { //$NON-NLS-1$
				// The scenario-domain types report isNetwork as true. The device on/off types keep
				// what NoParameterCommandType inherits.
				@Override
				public boolean isNetwork() {
					return true;
				}
			};

	/** The increase intensity command type corresponding to the increase intensity command */
	public static final DeviceCommandType INCREASE_INTENSITY = new NoParameterCommandType(
			SCENARIOS_DOMAIN, "SCENE_INTENSITY_UP", //$NON-NLS-1$
			INCREASE_INTENSITY_STATUS, INCREASE_INTENSITY_DESCRIPTION) {
		@Override
		public boolean isNetwork() {
			return true;
		}
	};

	/** The decrease intensity command type corresponding to the decrease intensity command */
	public static final DeviceCommandType DECREASE_INTENSITY = new NoParameterCommandType(
			SCENARIOS_DOMAIN, "SCENE_INTENSITY_DOWN", //$NON-NLS-1$
			DECREASE_INTENSITY_STATUS, DECREASE_INTENSITY_DESCRIPTION) {
		@Override
		public boolean isNetwork() {
			return true;
		}
	};

	/** Private ctor */
	private DeviceCommandTypes() {
		// empty
	}

	/**
	 * Registers every type, including those declared in the other status and command classes.
	 * Referencing them here also initializes those classes. Types not registered here are unknown
	 * to the registry.
	 */
	public static void registerAllCommandTypes() {
		DeviceCommandTypeRegistry.getInstance().register(
				DeviceCommandTypes.TURN_DEVICE_ON);
		DeviceCommandTypeRegistry.getInstance().register(
				DeviceCommandTypes.TURN_DEVICE_OFF);
		DeviceCommandTypeRegistry.getInstance().register(
				SetIntensityCommand.SET_INTENSITY_COMMAND_TYPE);
		DeviceCommandTypeRegistry.getInstance().register(
				DeviceCommandTypes.INCREASE_INTENSITY);
		DeviceCommandTypeRegistry.getInstance().register(
				DeviceCommandTypes.DECREASE_INTENSITY);
		DeviceCommandTypeRegistry.getInstance().register(
				DeviceCommandTypes.TURN_SCENE_OFF);
		DeviceCommandTypeRegistry.getInstance().register(
				SetScenarioCommand.SET_SCENARIO_COMMAND_TYPE);

		DeviceCommandTypeRegistry.getInstance().register(
				OpenCloseStatus.OPEN_COMMAND);
		DeviceCommandTypeRegistry.getInstance().register(
				OpenCloseStatus.STOP_COMMAND);
		DeviceCommandTypeRegistry.getInstance().register(
				OpenCloseStatus.CLOSE_COMMAND);

		DeviceCommandTypeRegistry.getInstance().register(
				UpDownStatus.STOP_COMMAND);
		DeviceCommandTypeRegistry.getInstance().register(
				UpDownStatus.UP_COMMAND);
		DeviceCommandTypeRegistry.getInstance().register(
				UpDownStatus.DOWN_COMMAND);

		DeviceCommandTypeRegistry.getInstance().register(
				StartSequenceCommand.START_SEQUENCE_COMMAND_TYPE);
		DeviceCommandTypeRegistry.getInstance().register(
				PauseSequenceCommand.PAUSE_SEQUENCE_COMMAND_TYPE);
		DeviceCommandTypeRegistry.getInstance().register(
				StopSequenceCommand.STOP_SEQUENCE_COMMAND_TYPE);
	}

	/**
	 * Utility method to create an event handler that will execute a device
	 * command when invoked.
	 * 
	 * @param command
	 *            the device command that will be executed (must be already
	 *            constructed)
	 * @param d
	 *            the device upon which the command will be executed
	 * @return the event listener to be attached to menu items usually
	 */
	public static SelectionListener makeDeviceCommandExecutionHandler(
			final DeviceCommand command, final Device d) {
		// The same command object runs on every selection, always against the device given here.
		final SelectionListener menuOptionSelectedHandler = new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// This is checked only when assertions are enabled. Otherwise any widget is
				// accepted.
				assert (event.widget instanceof MenuItem);
				d.execute(command);
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				// A default selection executes the command the same way as a plain selection.
				widgetSelected(event);
			}
		};

		return menuOptionSelectedHandler;
	}
}
