/*
 * Base type for model problems: each holds the item at fault, a severity, a creation time and a
 * set of other items it also touches. Equality and hashing use only the description, so the
 * manager merges a newly reported problem into an existing one with the same text.
 */
package lumina.base.model.validators;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import lumina.base.model.ModelItem;

/**
 * Represents a problem found in the model by some model query/consistency check.
 */
public abstract class ValidationProblem {
	public enum Severity {
		WARNING,
		ERROR
	}

	interface ProblemTypeChecker {
		boolean isProblemType(ValidationProblem problem);
	}
	private final Set<ModelItem> affectedItems = new HashSet<ModelItem>();
	private final ModelItem problematicItem;
	private final Severity severity;
	private final long timeStamp;
	/**
	 * The affected set skips nulls and the problematic item itself, by reference, so it lists only
	 * other items.
	 */
	ValidationProblem(ModelItem item, ModelItem []affected, Severity level){
		this.problematicItem = item;
		if (affected != null) {
			for (ModelItem affectedItem: affected) {
				if (affectedItem!=null) {
					if ( affectedItem != item) {
						affectedItems.add(affectedItem);
					}
				}
			}
		}
		this.severity = level;
		// Stamped at construction; the comparator uses it to rank newer problems first within the
		// same severity.
		this.timeStamp = System.currentTimeMillis();
	}
	
	protected static Comparator<ValidationProblem> getComparator() {
		return new Comparator<ValidationProblem>() {

			@Override
			public final int compare(ValidationProblem left, ValidationProblem right) {
					if (left.severity == Severity.ERROR && right.severity==Severity.WARNING) {
						return -1; // left should be ordered before right, so return < 0
					}
					if (left.severity == Severity.WARNING && right.severity==Severity.ERROR) {
						return 1; //left should be ordered after right, so return > 0
					}
					// With equal severity, newer comes first: for a stamp of 1000 on the left and
					// 1500 on the right the result is 500, placing left after right.
					return (int)(right.getTimeStamp()-left.getTimeStamp());
			}
		};
	}
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ValidationProblem) {
			ValidationProblem other = (ValidationProblem)obj;
			return getDescription().equals(other.getDescription());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return getDescription().hashCode();
	}
	

	public long getTimeStamp() {
		return timeStamp;
	}

	public abstract String getDescription();
	
	public abstract String getProblemDetails();
	
	public abstract String getResolution();
	
	public final ModelItem[] getAffectedItems() {
		return affectedItems.toArray(new ModelItem[0]);
	}
	
	public final void addAffectedItem(ModelItem item) {
		if (item != null && item != problematicItem) {
			affectedItems.add(item);
		}
	}
	public final void removeAffectedItem(ModelItem item) {
		if (item != null) {
			affectedItems.remove(item);
		}
	}
	
	/**
	 * True only when the set is exactly this one item; an empty set, or any extra item, gives
	 * false.
	 */
	public final boolean onlyAffects(ModelItem item) {
		if (affectedItems.size()==1 && affectedItems.contains(item)) {
			return true;
		}
		return false;
	}
	
	
	

	public final Severity getSeverity() {
		return severity;
	}

	public final ModelItem getProblematicItem() {
		return problematicItem;
	}
}
