package lumina.base.model.transfer;

/**
 * Data transfer for device timers.
 */
public class DeviceTimerTransfer extends ModelItemTransfer {

    /**
     * Name of registered device timer transfer type.
     */
    protected static final String TRANSFER_TYPE_NAME = "LUMINA_TIMERS"; //$NON-NLS-1$

    /**
     * Id of registered device timer transfer type.
     */
    private static final int TRANSFER_TYPE_ID =
            registerType(TRANSFER_TYPE_NAME);

    /**
     * Shared class instance.
     */
    private static final ModelItemTransfer INSTANCE = new DeviceTimerTransfer();

    /**
     * Returns the object of this transfer.
     *
     * @return transfer object
     */
    public static ModelItemTransfer getInstance() {
        // One shared instance. TRANSFER_TYPE_ID is registered before INSTANCE is created, because
        // static fields initialize in textual order.
        return INSTANCE;
    }

    /**
     * Return all registered type identifiers.
     *
     * @return the transfer type identifiers
     */
    @Override
    protected int[] getTypeIds() {
        // This must stay parallel to getTypeNames: one id per name, in the same position.
        return new int[] {
                TRANSFER_TYPE_ID
        };
    }

    /**
     * Return all registered type names.
     *
     * @return the transfer type names
     */
    @Override
    protected String[] getTypeNames() {
        // The registered name identifies timer data on the clipboard, so it must match the name
        // used when copying.
        return new String[] {
                TRANSFER_TYPE_NAME
        };
    }
}
