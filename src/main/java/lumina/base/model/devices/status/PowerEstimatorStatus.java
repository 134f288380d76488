package lumina.base.model.devices.status;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.extensions.base.properties.TextProperty;
import lumina.kernel.util.PowerUnit;

/**
 * An abstract base class for the statuses that use power consumption estimates.
 * 
 */
public abstract class PowerEstimatorStatus extends AbstractStatus {
	/**
	 * Turns a percent into a fraction of the base power.
	 */
	private static final double HUNDRED_PERCENT = 100.0;

	public static final String INSTANTANEOUS_POWER_PROPERTY_NAME = Messages
			.getString("PowerEstimatorStatus.instantPowerConsumption"); //$NON-NLS-1$

	private static final String INSTANTANEOUS_POWER_DESCRIPTION = Messages
			.getString("PowerEstimatorStatus.instantPowerConsumptionDescription"); //$NON-NLS-1$

	private static final String NO_POWER_STR = Messages
			.getString("PowerEstimatorStatus.noConsumption"); //$NON-NLS-1$

	private final IProperty instantaneousPowerConsumptionProperty = new TextProperty() {
		private final String unassigned = NO_POWER_STR;

		@Override
		public String getDescription() {
			return INSTANTANEOUS_POWER_DESCRIPTION;
		}

		@Override
		public String getName() {
			return INSTANTANEOUS_POWER_PROPERTY_NAME;
		}

		// Shows the no-consumption text when the device has no power set or the power is 0.0.
		@Override
		public Object getValue() {
			final Device device = getDevice();
			if (device.hasPower()) {
				final double power = device.getPower();
				if (power != 0.0) {
					return PowerUnit.formatPower(getConsumption(power), true);
				} else {
					return unassigned;
				}
			} else {
				return unassigned;
			}
		}

		@Override
		public boolean isReadOnly() {
			return true;
		}

		// Read-only property, so writes are ignored.
		@Override
		public void helperSetValue(final Object value) {
		}

		@Override
		public Object parse(final String value) {
			return value;
		}
	};

	public PowerEstimatorStatus(final Device device) {
		super(device);
		getPropertyManager().addProperty(instantaneousPowerConsumptionProperty);
	}

	/**
	 * Estimate power consumption.
	 * 
	 * @param intensityPercent
	 *            The intensity, in percent
	 * @param basePower
	 *            The consumption in watts at 100% brightness
	 * @return The estimate of the current consumption based on the configured device power / draw
	 */
	public double estimateConsumption(final int intensityPercent, final double basePower) {
		// A zero base returns 0.0 straight away. The intensity is not clamped. Example: 40 percent
		// of 60 W gives 40 * 60 / 100 = 24.0.
		if (basePower == 0.0) {
			return 0.0;
		}
		return intensityPercent * basePower / HUNDRED_PERCENT;
	}

	/**
	 * Get the estimated consumption for the device.
	 * 
	 * @return The current consumption
	 */
	public final double getConsumption(final double basePower) {
		return estimateConsumption(getIntensityPercent(), basePower);
	}

	/**
	 * The consumption is appended only when both the base power and the estimate are nonzero. At 0
	 * percent intensity only asString() is returned.
	 */
	@Override
	public final String getHint() {
		final Device device = getDevice();
		if (device.hasPower()) {
			final double power = device.getPower();
			if (power != 0.0) {
				final double consumption = getConsumption(power);
				if (consumption != 0.0) {
					final String powerConsumptionHint = Messages.getString(
							"PowerEstimatorStatus.instantPowerConsumptionHint", PowerUnit.formatPower(consumption, true));
					return asString() + " " + powerConsumptionHint; //$NON-NLS-1$
				}
			}
		}

		return asString();
	}

	/**
	 * Get the intensity percent for the device
	 * 
	 * @return The percent at which the device is currently configured to operate
	 */
	public abstract int getIntensityPercent();

}
