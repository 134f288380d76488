/*
 * Describes a warning-level problem for an area whose number lies outside the accepted range, and
 * provides the static range check that decides it.
 */
package lumina.base.model.validators;

import lumina.base.model.ModelItem;

public class AreaNumberOutOfRangeProblem extends ValidationProblem {

	private static final int MAX_AREA_NUMBER = 0xFFFF;
	private final int areaNumber;
	
	AreaNumberOutOfRangeProblem(ModelItem item,int areaNumber) {
		super(item,null, ValidationProblem.Severity.WARNING);
		this.areaNumber = areaNumber;
	}
		
	/**
	 * Accepts 1 through 65535 inclusive. Zero, negatives and anything above 0xFFFF fail, so 65536
	 * returns false.
	 */
	public static boolean areaNumberOk (int number)
	{
		if (number <= 0)
			return false;
		else if (number > MAX_AREA_NUMBER)
			return false;
		return true;
	}
	

	@Override
	public String getDescription() {
		return Messages.getString("AreaNumberOutOfRangeProblem.areaNumber", areaNumber);
	}

	@Override
	public String getProblemDetails() {
		return "";
	}

	@Override
	public String getResolution() {
		return Messages.getString("AreaNumberOutOfRangeProblem.setAreaNumberLimits");
	}
}
