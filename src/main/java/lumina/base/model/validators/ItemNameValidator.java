/*
 * Finds children of one parent that share a name and reports each of them as a
 * DuplicateNameProblem listing the whole group. The checked group is the parent's children, and
 * the clearer matches only duplicate-name problems.
 */
package lumina.base.model.validators;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lumina.base.model.ModelItem;
import lumina.base.model.ModelUtils;

public class ItemNameValidator extends PropertyListenerBasedValidator {

	public ItemNameValidator(ValidatorManager validatorManager) {
		super(validatorManager);
	}

	@Override
	protected final Map<ModelItem, ValidationProblem[]> getProblemsForChildren(ModelItem[] children) {
		// Groups items by their exact name string, so names differing in case or whitespace stay
		// apart.
		Map<String,Set<ModelItem>> duplicates = new HashMap<String,Set<ModelItem>>();
		for (ModelItem item : children) {
			if (!duplicates.containsKey(item.getName())) {
				Set<ModelItem> items = new HashSet<ModelItem>();
				items.add(item);
				duplicates.put(item.getName(), items);
			} else {
				duplicates.get(item.getName()).add(item);
			}
		}

		HashMap<ModelItem,ValidationProblem[]> itemProblems = new HashMap<ModelItem,ValidationProblem[]>();
		for (Map.Entry<String, Set<ModelItem>> e : duplicates.entrySet()) {
			Set<ModelItem> itemSet = e.getValue();
			ModelItem dups[] = itemSet.toArray(new ModelItem[0]);
			// Only names used by two or more items yield problems. For example, two children both
			// named Lamp each get one problem whose affected items are both of them.
			if (dups.length > 1)
				for (ModelItem item : dups) {
					ValidationProblem duplicateProblem = new DuplicateNameProblem(item, dups);
					itemProblems.put(item, new ValidationProblem[]{duplicateProblem});
				}
		}
		return itemProblems;
	}

	@Override
	protected final ValidationProblem.ProblemTypeChecker getClearer() {
		return new ValidationProblem.ProblemTypeChecker() {
			public boolean isProblemType(ValidationProblem problem) {
				return problem instanceof DuplicateNameProblem;
			}
		};
	}

	protected final ModelItem[] getClearableItemsForParent(ModelItem subject) {
		return ModelUtils.getChildrenOf(subject);
	}

	/**
	 * Returns an empty array for an item without a parent. Unlike getCheckableSiblings, it does
	 * not pass that null on.
	 */
	protected final ModelItem[] getClearableItemsForItem(ModelItem subject) {
		ModelItem parent = ModelUtils.getParentOf(subject);
		if (parent != null) {
			return ModelUtils.getChildrenOf(parent);
		}
		return new ModelItem[0];
	}

	@Override
	protected ModelItem[] getCheckableSiblings(ModelItem item) {
		return ModelUtils.getChildrenOf(ModelUtils.getParentOf(item));
	}

	@Override
	protected ModelItem[] getCheckableSiblingsFromParent(ModelItem parent) {
		return ModelUtils.getChildrenOf(parent);
	}
}
