package lumina.base.model.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered actions of a control panel; index 0 holds the OFF action.
 */
public class PanelActions {

	private final List<Action> actions = new ArrayList<Action>();

	public PanelActions() {
	}

	/** Deep copy: changes to the copied actions do not reach the original. */
	public PanelActions(final PanelActions other) {
		for (Action a : other.actions) {
			actions.add(a.copy());
		}
	}

	public void add(final Action action) {
		actions.add(action);
	}

	public void clear() {
		actions.clear();
	}

	public int size() {
		return actions.size();
	}

	/** @return the labels in order, the label at index i being that of scenario i */
	public String[] elementsLabels() {
		final String[] labels = new String[actions.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = actions.get(i).getLabel();
		}
		return labels;
	}

	public List<Action> getActions() {
		return actions;
	}
}
