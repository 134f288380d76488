package lumina.base.model.transfer;

/**
 * Data transfer for structure areas.
 */
public final class AreaTransfer extends ModelItemTransfer {

    /**
     * Name of registered area transfer type.
     */
    public static final String TRANSFER_TYPE_NAME = "LUMINA.AREAS"; //$NON-NLS-1$

    /**
     * Id of registered area transfer type.
     */
    public static final int TRANSFER_TYPE_ID =
            registerType(TRANSFER_TYPE_NAME);

    /**
     * Class instance singleton.
     */
    private static final ModelItemTransfer INSTANCE = new AreaTransfer();

    /**
     * Private constructor (singleton).
     */
    private AreaTransfer() {
        // nothing to do
    }

    /**
     * Returns the object of this transfer.
     *
     * @return transfer object
     */
    public static ModelItemTransfer getInstance() {
        // All callers share one instance. The type id is registered in the static initializer
        // before INSTANCE is built, because fields initialize in textual order.
        return INSTANCE;
    }

    /**
     * Return all registered type identifiers.
     *
     * @return the transfer type identifiers
     */
    @Override
    protected int[] getTypeIds() {
        // The id and name arrays are parallel, so entry 0 of each describes the same type.
        // Clipboard data is matched by this registered name, so renaming it makes earlier copies
        // unreadable.
        return new int[] {
                TRANSFER_TYPE_ID,
        };
    }

    /**
     * Return all registered type names.
     *
     * @return the transfer type names
     */
    @Override
    protected String[] getTypeNames() {
        return new String[] {
                TRANSFER_TYPE_NAME,
        };
    }
}
