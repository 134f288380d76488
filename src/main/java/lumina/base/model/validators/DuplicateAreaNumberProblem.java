/*
 * Warning-level conflict for an area that shares its number with others. The inherited details
 * list every area in the group, including this one.
 */
package lumina.base.model.validators;

import lumina.base.model.ModelItem;

public class DuplicateAreaNumberProblem extends ConflictProblem {
	
	DuplicateAreaNumberProblem(ModelItem item, ModelItem[] affectedItems) {
		super(item,affectedItems, ValidationProblem.Severity.WARNING);
	}
	

	@Override
	public String getDescription() {
		return Messages.getString("DuplicateAreaNumberProblem.duplicateAreaNumber");
	}


	@Override
	public String getResolution() {
		return Messages.getString("DuplicateAreaNumberProblem.changeAreaNumbers");
	}	

}
