/*
 * Base for problems where an item clashes with other items. Its details text is a sentence naming
 * each affected item, built from localized fragments, and subclasses supply the description and
 * resolution.
 */
package lumina.base.model.validators;

import lumina.base.model.ModelItem;
import lumina.base.model.ModelUtils;

public abstract class ConflictProblem extends ValidationProblem {

	public ConflictProblem(ModelItem item, ModelItem[] affectedItems, Severity severity) {
		super(item, affectedItems, severity);
	}
	
	@Override
	public String getProblemDetails() {
		return getConflictsWithMessage();
	}

	@Override
	public abstract String getResolution();
	
	/**
	 * The label for the affected items is lowercased before it is inserted into the conflicts-with
	 * prefix.
	 */
	public String getConfictTypeName(ModelItem[] affectedItems) {
		return ModelUtils.getLabelFor(affectedItems);
	}
	
	/**
	 * For items A, B and C the result is the prefix, then A, the list separator, B, the last
	 * separator, then C. A single item gets no separator, and an empty array gives an empty
	 * string.
	 */
	public final String getConflictsWithMessage() {
		ModelItem[] affectedItems = getAffectedItems();
		if (affectedItems.length == 0) 
			return "";

		StringBuffer buffer = new StringBuffer();
		buffer.append(Messages.getString("ConflictProblem.conflictsWith", getConfictTypeName(affectedItems).toLowerCase()));

		int size = affectedItems.length;
		int position = 0;
		for (ModelItem item : affectedItems) {
			buffer.append(item.getName());
			if (size >= 2 && position < (size - 1)) {
				if (position == (size - 2)) {
					buffer.append(Messages.getString("ConflictProblem.conflictsWithLast"));
				} else {
					buffer.append(Messages.getString("ConflictProblem.conflictsWithList"));
				}
			}
			position++;
		}
		return buffer.toString();
	}
}
