/*
 * Base for validators. It holds the manager they report to and requires a checker that picks out
 * the validator's own problem type when clearing.
 */
package lumina.base.model.validators;

public abstract class ModelValidator {
		
	private final ValidatorManager validatorManager;
		
	ModelValidator(ValidatorManager validatorManager) {
		this.validatorManager = validatorManager;
	}
	
	public ValidatorManager getValidatorManager() {
		return this.validatorManager;
	}
	
	protected abstract ValidationProblem.ProblemTypeChecker getClearer();
}
