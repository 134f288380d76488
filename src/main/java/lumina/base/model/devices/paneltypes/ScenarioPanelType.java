package lumina.base.model.devices.paneltypes;

/**
 * A dummy class (used as a flag) representing a scenario
 * panel.
 */
public final class ScenarioPanelType implements PanelType {
	/* empty body - dummy class */
}
