package lumina.base.model.devices.status;

import lumina.base.model.Device;
import lumina.base.model.commands.DeviceCommand;

import org.eclipse.swt.widgets.Menu;

/**
 * The status used for control devices, such as a clock, which does not affect 
 * the state of the items in the workspace.
 */
public final class NullStatus extends AbstractStatus {
    /**
     * Constructor of a NullStatus object.
     * 
     * @param device
     *            the Device that uses this Status instance
     */
    public NullStatus(final Device device) {
        super(device);
    }

    /**
     * Commands are accepted and ignored, so this status never changes and never notifies the
     * device.
     */
    @Override
    public void execute(final DeviceCommand command) {
        // it shouldn't be possible to have commands associated to null devices
    }

    @Override
    public String asString() {
        // A fixed literal, not taken from the message bundle.
        return "No status";
    }

    @Override
    protected void createContributionMenu(final Menu parent) {
        // nothing to add to the context menu
    }

    @Override
    protected void updateContributionMenu(final Menu menu) {
        // do nothing
    }
}
