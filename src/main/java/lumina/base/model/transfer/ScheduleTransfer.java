package lumina.base.model.transfer;

/**
 * Data transfer for device schedules.
 */
public class ScheduleTransfer extends ModelItemTransfer {

    /**
     * Name of registered device schedule transfer type.
     */
    public static final String TRANSFER_TYPE_NAME = "LUMINA_SCHEDULES"; //$NON-NLS-1$

    /**
     * Id of registered device schedule transfer type.
     */
    public static final int TRANSFER_TYPE_ID =
            registerType(TRANSFER_TYPE_NAME);

    /**
     * Shared class instance.
     */
    private static final ModelItemTransfer INSTANCE = new ScheduleTransfer();

    /**
     * Returns the object of this transfer.
     *
     * @return transfer object
     */
    public static ModelItemTransfer getInstance() {
        // One shared instance. The schedule type is registered when the class is initialized,
        // before INSTANCE is built.
        return INSTANCE;
    }

    /**
     * Return all registered type identifiers.
     *
     * @return the transfer type identifiers
     */
    @Override
    protected int[] getTypeIds() {
        // A single id, parallel to the single name in getTypeNames.
        return new int[] {TRANSFER_TYPE_ID};
    }

    /**
     * Return all registered type names.
     *
     * @return the transfer type names
     */
    @Override
    protected String[] getTypeNames() {
        // Schedule data is recognized on the clipboard only by this registered name.
        return new String[] {TRANSFER_TYPE_NAME};
    }
}
