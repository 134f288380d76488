package lumina.base.model.transfer;

/**
 * Data transfer for devices.
 */
public class DeviceTransfer extends ModelItemTransfer {

    /**
     * Name of registered device transfer type.
     */
    public static final String TRANSFER_TYPE_NAME = "LUMINA_DEVICES"; //$NON-NLS-1$

    /**
     * Id of registered device transfer type.
     */
    public static final int TRANSFER_TYPE_ID =
            registerType(TRANSFER_TYPE_NAME);

    /**
     * Shared class instance.
     */
    private static final ModelItemTransfer INSTANCE = new DeviceTransfer();

    /**
     * Returns the object of this transfer.
     *
     * @return transfer object
     */
    public static ModelItemTransfer getInstance() {
        // One shared instance, created after the type id has been registered in the static
        // initializer.
        return INSTANCE;
    }

    /**
     * Returns all registered type identifiers.
     *
     * @return the transfer type identifiers
     */
    @Override
    protected int[] getTypeIds() {
        // This must stay parallel to getTypeNames, with entry 0 of each describing the device
        // format.
        return new int[] {
                TRANSFER_TYPE_ID,
        };
    }

    /**
     * Returns all registered type names.
     *
     * @return the transfer type names
     */
    @Override
    protected String[] getTypeNames() {
        // Pasting finds device data by this name, so it must not differ from the name used when
        // copying.
        return new String[] {
                TRANSFER_TYPE_NAME,
        };
    }
}
