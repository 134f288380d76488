package lumina.base.model.devices.paneltypes;

/**
 * A dummy class (used as a flag) representing panels with an on/off
 * button and intensity entry.
 */
public final class OnOffIntensityPanelType implements PanelType {
	/* empty body - dummy class */
}
