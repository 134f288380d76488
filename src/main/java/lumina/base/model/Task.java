package lumina.base.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lumina.api.properties.IProperty;
import lumina.base.model.commands.CommandProperty;
import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;
import lumina.base.model.commands.DeviceCommandTypeRegistry;
import lumina.base.model.commands.NullDeviceCommand;
import lumina.extensions.base.properties.BooleanProperty;
import lumina.extensions.base.properties.ChoiceProperty;
import lumina.extensions.base.properties.ProxyProperty;
import lumina.extensions.base.properties.TimeProperty;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A task is associated with a <code>Schedule</code> and describes when the scheduled action on the device or group of devices
 * should occur.
 */
public class Task extends BaseNamedModelItem implements Comparable<Task> {

  public static final String ITEM_TYPE = "Task"; //$NON-NLS-1$

  public static final String XML_TAG_NAME = "task"; //$NON-NLS-1$

  public static final String TASK_ICON_PATH = "/icons/model/task.gif"; //$NON-NLS-1$

  public static final String NEW_TASK_DEFAULT_NAME = Messages.getString("Task.newTask"); //$NON-NLS-1$

  public static final String PARENT_SCHEDULE_PROPERTY_NAME = Messages.getString("Task.parentSchedule"); //$NON-NLS-1$

  public static final String TASK_TIME_PROPERTY_NAME = Messages.getString("Task.time"); //$NON-NLS-1$

  public static final String TASK_ACTION_PROPERTY_NAME = Messages.getString("Task.action"); //$NON-NLS-1$
  
  public static final String TASK_ACTION_PARAMETER_PROPERTY_NAME = Messages.getString("Task.parameter"); //$NON-NLS-1$

  public static final String TASK_ACTION_PARAMETER_DESCRIPTION = Messages.getString("Task.parameter.description"); //$NON-NLS-1$

  private static final int HOUR_MINUTES = 60;

  private static final int DAY_HOURS = 24;

  private DeviceCommand taskCommand = NullDeviceCommand.getInstance();

  private boolean taskEnabled = true;

  // Date is needed to achieve requirement of task time property, it has no other use
  private Date date;

  private int hours = 0;

  private int minutes = 0;

  private Schedule parentSchedule = null;

  // Will be turned to true through setReadyToSchedule() method when task is fully restored in memory.
  private boolean readyToSchedule = false;

  // Cron trigger that houses trigger describing fire times for a task
  private CronTrigger trigger = null;

  // Job detail which describes task job
  private JobDetail taskJobDetail = null;

  /**
   * Choices come from Queries for the current parent schedule. parse() strips the parent prefix
   * and resolves the name within that schedule's ancestor project.
   */
  private final IProperty parentScheduleProperty = new ChoiceProperty() {
    public String[] getChoices() {
      return Queries.getAllScheduleNames(parentSchedule);
    }

    public String getDescription() {
      return Messages.getString("Task.parentSchedule.description"); //$NON-NLS-1$
    }

    public String getName() {
      return PARENT_SCHEDULE_PROPERTY_NAME;
    }

    public Object getValue() {
      return parentSchedule;
    }

    @Override
    public boolean isCloneable() {
      return false;
    }

    public boolean isReadOnly() {
      return !Capabilities.canDo(Capabilities.Capability.TIMER_EDIT_TREE);
    }

    public final Object parse(String value) {
      String newScheduleName = Area.stripParentName(value);
      // XXX: MetaData: should delegate and it should fail
      // getValue() could be null (for example with new Timers), and then the query fails. Hence, the parent project of the timer is
      // retrieved...
      Project project = Queries.getAncestorProject(parentSchedule);
      return Queries.getScheduleByNameOrID(newScheduleName,project);
    }

    /*
     * (non-Javadoc)
     * 
     * @see lumina.base.model.BaseProperty#helperSetValue(java.lang.Object)
     */
    public void helperSetValue(Object value) {
      // Null and the current schedule are ignored, so selecting the same schedule again changes
      // nothing.
      if (value != null && value != parentSchedule)
        setParentSchedule((Schedule) value);
    }
  };

  private final IProperty timeProperty = new TimeProperty() {

    public boolean isReadOnly() {
      return !Capabilities.canDo(Capabilities.Capability.TIMER_EDIT_PROPERTIES);
    }

    public Object getValue() {
      return getXMLDate();
    }

    public String getName() {
      return TASK_TIME_PROPERTY_NAME;
    }

    public String getDescription() {
      return Messages.getString("Task.time.description"); //$NON-NLS-1$
    }

    @Override
    public void helperSetValue(Object value) {
      String s = (String)value;
      // We need to manually manage setting time because task has a date field that requires
      // us to support to cloning and accept strings. The date follows the time setTaskTime took,
      // so "7h30" shows as 07:30 and a refused "25:00" changes neither.
      setTaskTime(s);
      setXMLDate(getHours() + ":" + getMinutes());
    }

    public String[] getChoices() {
      return null;
    }
  };

  private final IProperty taskActionProperty = new CommandProperty() {

    public String getDescription() {
      return Messages.getString("Task.action.description"); //$NON-NLS-1$
    }

    public String getName() {
      return TASK_ACTION_PROPERTY_NAME;
    }

    public Object getValue() {
      return getTaskCommand().getDescription();
    }

    @Override
    public void helperSetValue(Object value) {
      DeviceCommand dc = (DeviceCommand)value;
      // setTaskCommand already points the parameter proxy at the new command's parameters.
      setTaskCommand(dc);
      // If the task command has no parameter it must go to the "" (void) state 
      // if parameter inputbox was not subject to a helperSetValue()
      if (!dc.hasParameter())
            taskActionParameterProperty.setValue("");
      taskActionParameterProperty.setSubject(dc.getParameters());
    }
  };

  private final ProxyProperty taskActionParameterProperty = new ProxyProperty();

  private final IProperty taskEnabledProperty = new BooleanProperty() {

    private final String yesOption = Messages.getString("Timer.isEnabledYes"); //$NON-NLS-1$

    private final String noOption = Messages.getString("Timer.isEnabledNo"); //$NON-NLS-1$

    public String[] getChoices() {
      return new String[] { yesOption, noOption };
    }

    public String getDescription() {
      return Messages.getString("Task.enable.property"); //$NON-NLS-1$
    }

    public String getName() {
      return DeviceTimer.ENABLED_PROPERTY_VALUE;
    }

    public Object getValue() {
      if (isTaskEnabled())
        return yesOption;
      else
        return noOption;
    }

    public boolean isReadOnly() {
      return !Capabilities.canDo(Capabilities.Capability.TIMER_EDIT_PROPERTIES);
    }

    public void helperSetValue(Object value) {
      // Matching is case-insensitive against the localized yes/no labels. Any other value, or a
      // non-string, leaves the flag unchanged.
      if (value instanceof String) {
        String s = (String) value;
        if (s.equalsIgnoreCase(yesOption))
          setTaskEnabled(true);
        else if (s.equalsIgnoreCase(noOption))
          setTaskEnabled(false);
      }
    }
  };

  /**
   * 
   * @param id
   *          an ID for the task
   * @param name
   *          the name of the task
   */
  public Task(String id, String name) {
    super(id, name);
    // Gives date a value from the start so getXMLDate() has something to format before any time is
    // set.
    setXMLDate("00:00"); //$NON-NLS-1$
    getPropertyManager().addProperty(parentScheduleProperty);
    getPropertyManager().addProperty(timeProperty);
    getPropertyManager().addProperty(taskActionProperty);
    // Until a command is set, the parameter proxy points at NO_PARAMETER.
    taskActionParameterProperty.setSubject(DeviceCommand.NO_PARAMETER);
    getPropertyManager().addProperty(taskActionParameterProperty);
    getPropertyManager().addProperty(taskEnabledProperty);
  }

  private String getXMLDate() {
    // Hours are formatted as two-digit 24-hour values, so 7 h 5 min becomes "07:05".
    DateFormat formatter = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
    return formatter.format(date);
  }

  private void setXMLDate(String time) {
    DateFormat formatter = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
    try {
      // On a parse failure, date keeps its previous value and no error is reported.
      date = formatter.parse(time);
    }
    catch (ParseException e) {
      // shouldn't throw an exception as we're parsing a date previously formatted by the same
      // formatter but just in case...
    }
  }

  /**
   * @return hours
   */
  public final int getHours() {
    return hours;
  }

  /**
   * @param newHours
   * Sets new value for hours. Value must be between 0 and 23
   */
  public final void setHours(int newHours) {
    // The valid range is 0 to 23 inclusive. Out-of-range values throw rather than wrap.
    if (newHours >= 0 && newHours < DAY_HOURS)
      hours = newHours;
    else {
      throw new IllegalArgumentException(
          "Hours must be between 0 and 23."); //$NON-NLS-1$
    }
  }

  /**
   * @return minutes
   */
  public final int getMinutes() {
    return minutes;
  }

  /**
   * @param newMinutes
   * Sets new value for minutes. Value must be between 0 and 59
   */
  public final void setMinutes(int newMinutes) {
    if (newMinutes >= 0 && newMinutes < HOUR_MINUTES)
      minutes = newMinutes;
    else {
      throw new IllegalArgumentException(
          "Minutes must be between 0 and 59."); //$NON-NLS-1$
    }
  }

  /**
   * Sets task time to a specific hour/minute
   * 
   * @param time Time in the following format "<hh>:<mm>", "<hh>h<mm>m" OR, "<hh>h<mm>"
   */
  public final void setTaskTime(String time) {
    // Accepts one or two hour digits, ":" or "h" as the separator in either case, and an optional
    // trailing "m". For example, "7:05", "07h05" and "7H5m" all give 7 hours 5 minutes.
    String patternStr = "^([0-2]?[0-9])(h|:)([0-5]?[0-9])m?$"; //$NON-NLS-1$
    Pattern pattern = Pattern
        .compile(patternStr, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(time);

    if (matcher.matches()) {
        int h = Integer.parseInt(matcher.group(1));
        int m = Integer.parseInt(matcher.group(3));
        // The pattern allows hours up to 29, for example "25:00". Such input fails this check and
        // the call returns without change, as does any string that does not match.
        if (h<DAY_HOURS && m <HOUR_MINUTES) {
           setHours(h);
           setMinutes(m);
           // Quartz is only touched once the task is ready and attached to a schedule. Before
           // that, this call just stores the time.
           if (readyToSchedule && parentSchedule != null)
                    parentSchedule.rescheduleTaskInQuartz(this);
        }
    }
  }

  /**
   * @return task command that is associated with the task
   */
  public final DeviceCommand getTaskCommand() {
    return taskCommand;
  }

  /**
   * Sets the task command and makes the action parameter property refer to the parameters of the new command.
   * 
   * @param command
   *          command to be set
   * 
   * @postcondition getTaskCommand() == command
   */
  public final void setTaskCommand(DeviceCommand command) {
    if (command == null) { throw new IllegalArgumentException(
        "The command cannot be null"); //$NON-NLS-1$
      }
    taskCommand = command;
    taskActionParameterProperty.setSubject(command.getParameters());
  }

  /**
   * Returns null when no trigger is set; otherwise returns the first fire time after now.
   */
  public final Date getNextFireTime() {
    if (trigger != null) {
      return trigger.getFireTimeAfter(new Date());
    }
    else
      return null;
  }

  @Override
  public final String toString() {
    return getName();
  }

  @Override
  public int hashCode() {
    // Uses a subset of the fields equals() compares, leaving out the name, so equal tasks still
    // hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + hours;
    result = prime * result + minutes;
    result = prime * result + ((taskCommand == null) ? 0 : taskCommand.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    final Task other = (Task) obj;
    if (getName() == null && other.getName() != null) return false;
    else if (getName() != null && !getName().equals(other.getName())) return false;
    if (hours != other.hours) return false;
    if (minutes != other.minutes) return false;
    if (taskCommand == null) {
      if (other.taskCommand != null) return false;
    }
    else if (!taskCommand.equals(other.taskCommand)) return false;
    return true;
  }

  /**
   * Compares two tasks by time.
   * 
   * @return -1 if "this" starts earlier, 1 if "this" starts later or 0 if both tasks have the same time.
   */
  public final int compareTo(Task obj) {
    final int startsEarlierThan = -1;
    final int startsLaterThan = 1;
    final int startsConcurrentWith = 0;
    // Orders by time of day only. Tasks at the same time compare as 0 even when their names or
    // commands differ, so this ordering is not consistent with equals().
    int objHours = obj.getHours();
    int objMinutes = obj.getMinutes();

    if (hours == objHours && minutes == objMinutes)
      return startsConcurrentWith;
    else if (hours < objHours || (hours == objHours && minutes < objMinutes))
      return startsEarlierThan;
    else if (hours > objHours || (hours == objHours && minutes > objMinutes))
      return startsLaterThan;
    else
      return startsConcurrentWith;
  }

  /**
   * @return parent schedule object
   */
  public final Schedule getParentSchedule() {
    return parentSchedule;
  }

  /**
   * Sets the parent schedule object.
   * @param schedule parent schedule
   */
  public final void setParentSchedule(Schedule schedule) {
    parentSchedule = schedule;
  }

  /**
   * @return enabled status of task
   */
  public final boolean isTaskEnabled() {
    return taskEnabled;
  }

  /**
   * Sets the enabled status of the task as well as schedule tasks jobs in Quartz scheduler
   * @param value Boolean value that changes the task's enabled status 
   */
  public final void setTaskEnabled(boolean value) {
    // Only a real change of state reaches Quartz. Setting the same value twice does nothing.
    if (value && !taskEnabled) {
      taskEnabled = value;
      // We schedule it only if it is safe to do so
      if (readyToSchedule && parentSchedule != null) {
        parentSchedule.registerTaskInQuartz(this);
      }
    }
    else if (!value && taskEnabled) {
      taskEnabled = value;
      // We unschedule it only if it is safe to do so and if is already enabled (though task jobs will not be scheduled if parent
      // schedule is disabled)
      if (readyToSchedule && parentSchedule != null) {
        parentSchedule.unregisterTaskInQuartz(this);
      }
    }
  }

  /**
   * @return Parameter value as string (if exists)
   */
  public final String getTaskActionParameter() {
    // Return parameter value as a string
    return taskActionParameterProperty.toString();
  }

  @Override
  public final String getItemType() {
    return ITEM_TYPE;
  }

  /**
   * The value is stored on the current command's parameters, so setting a command afterwards
   * replaces it. restoreFromXML therefore sets the action before the parameter.
   */
  public final void setTaskActionParameter(String parameter) {
    // If the current subject parameter does not reference the parameter of the
    // task command, mend the subject/parameter property relationship.
    if (taskActionParameterProperty.getSubject()!=getTaskCommand().getParameters()) {
      taskActionParameterProperty.setSubject(getTaskCommand().getParameters());
    }
    // Set the parameter's value
    taskCommand.getParameters().setValue(parameter);
  }

  @Override
  public final boolean canChangeName() {
    return true;
  }

  /**
   * @return readyToSchedule
   */
  public final boolean isReadyToSchedule() {
    return readyToSchedule;
  }

  /**
   * Sets readyToSchedule status of task to true, and schedules task with Quartz. Does nothing if the task is already ready to
   * schedule.
   *  
   * @precondition getParentSchedule() != null && Queries.getAncestorTimer(getParentSchedule()) != null
   */
  public final void setReadyToSchedule() {
    // Registration happens once, and repeat calls are no-ops.
    if (!readyToSchedule) {
      if (parentSchedule == null) { throw new IllegalStateException(
          "setReadyToSchedule() called but task does not have a schedule"); //$NON-NLS-1$
        }
      if (Queries.getAncestorTimer(parentSchedule) == null) { throw new IllegalStateException(
          "setReadyToSchedule() called but task does not have a timer"); //$NON-NLS-1$
        }
      // From here on, setTaskTime and setTaskEnabled forward their changes to the parent schedule.
      readyToSchedule = true;
      parentSchedule.registerTaskInQuartz(this);
    }
  }

  public final CronTrigger getTrigger() {
    return trigger;
  }

  /**
   * Sets task trigger.
   * 
   * @param t Trigger that is supposed to be associated with a task
   */
  public final void setTrigger(CronTrigger t) {
    trigger = t;
  }

  public final JobDetail getJob() {
    return taskJobDetail;
  }

  /**
   * Sets task detail job.
   * 
   * @param j Job detail that is supposed to be associated with a task
   */
  public final void setJob(JobDetail j) {
    taskJobDetail = j;
  }

  /**
   * Executes task and all of its associated commands immediately
   */
  public final void executeTaskNow() {
    // Run the task's command once on the timer's devices, with the checks a scheduled run makes;
    // its regular trigger stays as it is
    TaskJob.executeEnabledTask(this);
  }

  @Override
  public final Element saveToXML(Document doc) {
    Element elem = doc.createElement(XML_TAG_NAME);
    elem.setAttribute("id", getId()); //$NON-NLS-1$
    elem.appendChild(XML.createElementWithText(doc, "name", getName())); //$NON-NLS-1$
    elem.appendChild(XML.createElementWithText(doc, "enabled", isTaskEnabled())); //$NON-NLS-1$
    // The time is written from the formatted date, not from the hours and minutes fields.
    elem.appendChild(XML.createElementWithText(doc, "time", getXMLDate())); //$NON-NLS-1$
    elem.appendChild(XML.createElementWithText(doc, "action", getTaskCommand() != null ? getTaskCommand().getCommandType().getId() : "")); //$NON-NLS-1$ //$NON-NLS-2$
    elem.appendChild(XML.createElementWithText(doc, "parameter", getTaskActionParameter() != null ? getTaskActionParameter() : "")); //$NON-NLS-1$ //$NON-NLS-2$
    return elem;
    }

  @Override
  public final void restoreFromXML(Element elem) {
    String id = elem.getAttribute("id"); assert id!=null; //$NON-NLS-1$
    setId(id);
    String name = XML.getChildElementText (elem, "name"); assert name!=null; //$NON-NLS-1$
    setName(name);
    String enabled = XML.getChildElementText (elem, "enabled"); assert enabled!=null; //$NON-NLS-1$
    // On a task not yet ready to schedule, this only stores the flag. Quartz registration waits
    // for setReadyToSchedule().
    setTaskEnabled(Boolean.parseBoolean(enabled));
    String time = XML.getChildElementText (elem, "time"); assert time!=null; //$NON-NLS-1$
      setTaskTime(time);
      setXMLDate(time);
    String action = XML.getChildElementText (elem, "action"); //$NON-NLS-1$
    // An empty or unknown action id keeps the current command, which starts out as the
    // NullDeviceCommand.
    if (action!=null && action.length()>0) {
      DeviceCommandType t = DeviceCommandTypeRegistry.getInstance().getCommandTypeById(action);
      if (t!=null)
        setTaskCommand(t.createCommand());
    }
    String param = XML.getChildElementText(elem, "parameter"); //$NON-NLS-1$
    // An empty parameter is skipped, leaving the command's own parameter value in place.
    if (param!=null && param.length()>0) {
      setTaskActionParameter(param);
    }
  }
}
