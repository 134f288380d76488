package lumina.base.model.devices.status;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.base.model.commands.DeviceCommand;
import lumina.extensions.base.properties.TextProperty;
import lumina.kernel.util.PowerUnit;

import org.eclipse.swt.widgets.Menu;

/** The status for power meters offering a reading of the current energy 
 * consumption.
 */
public class MeterStatus extends AbstractStatus {
	
	/** Divisor turning an intensity percentage into a fraction of the power. */
	private static final double HUNDRED_PERCENT = 100;

	/** The name of the property representing the instantaneous power consumption */
	public static final String INSTANTANEOUS_POWER_PROPERTY_NAME = 
		Messages.getString("PowerEstimatorStatus.instantPowerConsumption");
	
	/** The description of the instantaneous power consumption property */
	private static final String INSTANTANEOUS_POWER_DESCRIPTION = 
		Messages.getString("PowerEstimatorStatus.instantPowerConsumptionDescription");

	/** "no power" string */
	private static final String NO_POWER_STR =
		Messages.getString("PowerEstimatorStatus.noConsumption");
	
	/** The power consumption property. The property has an empty setter method and 
	 * it is hence set as read only.
	 */
	private final IProperty consumptionReadingProperty = new TextProperty() {

		// The string that will be returned when the device has no power 
		// value assigned.
		private final String unassigned = NO_POWER_STR;
		
		public String getDescription() {
			return INSTANTANEOUS_POWER_DESCRIPTION;
		}

		public String getName() {
			return INSTANTANEOUS_POWER_PROPERTY_NAME;
		}

		// Zero power is shown the same as no power. Both give the no-consumption string instead of
		// a formatted reading.
		@Override
		public Object getValue() {
			final Device d = getDevice();
			if (d.hasPower()) {
				final double power = d.getPower();
				if (power == 0){
					return this.unassigned;
				} else {
					// getConsumption scales the device power by the current intensity.
					return PowerUnit.formatPower(getConsumption(power), true);
				}
				
			} else {
				return this.unassigned;
			}
		}

		public boolean isReadOnly() {
			return true;
		}

		// The property is read-only. parse hands the input back unchanged and helperSetValue
		// discards it.
		public Object parse(String nonParsedValue) {
			return nonParsedValue;
		}

		public void helperSetValue(Object value) {
			return; 
		}
	};
	
	/**
	 * Constructor receiving the device responsible for managing this status.
	 * @param device the device to which this <code>MeterStatus</code> object
	 * pertains.
	 */
	public MeterStatus(final Device device) {
		super(device);
		// The property is registered here so the property set exposes the reading from
		// construction on.
		getPropertyManager().addProperty(consumptionReadingProperty);
	}
	
	/** 
	 * Calculate a power value associated with the device's intensity <code>intensityPercent</code> 
	 * if the device has maximum power <code>power</code>.
	 * 
	 * <br><code> power_consumption = power * (intensityPercent / 100) */
	public double estimateConsumption(final int intensityPercent, final double power) {
		// For example, intensity 50 and power 60 give 50 * 60 / 100 = 30.0. Zero power returns 0.0
		// directly.
		if (power == 0)
			return 0.0;
		else
			return (intensityPercent * power) / HUNDRED_PERCENT;
	}
	
	/**
	 * Retrieve the current consumption assuming a maximum power consumption 
	 * equal to <code>power</code>.
	 */
	public final double getConsumption(final double power) {
		return estimateConsumption(getIntensityPercent(), power);
	}
	
	@Override
	public String asString() { return null; }

	@Override
	public final String getHint() {
		// The consumption part is appended only when the device has power, that power is nonzero
		// and the estimate is nonzero. Otherwise the hint is just asString().
		final Device d = getDevice();
		if (d.hasPower()) {
			final double power = d.getPower();
			if (power != 0) {
				final double p = getConsumption(power);
				if (p != 0) {
					final String powerConsumptionHint = 
						Messages.getString("PowerEstimatorStatus.instantPowerConsumptionHint",
								PowerUnit.formatPower(p, true));
					return this.asString() + " " + powerConsumptionHint;
				}
			}
		} 
		return this.asString();
	}
	
	/**
	 * Return the intensity value.
	 * @return the current intensity value to be used to calculate the 
	 * current power consumption.
	 */
	public int getIntensityPercent() {
		// A meter reads the device's full power. This is not final, so a subclass can supply the
		// intensity used by getConsumption and getHint.
		return 100;
	}

	/**
	 * Commands are ignored and no menu items are added, because a meter only reports a reading.
	 */
	@Override
	public void execute(DeviceCommand command) {
	}

	@Override
	protected void createContributionMenu(Menu parent) {
	}

	@Override
	protected void updateContributionMenu(Menu menu) {
	}
	
}
