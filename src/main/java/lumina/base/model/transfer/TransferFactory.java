package lumina.base.model.transfer;

import lumina.base.model.ModelItem;
import lumina.base.model.ModelUtils;

/**
 * Utility class to do data transfers of the model items.
 *
 * <p>Special for the use in the GUI.
 */
public final class TransferFactory {

    /**
     * Private constructor for non-instantiability.
     */
    private TransferFactory() {
        // nothing to do
    }

    /**
     * Returns the corresponding transfer for the provided array of model items.
     *
     * @param items array of model items for the transfer
     * @return matching transfer instance, or <code>null</code> if none
     */
    public static ModelItemTransfer getTransferFor(ModelItem[] items) {

        ModelItemTransfer transfer;
        // The first matching kind wins. The chosen transfer decides the clipboard format that the
        // items are written under and that a paste must ask for.
        if (ModelUtils.areAllDevices(items)) {
            // devices
            transfer = DeviceTransfer.getInstance();
        } else if (ModelUtils.areAllAreas(items)) {
            // areas
            transfer = AreaTransfer.getInstance();
        } else if (ModelUtils.areAllFloors(items)) {
            // floors
            transfer = FloorTransfer.getInstance();
        } else if (ModelUtils.areAllTasks(items)) {
            // tasks
            transfer = TaskTransfer.getInstance();
        } else if (ModelUtils.areAllSchedules(items)) {
            // schedules
            transfer = ScheduleTransfer.getInstance();
        } else if (ModelUtils.areAllTimers(items)) {
            // timers
            transfer = DeviceTimerTransfer.getInstance();
        } else {
            // no transfer available
            transfer = null;
        }

        // This is null when the items mix kinds, so callers must handle the case of no transfer.
        return transfer;
    }
}
