/*
 * Revalidates only the model items touched by a change. A metadata change checks the changed item
 * with its checkable siblings, and an added node checks the checkable children of its parent. A
 * removal checks the children of each parent the source names. Each group goes through the
 * inherited problem search and then the manager.
 */
package lumina.base.model.validators;

import java.util.Map;

import lumina.base.model.ModelItem;
import lumina.base.model.ModelUtils;
import lumina.base.model.PropertyChangeNames;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Specialized ConflictValidator which receives notification as
 * changes are made to the children of supplied parents, and checks
 * for conflict only on those affected items.
 */
public abstract class PropertyListenerBasedValidator extends ConflictValidator implements IPropertyChangeListener {
	
	public PropertyListenerBasedValidator(ValidatorManager manager) {
		super(manager);
	}
	
	private void validate(ModelItem[] itemGroup) {
		if (itemGroup != null) {
			Map <ModelItem, ValidationProblem[] > problems = getProblemsForChildren(itemGroup);
			// Reporting comes before clearing with the same map, so items that still have problems
			// keep them, and only items absent from the map lose problems of this validator's
			// type. A null map leaves everything as it was.
			if (problems != null) {
				getValidatorManager().reportProblems(problems);
				ValidationProblem.ProblemTypeChecker clearer = getClearer();
				getValidatorManager().clearProblem(problems, itemGroup, clearer);
			}
		}
	}

	
	private void validateAll(ModelItem parent) {
		ModelItem[] items = getCheckableSiblingsFromParent(parent);
		validate(items);
	}
	private void validateItemAndSiblings(ModelItem item) {
		ModelItem[] items = getCheckableSiblings(item);
		validate(items);
	}
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		Object subject = event.getSource();
		String changedProperty = event.getProperty();
		if (PropertyChangeNames.isMetadataChange(changedProperty)) {
			assert(ModelUtils.isModelItem(subject));
			validateItemAndSiblings((ModelItem)subject);
		}
		else if (PropertyChangeNames.isNodeAdd(changedProperty)) {
			ModelItem affectedParent = (ModelItem)subject;
			validateAll(affectedParent);
		}
		else if (PropertyChangeNames.isNodeRemove(changedProperty)) {
			for (ModelItem parent: ModelUtils.toModelItems(subject)) {
				validateAll(parent);
			}
		}
	}
}
