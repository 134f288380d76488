package lumina.bundles.drivers.ilight;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Table of fade values used by IL devices.
 * 
 */

public class IlightFade {

	/**
	 * The table holds indices 0 to 99 inclusive, 100 entries in all.
	 */
	private static final int MAX_FADE_VALUE = 99;

	private static class FadeValue {

		public static final String TIME_SCALE_SECONDS = "s"; //$NON-NLS-1$

		private int duration;
		private String timeUnit = ""; //$NON-NLS-1$
		private String displayTime;

		public FadeValue() {
			duration = 0;
			displayTime = ""; //$NON-NLS-1$
		}

		public String getUnit() {
			return timeUnit;
		}

		public void setTimeUnit(String unit) {
			timeUnit = unit;
		}

		@SuppressWarnings("unused")
		public void setDuration(int timeValue) {
			duration = timeValue;
		}

		@Override
		public String toString() {
			return new StringBuilder(String.valueOf(displayTime)).append(
					getUnit()).toString();
		}

		public void setDisplayTime(int time) {
			displayTime = Integer.toString(time);
		}
	}

	/**
	 * List of fade values, from zero up to the maximum fade value.
	 */
	private static final List<FadeValue> FADE_VALUES = new ArrayList<FadeValue>();

	// construct fade table
	static {
		// Each index i is displayed as i followed by "s", so index 5 reads "5s". getIndex()
		// searches for exactly these labels.
		for (int i = 0; i <= MAX_FADE_VALUE; i++) {
			FadeValue fadeValue = new FadeValue();

			// the index taken as milliseconds, converted to seconds
			fadeValue.setDuration((int) TimeUnit.SECONDS.convert(i,
					TimeUnit.MILLISECONDS));
			fadeValue.setTimeUnit(FadeValue.TIME_SCALE_SECONDS);
			fadeValue.setDisplayTime(i);
			FADE_VALUES.add(fadeValue);
		}
	}

	/**
	 * Method returns string array with descriptions of fade table values.
	 * 
	 * @return string array with descriptions of fade table values.
	 */
	public final String[] getDescriptions() {
		int size = FADE_VALUES.size();
		String[] result = new String[size];
		for (int i = 0; i < size; i++) {
			result[i] = getDescription(i);
		}

		return result;
	}

	/**
	 * Method returns time fade for selected value.
	 * 
	 * @param index
	 *            number of table value
	 * @return fade time in string
	 */
	public final String getDescription(int index) {
		// An index outside 0 to 99 throws IndexOutOfBoundsException here, before the null check is
		// reached.
		FadeValue v = FADE_VALUES.get(index);
		if (v != null) {
			return v.toString();
		}
		return "";
	}

	/**
	 * Method returns index number of fade time in the table.
	 * 
	 * @param description
	 *            fade time in IL value string format.
	 * @return index number of table with numerical fade time, or -1 if not
	 *         found
	 */
	public final int getIndex(String description) {
		// The search is linear over a fresh copy of the table. The first exact, case-sensitive
		// match wins, and no match returns -1.
		FadeValue[] table = getTable();
		for (int i = 0; i < table.length; i++) {
			String itemDescription = table[i].toString();
			if (description.equals(itemDescription)) {
				return i;
			}
		}

		return -1;
	}

	public static final FadeValue[] getTable() {
		return FADE_VALUES.toArray(new FadeValue[] {});
	}

}
