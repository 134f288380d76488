package lumina.network;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

import lumina.base.model.Area;
import lumina.base.model.Project;
import lumina.base.model.ProjectModel;
import lumina.extensions.drivers.rs232rxtx.transport.RS232Driver;

import org.eclipse.swt.widgets.Display;

/**
 * Base of the tests that put a gateway on a serial port: the "gw" end of a socat pseudo-terminal
 * pair, whose "dev" end the test or a stand-in plays.
 */
public abstract class PtyGatewayTest extends TestCase {

	private File dir;
	private Process socat;

	protected void setUp() throws Exception {
		// the model posts device updates to this display: it must belong to the test's thread
		Display.getDefault();
		dir = Files.createTempDirectory("lumina-pty").toFile();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port("gw"), "pty,raw,echo=0,link=" + port("dev"))
				.start();
		for (int i = 0; i < 100 && !new File(port("dev")).exists(); i++) {
			Thread.sleep(50);
		}
	}

	protected void tearDown() throws Exception {
		try {
			ProjectModel.getInstance().closeProject();
		} finally {
			socat.destroy();
			socat.waitFor();
			dir.delete();
		}
	}

	protected String port(String name) {
		return new File(dir, name).getPath();
	}

	/** A new project with the gateway on the given port, one floor, one area. */
	protected static Area project(AbstractGateway gateway, String portName) {
		RS232Driver driver = new RS232Driver();
		driver.setPort(portName);
		gateway.setDefaultTransportDriverSettings(driver.getPropertySet());
		gateway.setTransportDriver(driver);
		ProjectModel model = ProjectModel.getInstance();
		Project p = model.newProject();
		model.addInterface(p, gateway);
		return model.createArea(model.createFloor(p, null), null);
	}
}
