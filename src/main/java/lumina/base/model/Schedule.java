package lumina.base.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lumina.api.properties.AbstractProperty;
import lumina.api.properties.AbstractPropertyType;
import lumina.api.properties.IProperty;
import lumina.extensions.base.properties.BooleanProperty;
import lumina.extensions.base.properties.ChoiceProperty;
import lumina.extensions.base.properties.DateProperty;
import lumina.kernel.Logger;
import lumina.kernel.sequences.ItemSequence;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schedule item is a collection of Task items. The Tasks are scheduled to
 * be run according to the time specification.
 */
public class Schedule extends BaseNamedModelItem {
	public static final String ITEM_TYPE = "Schedule"; //$NON-NLS-1$
	public static final String SCHEDULE_ICON_PATH = "/icons/model/schedule.png"; //$NON-NLS-1$
	public static final String NEW_SCHEDULE_DEFAULT_NAME = Messages.getString("Schedule.newSchedule"); //$NON-NLS-1$
	public static final String PARENT_DEVICE_TIMER_PROPERTY_NAME = Messages.getString("Schedule.parentTimer"); //$NON-NLS-1$
	public static final String SCHEDULE_PERIODICITY_PROPERTY_VALUE = Messages.getString("Schedule.periodicity"); //$NON-NLS-1$
	public static final String SCHEDULE_START_DATE_PROPERTY_VALUE = Messages.getString("Schedule.startDate"); //$NON-NLS-1$
	public static final String SCHEDULE_END_DATE_PROPERTY_VALUE = Messages.getString("Schedule.endDate"); //$NON-NLS-1$
	public static final String XML_TAG_NAME = "schedule"; //$NON-NLS-1$
	public static final DateFormat SAVE_LOAD_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
	
	
	/**
	 * Property type of the periodicity property.
	 */
	public static class SchedulePeriodicityPropertyType extends AbstractPropertyType {
	}
	
	
	private final List<Task> tasks;
	private DeviceTimer parentTimer;
	private boolean scheduleEnabled;
	private SchedulerPeriodicity periodicity;
	private Date startDate;
	private Date endDate;
	
	
	/**
	 * Create new schedule and add its properties to the property set.
	 * The parent timer of the created schedule is null and has to be explicitly
	 * assigned.
	 * @param id id of the item
	 * @param name name of the new schedule
	 */
	public Schedule(String id, String name) {
		super(id, name);
		tasks = new ArrayList<Task>();
		parentTimer = null;
		startDate = null;
		endDate = null;
		scheduleEnabled = true;
		// by default schedule is set to run everyday of week
		periodicity = new SchedulerPeriodicity();
		// Adds the values 1 to 7, which are Calendar.SUNDAY through Calendar.SATURDAY, so a new
		// schedule runs every day.
		for(int i=0; i < SchedulerPeriodicity.WEEK_DAYS; i++) {
			periodicity.add(i+1);
		}
		// The property fields are set by their declarations before this body runs, so they are
		// non-null here.
		getPropertyManager().addProperty(parentTimerProperty);
		getPropertyManager().addProperty(periodicProperty);
		getPropertyManager().addProperty(scheduleStartDateProperty);
		getPropertyManager().addProperty(scheduleEndDateProperty);
		getPropertyManager().addProperty(scheduleEnabledProperty);
	}
	
	/**
	 * Returns 0 when there are no tasks, and results below 0 are never returned, because the
	 * maximum starts at 0.
	 */
	private int getMaxTaskName(String prefix) {
		int maxSeq = 0;
		for(final Task t : tasks) {
			int seq = ItemSequence.parseNameSequence(t.getName(), prefix);
			maxSeq = Math.max(maxSeq, seq);
		}
		return maxSeq;
	}
	
	@Override
	public final boolean canChangeName() { return true; } 
	
	@Override
	public final String getItemType() { return ITEM_TYPE; }
	
	/**
	 * Returns a new array, so changing the array does not change this schedule's task list.
	 */
	public final Task[] getTasks() {
		return tasks.toArray(new Task[tasks.size()]);
	}
	
	public final boolean hasTasks() {
		if(tasks.size() > 0) return true;
		return false;
	}
	
	public final boolean hasTask(Task tsk) {
		return tasks.contains(tsk);
	}
	
	/**
	 * Add task to the end of the list
	 * @param newTask task
	 */
	public final void addTask(Task newTask) {
		// Null and already present tasks are ignored. A ready task is registered, so parentTimer
		// must already be assigned.
		if(newTask != null && !hasTask(newTask)) {
			tasks.add(newTask);
			newTask.setParentSchedule(this);
			if(newTask.isReadyToSchedule()) {
				registerTaskInQuartz(newTask);
			}
		}
	}
	
	/**
	 * Insert tasks at given index in tasks collection.
	 * @param childTasks tasks to be added
	 * @param target we want to insert tasks from the one of the tasks specified
	 */
	public final void addTasks(Task[] childTasks, Task target) {
		if(childTasks != null) {
			final List<Task> toBeInserted = new ArrayList<Task>(childTasks.length);
			for(final Task t : childTasks) {
				// Tasks already in this schedule are skipped, so they keep their position and
				// their existing Quartz registration.
				if(!tasks.contains(t)) {
					toBeInserted.add(t);
				}
			}
			// Inserts right after target. Example: with [A, B, C] and target B, the index is 1 and
			// the new tasks go in at 2, between B and C. A target that is not in the list puts
			// them at the front.
			int index = tasks.indexOf(target);
			final int insertPos;
			if(index < 0 || index >= tasks.size()) {
				// assume indexed 1st cell of list (0) if error occurred
				insertPos = 0;
			} else insertPos = index+1;
			tasks.addAll(insertPos, toBeInserted);
			for(final Task t : toBeInserted) {
				t.setParentSchedule(this); // assign parent schedule
				if(t.isReadyToSchedule()) { // if task is ready, register it in Quartz scheduler
					registerTaskInQuartz(t);
				}
			}
		}
	}
	
	/**
	 * Remove task from the parent schedule tasks list.
	 * @param task task to be deleted
	 */
	public final void removeTask(Task task) {
		if(task != null && hasTask(task)) { // check if child task exists	
			tasks.remove(task);
			task.setParentSchedule(null); // unlink child task
			// Only ready tasks are unregistered, the same rule addTask uses for registering.
			if(task.isReadyToSchedule()) { // if task is ready, unregister its trigger/jobs in Quartz scheduler
				unregisterTaskInQuartz(task);
			}
		}
	}
	
	private void setupCronTriggerForTask(CronTrigger trigger, Task childTask) 
	throws ParseException {
		int minutes = childTask.getMinutes();
		int hours = childTask.getHours();
		String weekdays = periodicity.getValueQuartz();
		// An empty weekday set would leave the day-of-week field empty and the expression invalid.
		if(weekdays.length() == 0) weekdays = "*"; // no weekdays selected: use the wildcard
		// Quartz fields are seconds, minutes, hours, day-of-month, month and day-of-week.
		// Day-of-month is "?" because the day is chosen by weekday. Example: 30 minutes, 7 hours
		// and weekdays "MON,FRI" give "0 30 7 ? * MON,FRI".
		trigger.setCronExpression("0 "+minutes+" "+hours+" ? * "+weekdays);
		// A rescheduled task reuses its trigger, so both bounds are set anew: the old end is
		// dropped first, or a later start would be refused, and a null date leaves that bound
		// unset, with the start at the present time, as for a new trigger.
		trigger.setEndTime(null);
		trigger.setStartTime(startDate != null ? startDate : new Date());
		trigger.setEndTime(endDate);
	}
	
	/**
	 * Create new quartz trigger with job based on given task
	 * and register it in parent timer scheduler.
	 * @param childTask task to be scheduled
	 */
	public final void registerTaskInQuartz(Task childTask) {
		assert childTask.isReadyToSchedule() : "tried to register uninitialized Task";
		// Quartz identifies triggers and jobs by name and group. The task id and the schedule id
		// keep each task's pair apart from other tasks and schedules.
		final String quartzName = childTask.getId();
		final String quartzGroup = this.getId();
		try {
			// create trigger and job for given task
			final CronTrigger trigger = new CronTrigger(quartzName, quartzGroup);
			setupCronTriggerForTask(trigger, childTask);
			final JobDetail job = new JobDetail(quartzName,
					quartzGroup, TaskJob.class);
			final JobDataMap jobData = job.getJobDataMap();
			// TaskJob finds the task to run under the key "task".
			jobData.put("task", childTask);
			// register trigger and job pair in quartz scheduler
			parentTimer.addJobToScheduler(job, trigger);
			// The trigger and job are stored on the task only after the scheduler accepted them.
			// On a cron parse error nothing is stored and the error is only logged.
			childTask.setTrigger(trigger);
			childTask.setJob(job);
		} catch(ParseException ex) { // handle cron trigger parse exception
			Logger.getInstance().log(1, "Error creating task job and trigger", ex);
		}
	}
	
	/**
	 * Delete task trigger and jobs from the quartz scheduler.
	 * @param childTask task to be unscheduled
	 */
	public final void unregisterTaskInQuartz(Task childTask) {
		assert childTask.isReadyToSchedule() : "tried to unregister uninitialized Task";
		final JobDetail job = childTask.getJob();
		// A task with no job is left alone, so unregistering twice does nothing the second time.
		if(job != null) {
			// try to unregister job from the scheduler queue
			parentTimer.deleteJobFromScheduler(job);
			childTask.setTrigger(null);
			childTask.setJob(null);
		}
	}
	
	/**
	 * Refresh task trigger and job, by rescheduling them in quartz scheduler
	 * instance.
	 * @param childTask task to be rescheduled
	 */
	public final void rescheduleTaskInQuartz(Task childTask) {
		assert childTask.isReadyToSchedule() : "tried to reschedule uninitialized Task";
		final CronTrigger trigger = childTask.getTrigger();
		final JobDetail job = childTask.getJob();
		try {
			// Only tasks that were registered are rescheduled. The task's own trigger is changed
			// in place and then passed back to the scheduler.
			if(trigger != null && job != null) {
				// setup new cron trigger data
				setupCronTriggerForTask(trigger, childTask);
				// try to reschedule job in the quartz scheduler
				parentTimer.rescheduleJobInScheduler(job, trigger);
			}
		} catch(ParseException ex) { // handle cron trigger parse exception
			Logger.getInstance().log(1, "Error rescheduling trigger", ex);
		}
	}
	
	public final void registerAllTasksInQuartz() {
		for(final Task t : tasks) {
			if(t.isReadyToSchedule()) {
				registerTaskInQuartz(t);
			}
		}
	}
	
	public final void unregisterAllTasksInQuartz() {
		for(final Task t : tasks) {
			if(t.isReadyToSchedule()) {
				unregisterTaskInQuartz(t);
			}
		}
	}
	
	public final void rescheduleAllTasksInQuartz() {
		for(final Task t : tasks) {
			if(t.isReadyToSchedule()) {
				rescheduleTaskInQuartz(t);
			}
		}
	}
	
	@Override
	public final String toString() {
		return getName();
	}

	public final DeviceTimer getParentTimer() {
		return parentTimer;
	}

	public final void setParentTimer(DeviceTimer timer) {
		this.parentTimer = timer;
	}

	public final boolean isScheduleEnabled() {
		return scheduleEnabled;
	}

	public final void setScheduleEnabled(boolean value) {
		// Tasks are registered or unregistered only when the flag actually changes, so setting the
		// same value twice does not register tasks twice.
		if(value && !scheduleEnabled) {
			this.scheduleEnabled = value;
			registerAllTasksInQuartz();
		} else if(!value && scheduleEnabled) {
			this.scheduleEnabled = value;
			unregisterAllTasksInQuartz();
		}
	}
	
	public final SchedulerPeriodicity getPeriodicity() {
		return periodicity;
	}

	public final void setPeriodicity(SchedulerPeriodicity value) {
		// Equality compares weekday membership. The given object is stored, not copied, so
		// changing it afterwards does not reschedule anything.
		if(periodicity==null || !periodicity.equals(value)) {
			this.periodicity = value;
			rescheduleAllTasksInQuartz();
		}
	}
	
	public final Date getStartDate() {
		return startDate;
	}
	
	public final void setStartDate(Date value) {
		if(startDate==null || !startDate.equals(value)) {
			this.startDate = value;
			// Keeps the end from coming before the start. Example: a start on the 10th with an end
			// on the 5th moves the end to the 10th.
			if(startDate!=null && endDate!=null && startDate.compareTo(endDate)>=0) {
				endDate = startDate;
			}
			rescheduleAllTasksInQuartz();
		}
	}
	
	public final Date getEndDate() {
		return endDate;
	}
	
	public final void setEndDate(Date value) {
		if(endDate==null || !endDate.equals(value)) {
			this.endDate = value;
			// Keeps the start from coming after the end by pulling the start back to the new end.
			if(startDate!=null && endDate!=null && startDate.compareTo(endDate)>=0) {
				startDate = endDate;
			}
			rescheduleAllTasksInQuartz();
		}
	}
	
	private IProperty parentTimerProperty = new ChoiceProperty(){
		public String getDescription() {
			return Messages.getString("Schedule.timer.description"); //$NON-NLS-1$
		}
		public String getName() {
			return PARENT_DEVICE_TIMER_PROPERTY_NAME;
		}
		public Object getValue() {
			return parentTimer;
		}
		public boolean isCloneable() {
			return false;
		}
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.TIMER_EDIT_TREE);
		}
		// Looks up the timer by name in the project that holds the current parent timer.
		public final Object parse(String value) {
			final Project project = Queries.getAncestorProject(parentTimer);
			return Queries.getDeviceTimerByName(project, value);
		}
		public void helperSetValue(Object value) {
			// Null and the timer already assigned are ignored.
			if(value!=null && (value!=parentTimer)) {
				setParentTimer((DeviceTimer)value);
			}
		}
		@Override
		public String[] getChoices() {
			// provide choices based on device timers from project model tree
			final Project proj = Queries.getAncestorProject(parentTimer);
			return Queries.getAllDeviceTimerNames(proj);
		}
	};
	
	private IProperty periodicProperty = new AbstractProperty(
			new SchedulePeriodicityPropertyType()){
		public String getDescription() {
			return Messages.getString("Schedule.periodicity.description"); //$NON-NLS-1$
		}
		public String getName() {
			return SCHEDULE_PERIODICITY_PROPERTY_VALUE;
		}
		public Object getValue() {
			return getPeriodicity();
		}
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.TIMER_EDIT_PROPERTIES);
		}
		public void helperSetValue(Object value) {
			if(value==null) return;
			if(value instanceof SchedulerPeriodicity) {
				setPeriodicity((SchedulerPeriodicity)value);
			}
		}
		@Override
		public String[] getChoices() {
			return null; // no choices
		}
	};
	
	private IProperty scheduleStartDateProperty = new DateProperty() {
		public String getDescription() {
			return Messages.getString("Schedule.startDate.description"); //$NON-NLS-1$
		}
		public String getName() {
			return SCHEDULE_START_DATE_PROPERTY_VALUE;
		}
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.TIMER_EDIT_PROPERTIES);
		}
		public Date getDateValue() {
			return getStartDate();
		}
		public void helperSetValue(Object value) {
			if((value instanceof Date)) {
				setStartDate((Date)value);
			}
		}
	};
	
	private IProperty scheduleEndDateProperty = new DateProperty() {
		public String getDescription() {
			return Messages.getString("Schedule.endDate.description"); //$NON-NLS-1$
		}
		public String getName() {
			return SCHEDULE_END_DATE_PROPERTY_VALUE;
		}
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.TIMER_EDIT_PROPERTIES);
		}
		public Date getDateValue() {
			return getEndDate();
		}
		public void helperSetValue(Object value) {
			if((value instanceof Date)) {
				setEndDate((Date)value);
			}
		}
	};
	
	private IProperty scheduleEnabledProperty = new BooleanProperty() {
		private final String yesText = Messages.getString("Timer.isEnabledYes"); //$NON-NLS-1$
		private final String noText = Messages.getString("Timer.isEnabledNo"); //$NON-NLS-1$
		@Override
		public String[] getChoices() {
			return new String[] {yesText, noText};
		}
		public String getDescription() {
			return Messages.getString("Schedule.enable.property"); //$NON-NLS-1$
		}
		public String getName() {
			return DeviceTimer.ENABLED_PROPERTY_VALUE;
		}
		public Object getValue() {
			if(isScheduleEnabled()) {
				return yesText;
			} else {
				return noText;
			}
		}
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.TIMER_EDIT_PROPERTIES);
		}
		public void helperSetValue(Object value) {
			if((value instanceof String)) {
				String s = (String)value;
				// Matches the localized yes/no texts, ignoring case. Any other string leaves the
				// flag unchanged.
				if(s.equalsIgnoreCase(yesText)) {
					setScheduleEnabled(true);
				} else if(s.equalsIgnoreCase(noText)) {
					setScheduleEnabled(false);
				}
			}
		}
	};
	
	
	// ----------------------------------------------------------------------
	// implementation of task names
	public final ItemSequence getTaskNamesSequence(String namePrefix) {
		// Numbering starts at 1, and findMax takes the highest number already used by this
		// schedule's task names.
		return new ItemSequence(namePrefix, 1) {
			protected int findMax(String prefix) {
				return getMaxTaskName(prefix);
			}
			protected Object makeNew(String prefix, int seqno) {
				return ItemSequence.createDefaultName(prefix, seqno);
			}	
		};
	}
	
	
	// ----------------------------------------------------------------------
	// XML import/export
	
	@Override
	public synchronized final Element saveToXML(Document doc) {
		// create schedule xml tag
		Element elem = doc.createElement(XML_TAG_NAME);
		elem.setAttribute("id", this.getId());
		// create basic elements
		elem.appendChild(XML.createElementWithText(doc, "name", this.getName()));
		elem.appendChild(XML.createElementWithText(doc, "enabled", this.isScheduleEnabled()));
		if(this.getStartDate() != null) {
			// Dates are saved as yyyy-MM-dd, so the time of day is not kept.
			elem.appendChild(XML.createElementWithText(doc, "startDate", SAVE_LOAD_DATE_FORMAT.format(this.getStartDate())));
		}
		if(this.getEndDate() != null) {
			elem.appendChild(XML.createElementWithText(doc, "endDate", SAVE_LOAD_DATE_FORMAT.format(this.getEndDate())));
		}
		// save schedule weekdays
		elem.appendChild(this.getPeriodicity().saveToXML(doc));
		// save child tasks
		Element tasksElem = (Element) elem.appendChild(doc.createElement("tasks"));
		for(Task task : tasks) {
			tasksElem.appendChild(task.saveToXML(doc));
		}
		return elem;
	}
	
	@Override
	public synchronized final void restoreFromXML(Element elem) {
		// read schedule id
		String id = elem.getAttribute("id");
		assert id != null;
		this.setId(id);
		// read schedule name
		String name = XML.getChildElementText(elem, "name");
		assert name != null;
		this.setName(name);
		// read enabled property
		String enabled = XML.getChildElementText(elem, "enabled");
		assert enabled != null;
		// The flag is restored first, so the tasks created below do not cause an extra register or
		// unregister pass.
		this.setScheduleEnabled(Boolean.parseBoolean(enabled));
		// read optionally start and end dates
		String newStartDate = XML.getChildElementText(elem, "startDate");
		if(newStartDate != null) {
			try {
				this.setStartDate(SAVE_LOAD_DATE_FORMAT.parse(newStartDate));
			} catch(ParseException e) {
				// A date that cannot be parsed clears that bound. A missing element leaves the
				// current value.
				this.setStartDate(null);
			}
		}
		String newEndDate = XML.getChildElementText(elem, "endDate");
		if(newEndDate != null) {
			try {
				// The start is set before the end, so the clamp in setEndDate has the final say
				// when the saved end is before the saved start.
				this.setEndDate(SAVE_LOAD_DATE_FORMAT.parse(newEndDate));
			} catch(ParseException e) {
				this.setEndDate(null);
			}			
		}
		// read schedule weekdays
		SchedulerPeriodicity sp = new SchedulerPeriodicity();
		Element spElem = XML.getChildElement(elem, SchedulerPeriodicity.XML_TAG_NAME);
		if(spElem != null) {
			sp.restoreFromXML(spElem);
		}
		this.setPeriodicity(sp);
		// deserialize child tasks and create them
		Element tasksElem = XML.getChildElement(elem, "tasks");
		assert tasksElem != null;
		// Tasks are created last, so they see the restored dates, weekdays and flag.
		for(Element taskElem : XML.getChildElements(tasksElem, Task.XML_TAG_NAME)) {
			ModelItemFactory.createFromXML(taskElem, this);
		}
	}
}
