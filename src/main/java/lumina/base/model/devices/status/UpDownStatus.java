package lumina.base.model.devices.status;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.base.model.commands.DeviceCommandType;
import lumina.extensions.base.properties.ChoiceProperty;

/**
 * Class encapsulating the current device status of the up/down devices.
 */
public final class UpDownStatus extends BidirectionalStatus {

    /**
     * Constant for the domain up/down commands.
     */
    private static final String UPDOWN_DOMAIN =
        Messages.getString("UpDownCommands.domain");
    /**
     * Constant for the up command name.
     */
    private static final String UP_COMMAND_NAME =
        Messages.getString("UpDownCommands.upCommandName");
    /**
     * Constant for the down command name.
     */
    private static final String DOWN_COMMAND_NAME =
        Messages.getString("UpDownCommands.downCommandName");
    /**
     * Constant for the stop command name.
     */
    private static final String STOP_COMMAND_NAME =
        Messages.getString("StopCommand.stopCommandName");

    /**
     * Constant for the up command description.
     */
    private static final String UP_DESCRIPTION =
        Messages.getString("UpDownCommands.upDescription");
    /**
     * Constant for the down command description.
     */
    private static final String DOWN_DESCRIPTION =
        Messages.getString("UpDownCommands.downDescription");
    /**
     * Constant for the stop command description.
     */
    private static final String STOP_DESCRIPTION =
        Messages.getString("StopCommand.stopDescription");
    /**
     * Constant for up status.
     */
    private static final String UP_STATUS =
        Messages.getString("UpDownStatus.upStatus");
    /**
     * Constant for down status.
     */
    private static final String DOWN_STATUS =
        Messages.getString("UpDownStatus.downStatus");
    /**
     * Constant for stop status.
     */
    private static final String STOP_STATUS =
        Messages.getString("StopStatus.stoppedStatus");

    /**
     * Constant for status property name.
     */
    private static final String UPDOWN_STATUS_PROPERTY_NAME =
        Messages.getString("UpDownStatus.statusName");
    /**
     * Constant for status property description.
     */
    private static final String UPDOWN_STATUS_DESCRIPTION =
        Messages.getString("UpDownStatus.statusDescription");

    /**
     * Device command type for up command.
     */
    public static final DeviceCommandType UP_COMMAND =
        new NoParameterCommandType(UPDOWN_DOMAIN, "DEVICE_UP",
                               UP_COMMAND_NAME, UP_DESCRIPTION);

    /**
     * Device command type for down command.
     */
    public static final DeviceCommandType DOWN_COMMAND =
        new NoParameterCommandType(UPDOWN_DOMAIN, "DEVICE_DOWN",
                               DOWN_COMMAND_NAME, DOWN_DESCRIPTION);

    /**
     * Device command type for stop command.
     */
    public static final DeviceCommandType STOP_COMMAND =
        new NoParameterCommandType(UPDOWN_DOMAIN, "DEVICE_STOP",
                                STOP_COMMAND_NAME, STOP_DESCRIPTION);

    /**
     * Status property.
     */
    private final IProperty statusProperty =
        new ChoiceProperty() {

            @Override
            public String[] getChoices() {

                // No choices are offered until the status has a parent device, so the driver check
                // below is reached only when one exists.
                Device parentDevice = UpDownStatus.this.getDevice();
                if (parentDevice == null) {
                    return new String[0];
                }

                // Stop is offered as a choice only when the driver's signal configuration reports
                // a stop; otherwise only up and down are offered.
                if (UpDownStatus.this.getDriver().
                        getSignalConfig().hasStop()) {
                    return new String[] {
                        UP_STATUS,
                        DOWN_STATUS,
                        STOP_STATUS
                    };

                } else {
                    return new String[] {
                        UP_STATUS,
                        DOWN_STATUS
                    };
                }
            }

            public String getDescription() {
                return UPDOWN_STATUS_DESCRIPTION;
            }

            public String getName() {
                return UPDOWN_STATUS_PROPERTY_NAME;
            }

            @Override
            public Object getValue() {
                // Stopped takes precedence over direction, so a stopped device reports the stop
                // text whatever its last direction was.
                if (UpDownStatus.this.isStopped()) {
                    return STOP_STATUS;
                } else if (UpDownStatus.this.getDirection()) {
                    return UP_STATUS;
                } else {
                    return DOWN_STATUS;
                }
            }

            public boolean isCloneable() {
                return false;
            }

            // The value is derived from the live direction and stopped flags, so it is marked
            // transient and is not cloned.
            public boolean isTransient() {
                return true;
            }

            public void helperSetValue(Object value) {

                // Matching against the localized status texts ignores case, and non-string values
                // or unknown texts are ignored without error.
                if (value instanceof String) {
                    String s = (String) value;
                    if (s.equalsIgnoreCase(UP_STATUS)) {
                        // The direction is set first and only then is the device marked as moving,
                        // so the moving state never pairs with the old direction. Only the
                        // setStopped call passes true.
                        UpDownStatus.this.setDirection(true, false);
                        UpDownStatus.this.setStopped(false, true);
                    } else if (s.equalsIgnoreCase(DOWN_STATUS)) {
                        UpDownStatus.this.setDirection(false, false);
                        UpDownStatus.this.setStopped(false, true);
                    } else if (s.equalsIgnoreCase(STOP_STATUS)) {
                        // Stop keeps the last direction, and only the stopped flag changes.
                        UpDownStatus.this.setStopped(true, true);
                    }
                }
            }
        };

    /**
     * Returns positive direction command type.
     *
     * @return currently the up command
     */
    @Override
    protected DeviceCommandType getPositiveDirectionCommandType() {
        return UP_COMMAND;
    }

    /**
     * Returns stop command type.
     *
     * @return currently the stop command
     */
    @Override
    protected DeviceCommandType getStopCommandType() {
        return STOP_COMMAND;
    }

    /**
     * Returns negative direction command type.
     *
     * @return currently the down command
     */
    @Override
    protected DeviceCommandType getNegativeDirectionCommandType() {
        return DOWN_COMMAND;
    }

    /**
     * Creates a new up-down status.
     *
     * @param parent status parent device
     */
    public UpDownStatus(Device parent) {
        super(parent);
        // Registering the property makes the combined status visible through the property manager,
        // and asString reads the same property.
        propertyManager.addProperty(statusProperty);
    }

    /**
     * Returns string representation of this status.
     *
     * @return a string representation of this status
     */
    @Override
    public String asString() {
        // Returns the localized up, down or stop text, with stop taking precedence over direction.
        return statusProperty.getValue().toString();
    }
}
