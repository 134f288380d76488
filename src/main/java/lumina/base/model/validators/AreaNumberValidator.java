/*
 * Finds areas that share an area number and reports each of them as a DuplicateAreaNumberProblem.
 * Both sibling lookups collect every area of the enclosing project rather than one parent's
 * children, so a clash is found across the whole project. The clearer matches only
 * duplicate-area-number problems.
 */
package lumina.base.model.validators;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.base.model.ModelItem;
import lumina.base.model.Project;
import lumina.base.model.Queries;

public class AreaNumberValidator extends PropertyListenerBasedValidator {

	public AreaNumberValidator(ValidatorManager validatorManager) {
		super(validatorManager);
	}

	@Override
	protected final Map<ModelItem, ValidationProblem[]> getProblemsForChildren(ModelItem[] children) {
		// Groups areas by their number. Children that are not areas are ignored.
		Map<Integer,Set<ModelItem>> duplicateAreaNumbers = new HashMap<Integer,Set<ModelItem>>();

		for (ModelItem item : children) {
			if (item instanceof Area) {
				Area area = (Area)item;
				int areaNumber = area.getAreaNumber();
				boolean mustCreateNewEntry = !duplicateAreaNumbers.containsKey(areaNumber);
				if (mustCreateNewEntry) {
					duplicateAreaNumbers.put(areaNumber, new HashSet<ModelItem>());
				}

				duplicateAreaNumbers.get(areaNumber).add(area);
			}
		}

		HashMap<ModelItem,ValidationProblem[]> itemProblems = new HashMap<ModelItem,ValidationProblem[]>();
		// Only groups holding two or more areas produce problems. For example, areas A and B both
		// numbered 3 each receive one problem whose affected items are {A, B}.
		for (int areaNumber : duplicateAreaNumbers.keySet()) {
			Set<ModelItem> itemSet = duplicateAreaNumbers.get(areaNumber);
			ModelItem dups[] = itemSet.toArray(new ModelItem[0]);
			if (dups.length > 1)
			for (ModelItem item : dups) {
				ValidationProblem duplicateAreaNumber = new DuplicateAreaNumberProblem(item,dups);
				// An area has one number and so sits in exactly one group, which means this put
				// never replaces an earlier entry.
				itemProblems.put(item, new ValidationProblem[]{duplicateAreaNumber});
			}
		}

		return itemProblems;
	}

	@Override
	protected final ValidationProblem.ProblemTypeChecker getClearer() {
		return new ValidationProblem.ProblemTypeChecker() {
			public boolean isProblemType(ValidationProblem problem) {
				return problem instanceof DuplicateAreaNumberProblem;
			}
		};
	}

	@Override
	protected ModelItem[] getCheckableSiblings(ModelItem item) {
		if (item instanceof Area) {
			return Queries.getAllAreas(Queries.getAncestorProject(item));
		}
		// Items that are not areas get null here, not an empty array.
		return null;
	}

	@Override
	protected ModelItem[] getCheckableSiblingsFromParent(ModelItem parent) {
		// A device parent yields no areas to check.
		if (parent instanceof Device) 
			return new Area[0];
		else {
			Project top = Queries.getAncestorProject(parent);
			if (top != null)
				return Queries.getAllAreas(top);
		}
		// Also returned when the parent has no ancestor project.
		return new Area[0];
	}
}
