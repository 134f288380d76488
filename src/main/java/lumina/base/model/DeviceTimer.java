package lumina.base.model;

import java.util.ArrayList;
import java.util.List;

import lumina.api.properties.IProperty;
import lumina.extensions.base.properties.BooleanProperty;
import lumina.kernel.sequences.ItemSequence;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Device timer model class (a timer contains schedules).
 * 
 */
public class DeviceTimer extends BaseNamedModelItem
{

  /** Item type.*/
  public final static String ITEM_TYPE = "Timer"; //$NON-NLS-1$
  
  /** Device timer icon path.*/
  public final static String DEVICE_TIMER_ICON_PATH = "/icons/model/timer.png"; //$NON-NLS-1$
  
  /** New device timer default name.*/
  public final static String NEW_DEVICE_TIMER_DEFAULT_NAME = Messages.getString("Timer.newTimer");
  
  /** Enabled property value.*/
	public final static String ENABLED_PROPERTY_VALUE = Messages.getString("Timer.enabled");

  /** XML tag name for timers.*/
	public static final String XML_TAG_NAME = "timer";

	/** Parent project.*/
	private Project parentProject;
  
  /** Enabled flag.*/
  private boolean timerEnabled;

  /** The list of schedules associated with this timer.*/
  private final List<Schedule> schedules;

  /**
   * The list of devices associated with this timer.
   */
  private final List<Device> devices;

  /** Master scheduler factory.*/
  private SchedulerFactory schedulerFactory;
  
  /** Master scheduler.*/
  private Scheduler scheduler;
  
  /**
   * Class constructor. Creates a new object with a given name and identification string.
   * 
   * @param name the name that will be assigned to the device
   * @param id the device Id
   */
  public DeviceTimer(String id, String name)
  {
    super(id, name);
    schedules = new ArrayList<Schedule>();
    devices = new ArrayList<Device>();
    // Field initializers, including timerEnabledProperty at the end of the class, have already run
    // once super returns, so the property registered next is not null.
    timerEnabled = true;
    // Set up device timer properties.
    getPropertyManager().addProperty(timerEnabledProperty);
    // Create a scheduler.
    try {
      schedulerFactory = new StdSchedulerFactory();
      // Quartz returns the scheduler already registered under the configured name, if one exists,
      // so timers built from the same default configuration share a single scheduler instance.
      scheduler = schedulerFactory.getScheduler();
      // Start the scheduler.
      startScheduler();
    }
    catch (SchedulerException ex) {
      // Wrapped in the unchecked LuminaException so the constructor declares no checked exception.
      // The timer is not created if the scheduler cannot start.
      throw new LuminaException("Error in timer creation.", ex);
    }
  }

  /**
   * Returns <code>true</code> if the name of the item can change.
   * 
   * @return <code>true</code> if the name of the schedule can change.
   */
  public final boolean canChangeName()
  {
    return true;
  }

  /**
   * Returns this item's type (defined by the class constant <code>ITEM_TYPE</code>, which is used
   * to assign an automatic name to the item at creation time, or when a copy is created.
   * 
   * @return type of this item
   */
  public final String getItemType()
  {
    return ITEM_TYPE;
  }
  
	/**
	 * Returns a parent <code>project</code> object.
	 * 
	 * @return parent project object.
	 */
  public final Project getParentProject() {
		return parentProject;
	}
	
	/**
	 * Sets a parent <code>project</code> object.
	 * 
	 * @param project parent project object.
	 */
	public final void setParentProject(final Project project) {
		this.parentProject = project;
	}	
  
  /**
   * Returns the <i>enabled</i> status of this timer.
   * 
   * @return <CODE>true</CODE> if the automatic device control is enabled by this timer, or <CODE>false</CODE> if the
   *         automatic control must be suspended for all devices associated with this timer.
   */
  public final boolean isTimerEnabled()
  {
    return timerEnabled;
  }

  /**
   * Sets the timer <i>enabled</i> status.
   * 
   * @param value new <i>enabled</i> status for the timer
   */
  public final void setTimerEnabled(boolean value)
  {
    // The flag is stored before the scheduler call, so it keeps the requested value even when
    // starting throws.
    timerEnabled = value;
    // Quartz's one scheduler is shared by every timer, so a disabled timer is not paused there:
    // TaskJob skips the tasks of a disabled timer.
    if (value) {
      try {
        startScheduler();
      }
      catch (SchedulerException ex) {
        // Activation failures carry the second, user-facing message as extra info.
        throw new LuminaException("An error occurred while activating the timer.",
            "The timer was not activated", ex);
      }
    }
  }

  /**
   * Returns all schedules associated with this timer.
   * 
   * @return an array of <code>Schedule</code> objects.
   */
  public final Schedule[] getSchedules()
  {
    // The array is a snapshot, so changing it does not change the schedule list.
    return schedules.toArray(new Schedule[schedules.size()]);
  }

  /**
   * Checks whether the current timer has schedule children.
   * 
   * @return <code>true</code> if the timer has schedules, <code>false</code> otherwise
   */
  public final boolean hasSchedules()
  {
    if (schedules.size() > 0) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Has a given schedule.
   * 
   * @param schedule a schedule to look for
   * @return <code>true</code> if the schedule belongs to this timer.
   */
  public final boolean hasSchedule(Schedule schedule)
  {
    return (schedules.contains(schedule));
  }

  /**
   * Adds a new schedule to this timer.
   * 
   * @param newSchedule the schedule that will be added
   */
  public final void addSchedule(final Schedule newSchedule)
  {
    if (newSchedule != null) {
      // Membership uses equals, so a schedule already held is ignored and its tasks are not
      // registered twice.
      if (!hasSchedule(newSchedule)) {
        schedules.add(newSchedule);
        newSchedule.setParentTimer(this);
        // Registers all the existing tasks for this schedule.
        newSchedule.registerAllTasksInQuartz();
      }
    }
  }

  /**
   * Adds schedules.
   * 
   * @param childSchedules child schedules.
   * @param target schedule next to which child objects must be added.
   */
  public final void addSchedules(final Schedule[] childSchedules, final Schedule target)
  {
    if (childSchedules != null) {
      List<Schedule> toBeInserted = new ArrayList<Schedule>(childSchedules.length);
      for (Schedule s : childSchedules) {
        // Only schedules already in this timer are skipped. A schedule repeated inside
        // childSchedules is inserted once per occurrence.
        if (!schedules.contains(s)) {
          toBeInserted.add(s);
        }
      }
      // A target that is null or not in the list gives -1, so the new schedules go to the front.
      // Example: with A, B, C and target B, index 1 inserts at 2, between B and C.
      int index = schedules.indexOf(target);
      final int insertPos;
      if ((index >= 0) && (index < schedules.size())) {
        insertPos = index + 1;
      }
      else {
        insertPos = 0;
      }
      schedules.addAll(insertPos, toBeInserted);
      // Registers all the existing tasks for this schedule.
      for (Schedule s : toBeInserted) {
        // Only newly inserted schedules get the parent link and task registration. Those already
        // present keep their place and registration.
        s.setParentTimer(this);
        s.registerAllTasksInQuartz();
      }
    }
  }

  /**
   * Removes an existing schedule from this timer.
   * 
   * @param sched the schedule that will be removed
   */
  public final void removeSchedule(Schedule sched)
  {
    if (sched != null) {
      if (hasSchedule(sched)) {
        // Removes the schedule.
        schedules.remove(sched);
        // Unregisters all the existing tasks for this schedule.
        sched.unregisterAllTasksInQuartz();
      }
    }
  }

  /**
   * Returns all devices associated with this timer.
   * 
   * @return an array of <code>Device</code> objects.
   */
  public final Device[] getDevices()
  {
    return devices.toArray(new Device[devices.size()]);
  }

  /**
   * Checks whether a given device belongs to the timer.
   * 
   * @param dev a device to check
   * @return <code>true</code> if the device belongs to the timer, <code>false</code> otherwise
   */
  public final boolean hasDevice(Device dev)
  {
    return devices.contains(dev);
  }

  /**
   * Adds new devices to this timer.
   * 
   * @param newDevice the device that will be added
   */
  public final void addDevice(Device newDevice)
  {
    if (newDevice != null) {
      if (!hasDevice(newDevice)) {
        devices.add(newDevice);
        // Keeps the link two-way: the device points back to this timer.
        newDevice.setDeviceTimer(this);
      }
    }
  }

  /**
   * Removes an existing device from this timer.
   * 
   * @param dev the device that will be removed
   */
  public final void removeDevice(Device dev)
  {
    if (dev != null) {
      if (hasDevice(dev)) {
        devices.remove(dev);
        // Clears the device's back link so it no longer refers to this timer.
        dev.setDeviceTimer(null);
      }
    }
  }

  /**
   * Starts the timer master scheduler, if it is not already started.
   * 
   * @throws SchedulerException in case the scheduler couldn't start.
   */
  public final void startScheduler() throws SchedulerException {
    // start is called only when the scheduler has never been started, so repeated calls are
    // harmless. This timer's schedules, which pauseScheduler may have paused, are resumed.
    if (! scheduler.isStarted() ) {
      scheduler.start();
    }
    for (Schedule s : schedules) {
      scheduler.resumeTriggerGroup(s.getId());
    }
  }
  
  /**
   * Stops the timer master scheduler.
   * 
   * @throws SchedulerException in case the scheduler couldn't stop.
   */
  public final void stopScheduler() throws SchedulerException {
    // A Quartz scheduler cannot be started again after shutdown, so this timer's scheduler stays
    // unusable after this call.
    if (! scheduler.isShutdown() ) {
      scheduler.shutdown();
    }
  }
  
  /**
   * Pauses the timer scheduler.
   * 
   * @throws SchedulerException in case the scheduler couldn't pause.
   */
  public final void pauseScheduler() throws SchedulerException {
    // Only this timer's trigger groups, one per schedule, are paused: other timers share the
    // scheduler. Nothing is paused if it was never started.
    if (scheduler.isStarted() ) {
      for (Schedule s : schedules) {
        scheduler.pauseTriggerGroup(s.getId());
      }
    }
  }
  
  /**
   * Adds the job to the Scheduler managed by this Timer.
   * 
   * @param job <code>JobDetail</code> instance.
   * @param trig <code>Trigger</code> instance.
   */
  public final void addJobToScheduler(JobDetail job, Trigger trig) {
    // When a job with this name and group already exists, the given trigger is discarded.
    // rescheduleJobInScheduler changes the timing of an existing job.
    try {
      // Does not add the job to the scheduler if the job already exists.
      if (scheduler.getJobDetail(job.getName(), job.getGroup()) == null) {
        scheduler.scheduleJob(job, trig);
      }
    }
    catch (SchedulerException ex) {
      throw new LuminaException("Error adding job schedule.", ex);
    }    
  }

  /**
   * Deletes the job fron the Scheduler managed by this Timer.
   * 
   * @param job <code>JobDetail</code> instance.
   */
  public final void deleteJobFromScheduler(JobDetail job) {
    try {
      // Does nothing if the job does not exists.
      String jobName = job.getName();
      String jobGroup = job.getGroup();
      if (scheduler.getJobDetail(jobName, jobGroup) != null) {
        // deleteJob also removes all triggers attached to the job.
        scheduler.deleteJob(jobName, jobGroup);
      }
    }
    catch (SchedulerException ex) {
      throw new LuminaException("Error deleting job schedule.", ex);
    }
  }
  
  /**
   * Reschedules the job with a new trigger.
   * @param job <code>JobDetail</code> instance.
   * @param trigger new <code>Trigger<code> instance.
   */
  public final void rescheduleJobInScheduler(JobDetail job, Trigger trigger) {
    try {
      // Quartz looks up the trigger to replace by these names, so this only works when a job's
      // trigger shares its name and group. If none matches, nothing is rescheduled and no
      // exception is raised.
      scheduler.rescheduleJob(job.getName(), job.getGroup(), trigger);
    }
    catch (SchedulerException ex) {
      throw new LuminaException("Error rescheduling job.", ex);
    }
  }
  
  /**
   * Updates the job in Quartz.
   * @param job <code>JobDetail<code> instance.
   */
  public final void updateJobInScheduler(JobDetail job) {
    try {
      // With replace set, the stored job definition is overwritten and its triggers are kept.
      // Quartz requires the job to be durable here; otherwise it throws and this method raises
      // LuminaException.
      scheduler.addJob(job, true);
    }
    catch (SchedulerException ex) {
      throw new LuminaException("Error updating job schedule.", ex);
    }
  }
  
  /**
   * Finds the max name inside the timer.
   * 
   * @param prefix the name prefix to check against
   * @return the max sequence number found for the given name prefix, or 0 if it is not possible to extract any
   *         sequence number.
   */
  private int getMaxScheduleName(String prefix)
  {
    // Starting at 0, a timer without schedules or without names matching the prefix yields 0.
    int maxSeq = 0;
    for (Schedule s : schedules) {
      int seq = ItemSequence.parseNameSequence(s.getName(), prefix);
      maxSeq = Math.max(maxSeq, seq);
    }
    return maxSeq;
  }

  /**
   * Returns a sequence of labels for the schedule items.
   * 
   * @param namePrefix prefix to generate item names.
   * @return a sequence from which it is possible to get progressive names.
   */
  public final ItemSequence getScheduleNamesSequence(String namePrefix)
  {
    return new ItemSequence(namePrefix, 1) {
      // Reads the live schedule list on each call, so names taken after the sequence was created
      // are still counted.
      protected int findMax(String prefix) {
        return getMaxScheduleName(prefix);
      }
      protected Object makeNew(String prefix, int seqno) {
        return ItemSequence.createDefaultName(prefix, seqno);
      }
    };
  }
  
  /**
   * Returns a string representation of the device timer (which is equal to its name).
   * 
   * @return a string representation of the object
   */
  public final String toString()
  {
    return getName();
  }

  // Serialization and deserialization support.
  /**
   * Serializes a timer as an XML element, to be associated to a given parent document.
   * 
   * @param doc Document to be associated with the XML fragment
   */
  public final Element saveToXML(final Document doc)
  {
    // Timer node.
    Element elem = doc.createElement(XML_TAG_NAME);

    // ID attribute.
    elem.setAttribute("id", getId());

    // Name property.
    elem.appendChild(XML.createElementWithText(doc, "name", getName()));
    // Enabled property.
    elem.appendChild(XML.createElementWithText(doc, "enabled", isTimerEnabled()));

    // Schedules.
    Element schedulesElem = (Element) elem.appendChild(doc.createElement("schedules"));
    // Schedules are written in their list order.
    for (Schedule sch : schedules) {
      schedulesElem.appendChild(sch.saveToXML(doc));
    }

    return elem;
  }

  /**
   * Restores a timer from its XML fragment. Subordinate objects will also be created, as necessary.
   * 
   * @param elem XML node that represents this timer
   */
  public final void restoreFromXML(final Element elem)
  {
    // Restore id.
    String id = elem.getAttribute("id");
    // These asserts run only with assertions enabled. Without them a missing value reaches the
    // setter unchecked.
    assert (id != null);
    setId(id);

    // Restore name.
    String name = XML.getChildElementText(elem, "name");
    assert (name != null);
    setName(name);

    // Restore enabled property.
    String enabled = XML.getChildElementText(elem, "enabled");
    assert (enabled != null);
    // setTimerEnabled also starts the scheduler for an enabled timer, so the restored state takes
    // effect at once. parseBoolean gives true only for "true" in any case, and any other text disables the
    // timer.
    setTimerEnabled(Boolean.parseBoolean(enabled));

    // Restore schedules.
    Element schedsElem = XML.getChildElement(elem, "schedules");
    assert (schedsElem != null);
    for (Element schedElem : XML.getChildElements(schedsElem, Schedule.XML_TAG_NAME)) {
      ModelItemFactory.createFromXML(schedElem, this);
    }
  }

  //-- Property management --------------------------------------------------------------------------------------------
  // Enabled property.
  private final IProperty timerEnabledProperty = new BooleanProperty() {
    private final String yes = Messages.getString("Timer.isEnabledYes");
    private final String no = Messages.getString("Timer.isEnabledNo");

    public String[] getChoices()
    {
      return new String[] { yes, no };
    }

    public String getDescription()
    {
      return Messages.getString("Timer.enabled.description");
    }

    public String getName()
    {
      return ENABLED_PROPERTY_VALUE;
    }

    public Object getValue()
    {
      // Returns the corresponding string into the UI.
      if (isTimerEnabled()) {
        // The value is the localized yes/no label, not a Boolean. helperSetValue expects the same
        // labels back.
        return yes;
      }
      else {
        return no;
      }
    }

    public boolean isReadOnly()
    {
      // Read-only is decided by the license capability each time it is asked.
      return !Capabilities.canDo(Capabilities.Capability.TIMER_EDIT_PROPERTIES);
    }

    public void helperSetValue(Object value)
    {
      // Matching ignores case. A non-string value or any other text leaves the timer unchanged.
      if (value instanceof String) {
        String s = (String) value;
        if (s.equalsIgnoreCase(yes)) {
          setTimerEnabled(true);
        }
        else if (s.equalsIgnoreCase(no)) {
          setTimerEnabled(false);
        }
      }
    }
  };
  //-------------------------------------------------------------------------------------------------------------------
}
