package lumina.base.model.devices.paneltypes;

/**
 * A dummy class (used as a flag) representing panels with up/stop/down buttons
 */
public final class UpDownPanelType implements PanelType {
	/* empty body - dummy class */
}
