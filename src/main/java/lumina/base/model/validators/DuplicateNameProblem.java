/*
 * Warning-level conflict for items that share a name.
 */
package lumina.base.model.validators;

import lumina.base.model.ModelItem;

public class DuplicateNameProblem extends ConflictProblem {

	DuplicateNameProblem(ModelItem item, ModelItem[] affectedItems) {
		// Passes null, not the item argument, as the problematic item, so only the affected items
		// identify the clash.
		super(null,affectedItems, ValidationProblem.Severity.WARNING);
	}
			
	@Override
	public String getDescription() {
		return Messages.getString("DuplicateNameProblem.duplicateName");
	}

	@Override
	public String getResolution() {
		return Messages.getString("DuplicateNameProblem.changeItemNames");
	}	
}
