package lumina;

import java.io.File;

import lumina.base.model.DeviceTimer;
import lumina.base.model.ProjectModel;
import lumina.base.model.devices.status.DeviceCommandTypes;

import org.eclipse.swt.widgets.Display;

/**
 * Starts the program: opens the project file given as the one argument (or a new project), runs
 * its interfaces and timers on the SWT event loop, and shuts down cleanly when the process is
 * stopped (SIGINT/SIGTERM).
 */
public final class Application {

	private static volatile boolean running = true;

	private Application() {
	}

	/**
	 * Creates the display the model posts to and opens the project. Command types are registered
	 * before any project is loaded, since tasks and panel actions restore their commands by id.
	 *
	 * @param projectPath the project file, or null for a new project
	 * @return the display whose event loop runs the program
	 * @throws Exception if the project file cannot be opened
	 */
	public static Display startup(String projectPath) throws Exception {
		Display display = Display.getDefault();
		DeviceCommandTypes.registerAllCommandTypes();
		ProjectModel model = ProjectModel.getInstance();
		model.applicationStartup();
		if (projectPath != null) {
			// the model keeps absolute project paths
			model.openProject(new File(projectPath).getAbsolutePath());
		} else {
			model.newProject();
		}
		return display;
	}

	/**
	 * Closes the project, which closes its interfaces, stops the timers' scheduler and reports the
	 * shutdown.
	 */
	public static void shutdown() throws Exception {
		ProjectModel model = ProjectModel.getInstance();
		DeviceTimer[] timers = model.getProject().getTimers();
		model.closeProject();
		// All timers share Quartz's one scheduler; stopScheduler skips it once it is shut down.
		for (DeviceTimer t : timers) {
			t.stopScheduler();
		}
		model.applicationShutdown();
	}

	public static void main(String[] args) throws Exception {
		final Display display;
		try {
			display = startup(args.length > 0 ? args[0] : null);
		} catch (Exception e) {
			System.err.println("Cannot open project " + args[0] + ": " + e);
			System.exit(1);
			return;
		}

		final Thread loop = Thread.currentThread();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			running = false;
			display.wake();
			try {
				loop.join();
			} catch (InterruptedException e) {
				// the process ends anyway
			}
		}));

		while (running) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		shutdown();
		display.dispose();
	}
}
