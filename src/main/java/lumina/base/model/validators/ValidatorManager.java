/*
 * Holds, per model item, the problems validators report, and tells registered listeners whenever
 * one is reported or cleared. Property events reach it and are relayed to each validator that also
 * listens for them. Validators then call reportProblems and clearProblem, which keep the per-item
 * lists and the problems' affected-item sets consistent. Lookups answer from that map, with an
 * empty result or null for unknown items.
 */
package lumina.base.model.validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lumina.base.model.ModelItem;
import lumina.base.model.Project;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ValidatorManager implements IPropertyChangeListener {
	public interface ValidationEventListener {
		//called when a problem is reported for the item
		void reportProblem(ModelItem item, ValidationProblem problem);
		//called when a problem is no longer active at the item
		void clearProblem(ModelItem item, ValidationProblem problem);
	}
	private List<ValidationEventListener> validationEventListeners = new ArrayList<ValidationEventListener>();
	private List<ModelValidator> problemValidators = new ArrayList<ModelValidator>();
	/**
	 * Lists hold problems in report order; getMostImportantProblemFor may reorder them in place.
	 */
	private Map<ModelItem, List<ValidationProblem>> itemProblems = new HashMap<ModelItem, List<ValidationProblem>>();
	private final Project parentProject;
	
	public ValidatorManager(Project project) {
		this.parentProject = project;

	}
	public Project getParentProject() {
		return parentProject;
	}
	/**
	 * Relays change event to validators.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		for (ModelValidator v: problemValidators) {
			// Only validators that implement the listener interface get the event, in the order
			// they were added.
			if (v instanceof IPropertyChangeListener) {
				IPropertyChangeListener l = (IPropertyChangeListener)v;
				l.propertyChange(event);
			}
		}
	}
	public final void addValidator(ModelValidator validator) {	
		this.problemValidators.add(validator);
	}
	
	public final void addValidationEventListener(ValidationEventListener listener) {
		this.validationEventListeners.add(listener);
	}
	
	public final void removeValidator(ModelValidator validator) {
		this.problemValidators.remove(validator);
	}
	
	public final void removeValidationEventListener(ValidationEventListener listener) {
		this.validationEventListeners.remove(listener);
	}
	
	public final void removeValidationEventListeners() {
		// Iterates a copy so that removing from the live list does not break the loop; the list
		// ends empty.
		for (ValidationEventListener l: validationEventListeners.toArray(new ValidationEventListener[0])) {
			this.validationEventListeners.remove(l);
		}
	}
	
	private void notifyReportProblem(ModelItem item, ValidationProblem p) {
		for (ValidationEventListener l: validationEventListeners) {
			l.reportProblem(item, p);
		}
	}
	
	private void notifyClearProblem(ModelItem item, ValidationProblem p) {
		for (ValidationEventListener l: validationEventListeners) {
			l.clearProblem(item, p);
		}
	}
	
	public void reportProblems(Map<ModelItem, ValidationProblem[] > problems) {
		for (Map.Entry<ModelItem, ValidationProblem[]> e: problems.entrySet()) {
			for (ValidationProblem p: e.getValue()) {
				List<ValidationProblem> existingProbs = itemProblems.get(e.getKey());
				if (existingProbs == null) {
					existingProbs = new ArrayList<ValidationProblem>();
					existingProbs.add(p);
					itemProblems.put(e.getKey(), existingProbs);
				}
				else {
					//problem exists get the reported problem
					int index = existingProbs.indexOf(p);
					boolean probExists = (index>=0);
					if (probExists) {
						ValidationProblem existingProb = existingProbs.get(index);
						//add affected items
						existingProb.addAffectedItem(e.getKey());						
					}
					else {
						existingProbs.add(p);
					}
				}
				// Listeners hear the newly passed problem on every report, including ones merged
				// into an existing entry.
				notifyReportProblem(e.getKey(), p);
			}
		}
	}
	
	public void clearProblem(Map <ModelItem, ValidationProblem[] > reportedProblems, ModelItem[] itemGroup, ValidationProblem.ProblemTypeChecker clearer) {
		//first look for existing problems of the right type.
		for (ModelItem existingItem: itemGroup) {
			List<ValidationProblem> existingProblemList = itemProblems.get(existingItem);
			if (existingProblemList != null) {
				// Loops over a copy because matching problems are removed from the list inside the
				// loop.
				for (ValidationProblem existingProblem: existingProblemList.toArray(new ValidationProblem[0])) {
					// An item that received any problem in this round keeps all of its existing
					// problems, of every type.
					boolean shouldClear = !reportedProblems.containsKey(existingItem);
					if (shouldClear && clearer.isProblemType(existingProblem)) {
						existingProblemList.remove(existingProblem);
						notifyClearProblem(existingItem, existingProblem);
						
						//if the existing problem affected other items elsewhere, remove
						//existing item as an affected item of their problems
						for (ModelItem affectedItem: existingProblem.getAffectedItems()) {
							if (affectedItem != existingItem) {
								ValidationProblem affectedItemProblem = findProblemByType(affectedItem, clearer );
								if (affectedItemProblem != null) {
									affectedItemProblem.removeAffectedItem(existingItem);
									if (affectedItemProblem.onlyAffects(affectedItem)) {
										List<ValidationProblem> affectedItemProblemList = itemProblems.get(affectedItem);
										affectedItemProblemList.remove(affectedItemProblem);
										notifyClearProblem(affectedItem, affectedItemProblem);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private ValidationProblem findProblemByType(ModelItem item, ValidationProblem.ProblemTypeChecker checker) {
		List<ValidationProblem> existingProblemList = itemProblems.get(item);
		if (existingProblemList != null) {
			for (ValidationProblem p: existingProblemList) {
				if (checker.isProblemType(p)) {
					// Returns the first match in list order; later problems of the same type on
					// the item are not considered.
					return p;
				}
			}
		}
		return null;
	}
	
	public final boolean hasProblems(ModelItem item) {
		List<ValidationProblem> problems = itemProblems.get(item);
		if (problems!=null && problems.size() > 0) {
			return true;
		}
		return false;
	}
	
	public final ValidationProblem[] getProblemsFor(ModelItem item) {
		List<ValidationProblem> problems = itemProblems.get(item);
		if (problems !=null) {
			return problems.toArray(new ValidationProblem[0]);
		}
		return new ValidationProblem[0];
	}
	
	public final ValidationProblem getMostImportantProblemFor(ModelItem item) {
		List<ValidationProblem> problems = itemProblems.get(item);
		if (problems!=null) {
			int problemCount = problems.size();
			if (problemCount > 0) {
				if (problemCount==1) {
					return problems.get(0);
				}
				else {
					// Sorting with the comparator puts errors ahead of warnings and newer ahead of
					// older, so the first element is the pick. The stored list keeps this new
					// order.
					Collections.sort(problems, ValidationProblem.getComparator());
					return problems.get(0);
				}	
			}
		}
		return null;
	}
	
	
}
