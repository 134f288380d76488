package lumina;

import java.io.File;

import junit.framework.TestCase;

import lumina.base.model.Project;
import lumina.base.model.ProjectModel;
import lumina.base.model.commands.DeviceCommandTypeRegistry;
import lumina.base.model.devices.status.DeviceCommandTypes;
import lumina.network.gateways.api.IGateway;
import lumina.network.sandbox.VirtualNetworkInterface;

import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public class TestApplication extends TestCase {

	private File projectFile;

	protected void setUp() throws Exception {
		projectFile = File.createTempFile("lumina", ".lprj");
	}

	protected void tearDown() throws Exception {
		ProjectModel.getInstance().closeProject();
		projectFile.delete();
	}

	/**
	 * The start's own path: command types registered, the project opened with its interface, and
	 * the shutdown closing the interface and stopping the timers' scheduler.
	 */
	public void testStartupAndShutdown() throws Exception {
		ProjectModel model = ProjectModel.getInstance();
		Project p = model.newProject();
		model.addInterface(p, new VirtualNetworkInterface("Virtual", 50));
		model.saveProjectAs(projectFile.getPath());
		model.closeProject();

		// given as the user types it, relative to the working folder
		Application.startup(new File("").getAbsoluteFile().toPath().relativize(projectFile.toPath()).toString());
		assertNotNull(DeviceCommandTypeRegistry.getInstance().getCommandTypeById(
				DeviceCommandTypes.TURN_DEVICE_ON.getId()));
		IGateway gateway = model.getProject().getNetworkInterfaceManager().getInterfaces()[0];
		assertTrue(gateway.isOpen());
		model.createTimer(model.getProject(), null);
		// the timers' one shared scheduler
		Scheduler quartz = new StdSchedulerFactory().getScheduler();
		assertTrue(quartz.isStarted());

		Application.shutdown();
		assertFalse(gateway.isOpen());
		assertTrue(quartz.isShutdown());
	}

	/**
	 * A file that is not a project is reported and the program ends with status 1.
	 */
	public void testStartWithBadFile() throws Exception {
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Application.class.getName(), projectFile.getPath())
				.redirectErrorStream(true).start();
		String output = new String(java.getInputStream().readAllBytes());
		assertEquals(output, 1, java.waitFor());
		assertTrue(output, output.contains(projectFile.getPath()));
	}
}
