package lumina.base.model.transfer;

/**
 * Data transfer for structure floors.
 */
public class FloorTransfer extends ModelItemTransfer {

    /** Name of registered floor transfer type. */
    protected static final String TRANSFER_TYPE_NAME = "LUMINA_FLOORS"; //$NON-NLS-1$

    /**
     * Id of registered floor transfer type.
     */
    private static final int TRANSFER_TYPE_ID =
            registerType(TRANSFER_TYPE_NAME);
    /**
     * Shared class instance.
     */
    private static final ModelItemTransfer INSTANCE = new FloorTransfer();

    /**
     * Returns the object of this transfer.
     *
     * @return transfer object
     */
    public static ModelItemTransfer getInstance() {
        // One shared instance. The floor type is registered during class initialization, before
        // this instance exists.
        return INSTANCE;
    }

    /**
     * Return all registered type identifiers.
     *
     * @return the transfer type identifiers
     */
    @Override
    protected int[] getTypeIds() {
        // This holds a single id, matching the single name returned by getTypeNames in the same
        // position.
        return new int[] {TRANSFER_TYPE_ID};
    }

    /**
     * Return all registered type names.
     *
     * @return the transfer type names
     */
    @Override
    protected String[] getTypeNames() {
        // The registered name marks floor data on the clipboard, so other transfers never accept
        // it.
        return new String[] {TRANSFER_TYPE_NAME};
    }
}
