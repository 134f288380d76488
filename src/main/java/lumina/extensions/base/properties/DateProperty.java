package lumina.extensions.base.properties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lumina.api.properties.AbstractProperty;

/**
 * A date property; its text is yyyy-MM-dd.
 */
public abstract class DateProperty extends AbstractProperty {

	public abstract Date getDateValue();

	public Object getValue() {
		return getDateValue();
	}

	/**
	 * @return the date, or null when the text is not a yyyy-MM-dd date
	 */
	@Override
	public Object parse(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		final Date d = getDateValue();
		return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	public String[] getChoices() {
		return null;
	}
}
