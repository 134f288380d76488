/*
 * Declares the three hooks a conflict validator supplies: finding problems within a group of
 * items, and finding that group either from a member item or from a parent.
 */
package lumina.base.model.validators;

import java.util.Map;

import lumina.base.model.ModelItem;

public abstract class ConflictValidator extends ModelValidator {
				
	public ConflictValidator(ValidatorManager validatorManager) {
		super(validatorManager);
	}	
	

	protected abstract Map<ModelItem,ValidationProblem[]> getProblemsForChildren(ModelItem[] children);
	

	protected abstract ModelItem[] getCheckableSiblings(ModelItem item);
	

	protected abstract ModelItem[] getCheckableSiblingsFromParent(ModelItem parent);


}
