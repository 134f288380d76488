package lumina.base.model.devices.paneltypes;

/**
 * A dummy class (used as a flag) representing panels with an open/stay/close buttons
 */
public final class OpenClosePanelType implements PanelType {
	/* empty body - dummy class */
}
