package lumina.base.model.transfer;

/**
 * Data transfer for tasks.
 */
public class TaskTransfer extends ModelItemTransfer {

    /**
     * Name of registered task transfer type.
     */
    public static final String TRANSFER_TYPE_NAME = "LUMINA_TASKS"; //$NON-NLS-1$

    /**
     * Id of registered task transfer type.
     */
    public static final int TRANSFER_TYPE_ID =
            registerType(TRANSFER_TYPE_NAME);

    /**
     * Shared class instance.
     */
    private static final ModelItemTransfer INSTANCE = new TaskTransfer();

    /**
     * Returns the object of this transfer.
     *
     * @return transfer object
     */
    public static ModelItemTransfer getInstance() {
        // One shared instance, created after the task type id is registered.
        return INSTANCE;
    }

    /**
     * Return all registered type identifiers.
     *
     * @return the transfer type identifiers
     */
    @Override
    protected int[] getTypeIds() {
        // A single id, kept parallel to the name in getTypeNames.
        return new int[] {TRANSFER_TYPE_ID};
    }

    /**
     * Return all registered type names.
     *
     * @return the transfer type names
     */
    @Override
    protected String[] getTypeNames() {
        // Task data on the clipboard is recognized only by this registered name.
        return new String[] {TRANSFER_TYPE_NAME};
    }
}
