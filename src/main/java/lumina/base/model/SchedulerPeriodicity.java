/*
 * Holds a set of Calendar weekday numbers and renders it as localized full or abbreviated text, as
 * the day-of-week field of a Quartz cron expression, and as comma-separated numbers in XML. Each
 * renderer walks dayOrder, so output runs Monday to Sunday whatever the hash order of the set.
 * Schedule starts one with all seven days and puts getValueQuartz into its cron expression.
 */
package lumina.base.model;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.HashSet;

import lumina.kernel.Logger;
import lumina.kernel.util.xml.XMLSerializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents the weekdays when the task is scheduled to be run/started.
 *
 */
public class SchedulerPeriodicity implements XMLSerializable {
	public static final String XML_TAG_NAME = "schedulerPeriodicity";
	public static final int WEEK_DAYS = 7;
	private static final int WEEK_WORKING_DAYS = 5;
	/**
	 * Calendar day numbers in display order: Monday (2) through Saturday (7), then Sunday (1). The
	 * renderers and equals walk this array, so numbers outside 1 to 7 in the set are never shown
	 * or compared.
	 */
	private static int[] dayOrder = {2,3,4,5,6,7,1};
	/** Set of week days where periodic task is set to run */
	private final HashSet<Integer> weekDays; // weekday as integer	
	
	/**
	 * Starts with no days; Schedule's constructor then adds 1 through 7.
	 */
	public SchedulerPeriodicity() {
		weekDays = new HashSet<Integer>();
	}

	/**
	 * Copies the other set, so a later add or remove on either object leaves the other unchanged.
	 */
	public SchedulerPeriodicity(SchedulerPeriodicity other) {
		weekDays = new HashSet<Integer>(other.weekDays);
	}

	private static String getWeekdayName(int weekDay) {
		switch(weekDay) {
		case Calendar.SUNDAY:    return Messages.getString("Schedule.sunday");
		case Calendar.MONDAY:    return Messages.getString("Schedule.monday");
		case Calendar.TUESDAY:   return Messages.getString("Schedule.tuesday");
		case Calendar.WEDNESDAY: return Messages.getString("Schedule.wednesday");
		case Calendar.THURSDAY:  return Messages.getString("Schedule.thursday");
		case Calendar.FRIDAY:    return Messages.getString("Schedule.friday");
		case Calendar.SATURDAY:  return Messages.getString("Schedule.saturday");
		// Reached only for numbers outside Calendar.SUNDAY to SATURDAY; the callers here pass only
		// dayOrder values.
		default: throw new InvalidParameterException("getWeekdayName: weekDay");
		}
	}
	
	private static String getWeekdayNameAbbrev(int weekDay) {
		switch(weekDay) {
		case Calendar.SUNDAY:    return Messages.getString("Schedule.sun");
		case Calendar.MONDAY:    return Messages.getString("Schedule.mon");
		case Calendar.TUESDAY:   return Messages.getString("Schedule.tue");
		case Calendar.WEDNESDAY: return Messages.getString("Schedule.wed");
		case Calendar.THURSDAY:  return Messages.getString("Schedule.thu");
		case Calendar.FRIDAY:    return Messages.getString("Schedule.fri");
		case Calendar.SATURDAY:  return Messages.getString("Schedule.sat");
		default: throw new InvalidParameterException("getWeekdayNameAbbrev: weekDay");
		}
	}

	/**
	 * Fixed three-letter English names that Quartz cron accepts in the day-of-week field,
	 * independent of locale.
	 */
	private static String getWeekdayNameQuartz(int weekDay) {
		switch(weekDay) {
		case Calendar.SUNDAY:    return "SUN";
		case Calendar.MONDAY:    return "MON";
		case Calendar.TUESDAY:   return "TUE";
		case Calendar.WEDNESDAY: return "WED";
		case Calendar.THURSDAY:  return "THU";
		case Calendar.FRIDAY:    return "FRI";
		case Calendar.SATURDAY:  return "SAT";
		default: throw new InvalidParameterException("getWeekdayNameQuartz: weekDay");
		}
	}
	
	@Override
	public final int hashCode() {
		return weekDays.hashCode();
	}
	
	/**
	 * Takes a Calendar day constant with no range check; adding a day already present has no
	 * effect.
	 */
	public final void add(int weekDay) {
		weekDays.add(weekDay);
	}
	
	public final void remove(int weekDay) {
		weekDays.remove(weekDay);
	}
	
	public final boolean contains(int weekDay) {
		return weekDays.contains(weekDay);
	}
	
	public final int size() {
		return weekDays.size();
	}

	@Override
	public final boolean equals(Object other) {
		// Compares membership of each of the seven days in turn, so insertion order does not
		// matter.
		if(other instanceof SchedulerPeriodicity) {
			final SchedulerPeriodicity otherSp = (SchedulerPeriodicity)other;
			for(int day : dayOrder) {
				final boolean aContains = weekDays.contains(day);
				final boolean bContains = otherSp.weekDays.contains(day);
				if(aContains != bContains) return false;
			}
			return true;
		} else return false;
	}
	
	public final String getValueDescription() {
		final StringBuffer b = new StringBuffer();
		for(int day : dayOrder) {
			if(weekDays.contains(day)) {
				if(b.length() > 0) {
					b.append(", ");
				}
				b.append(getWeekdayName(day));
			}
		}
		return b.toString();
	}
	
	public final String getValueDescriptionAbbrev() {
		// Seven days gives the every-day text, exactly Saturday and Sunday gives weekends, exactly
		// Monday to Friday gives weekdays; otherwise abbreviations are listed, e.g. {MONDAY,
		// SUNDAY} gives the Mon and Sun abbreviations joined by ", ".
		if(weekDays.size() == WEEK_DAYS) {
			return Messages.getString("Schedule.everyDay");
		} else
			if(weekDays.size() == 2   // is it weekends only set?
			&&  weekDays.contains(Calendar.SATURDAY) 
			&&  weekDays.contains(Calendar.SUNDAY)) {
				return Messages.getString("Schedule.weekends");
			} else
				if(weekDays.size() == WEEK_WORKING_DAYS   // is it weekdays only set?
				&&  weekDays.contains(Calendar.MONDAY) 
				&&  weekDays.contains(Calendar.TUESDAY)
				&&  weekDays.contains(Calendar.WEDNESDAY)
				&&  weekDays.contains(Calendar.THURSDAY)
				&&  weekDays.contains(Calendar.FRIDAY)) {
					return Messages.getString("Schedule.weekdays");
				} else {
					StringBuffer b = new StringBuffer();
					for(int day : dayOrder) {
						if(weekDays.contains(day)) {
							if(b.length() > 0) {
								b.append(", ");
							}
							b.append(getWeekdayNameAbbrev(day));
						}
					}
					return b.toString();
				}
	}
	
	/**
	 * Example: {SUNDAY, MONDAY, FRIDAY} yields "MON,FRI,SUN"; an empty set yields an empty string,
	 * which Schedule replaces with "*".
	 */
	public final String getValueQuartz() {
		final StringBuffer b = new StringBuffer();
		for(int day : dayOrder) {
			if(weekDays.contains(day)) {
				if(b.length() > 0) {
					b.append(",");
				}
				b.append(getWeekdayNameQuartz(day));
			}
		}
		return b.toString();
	}

	@Override
	public final String toString() {
		return new StringBuilder().append("[").append(getValueDescriptionAbbrev()).append("]").toString();
	}
	
	@Override
	public final Element saveToXML(Document doc) {
		// Writes day numbers Monday-first, so Monday, Wednesday and Sunday become "2,4,1".
		StringBuffer str = new StringBuffer();
		for(int day : dayOrder) {
			if(weekDays.contains(day)) {
				if(str.length() > 0) {
					str.append(",");
				}
				str.append(day);
			}
		}
		final Element elem = doc.createElement(XML_TAG_NAME);
		elem.setTextContent(str.toString());
		return elem;
	}
	
	@Override
	public final void restoreFromXML(Element elem) {
		// Clearing first makes a restore replace the days rather than merge with them.
		weekDays.clear();
		try {
			for(String part : elem.getTextContent().split(",")) {
				// parseInt accepts no spaces, so "2, 4" fails; empty text fails too, because
				// splitting it yields one empty part.
				int day = Integer.parseInt(part);
				weekDays.add(day);
			}
		} catch(NumberFormatException ex) {
			// A bad part also discards days already read, leaving the set empty.
			weekDays.clear();
			Logger.getInstance().log(1, "Error in SchedulerPeriodicity.restoreFromXML(). "
			  + "Cannot parse \"" + elem.getTextContent() + "\", ignoring.");
		}
	}
}
