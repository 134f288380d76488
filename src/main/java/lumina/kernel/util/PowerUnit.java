package lumina.kernel.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats and parses power values: watts below 1000 W, kilowatts from there on.
 */
public final class PowerUnit {

	private static final Pattern POWER = Pattern.compile("\\s*([0-9]+(?:\\.[0-9]+)?)\\s*(KW|W)?\\s*");

	private PowerUnit() {
	}

	/**
	 * Formats a power, e.g. "60 W" or "1.5 kW".
	 * 
	 * @param watts the power in watts
	 * @param approximate true for estimates (one decimal), false for exact values (up to three,
	 *            so that {@link #parsePower} gives the watts back)
	 */
	public static String formatPower(double watts, boolean approximate) {
		boolean kilo = watts >= 1000;
		DecimalFormat f = new DecimalFormat(approximate ? "0.#" : "0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		return f.format(kilo ? watts / 1000 : watts) + (kilo ? " kW" : " W");
	}

	/**
	 * Parses an upper-case power such as "60 W", "1.5 KW" or a plain number of watts.
	 * 
	 * @return the power in watts
	 */
	public static double parsePower(String text) throws ParseException {
		Matcher m = POWER.matcher(text);
		if (!m.matches()) {
			throw new ParseException(text, 0);
		}
		double value = Double.parseDouble(m.group(1));
		return "KW".equals(m.group(2)) ? value * 1000 : value;
	}
}
