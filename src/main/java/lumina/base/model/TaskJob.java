package lumina.base.model;

import org.eclipse.swt.widgets.Display;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job that is executed by Quartz scheduler within DeviceTimer. Lists all of the devices that are associated to a task, and executes
 * the task through <code>ProjectModel</code> on the display thread.
 */
public class TaskJob implements Job {

  public TaskJob() {
	}

  /**
   * Execution is handed to the SWT display thread, and the run is dropped if the display has been
   * disposed by the time it gets there.
   */
  private static void executeTask (final Task task, final Device[] affectedDevices) {
      final Display display = Display.getDefault();
      if (display != null) {
    	  display.asyncExec(new Runnable() {
    		  public void run() { 
    			  if ( ! display.isDisposed() ) 
    				  ProjectModel.getInstance().executeTaskWithNotification(task, affectedDevices);
    		  }
    	  });
      } else {
		  ProjectModel.getInstance().executeTaskWithNotification(task, affectedDevices);
      }
  }
  
  /**
   * Runs against all devices of the task's timer without the enabled checks that execute()
   * performs.
   */
  public static void executeTask (Task task) {
	DeviceTimer dt = Queries.getAncestorTimer (task);
    Device[] devices = Queries.getAllDevicesByTimer (dt);
    executeTask(task,devices);
  }
    
  public static boolean hasAffectedDevices (Task task) {
      DeviceTimer dt = Queries.getAncestorTimer (task);
      Device[] devices = Queries.getAllDevicesByTimer (dt);
      if (devices.length > 0)
          return true;
    else 
          return false;
  }
    
  /**
   * Runs the task on its timer's devices only when the timer, its schedule and the task are
   * enabled and the task has a command. The enabled state and the device list are both read at
   * run time, so disabling the timer, the schedule or the task stops runs even while its trigger
   * stays registered.
   */
  static void executeEnabledTask(Task task) {
    DeviceTimer dt = Queries.getAncestorTimer(task);

    Schedule parentSchedule = task.getParentSchedule();

    if (dt.isTimerEnabled() && parentSchedule.isScheduleEnabled() && task.isTaskEnabled() && task.getTaskCommand() != null) {
      Device[] devices = Queries.getAllDevicesByTimer(dt);
      executeTask(task,devices);
    }
  }

  /**
   * Executes the Task in the job context through ProjectModel
   * 
   * @param context job execution context
   */
  public final void execute(JobExecutionContext context) throws JobExecutionException {

    JobDataMap dataMap = context.getJobDetail().getJobDataMap();

    // The job data must hold the Task under the key "task".
    executeEnabledTask((Task) dataMap.get("task")); //$NON-NLS-1$
  }
}
