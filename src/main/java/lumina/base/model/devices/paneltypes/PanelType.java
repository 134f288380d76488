package lumina.base.model.devices.paneltypes;

/**
 * Interface which has to be implemented by all panel types.
 * <p>
 * Note: This interface is empty. It just exists to mark the panel type
 * of the devices that implement it.
 */
public interface PanelType {
	/* Empty body - no real interface needed for now. */
}
