/*
 * Keeps properties in the order they are added and looks them up linearly by exact name, so with
 * duplicate names the first one added wins.
 */
package lumina.api.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * Properties kept in the order they are added.
 */
public class PropertySet implements IPropertySet {

	private final List<IProperty> properties = new ArrayList<IProperty>();

	public void addProperty(IProperty property) {
		properties.add(property);
	}

	public IProperty findPropertyByName(String name) {
		for (IProperty p : properties) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public void populateFrom(IPropertySet source) {
		for (IProperty p : properties) {
			final IProperty src = source.findPropertyByName(p.getName());
			// Source properties that are missing or not cloneable leave this set's value
			// unchanged. Copies still go through setValue's parsing and validator.
			if (src != null && src.isCloneable()) {
				p.setValue(src.getValue());
			}
		}
	}
}
