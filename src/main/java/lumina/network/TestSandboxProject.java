package lumina.network;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import lumina.base.model.Device;
import lumina.base.model.Project;
import lumina.base.model.ProjectModel;
import lumina.base.model.Queries;
import lumina.base.model.devices.status.OnOffIntensityStatus;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.DummyMessage;
import lumina.network.sandbox.TesterDeviceDriver;
import lumina.network.sandbox.VirtualNetworkInterface;

/**
 * A project file whose interface is the sandbox's virtual interface opens and runs
 * without hardware, and its lamps take the commands the sandbox driver models.
 */
public class TestSandboxProject extends TestCase {

	private static final String PROJECT_XML = "<project id='P9' version='1'><name>Sandbox</name><description/>"
			+ "<defaultInterface>Virtual Interface</defaultInterface><interfaces>"
			+ "<protocol class='lumina.network.sandbox.VirtualNetworkInterface'><name>Virtual</name>"
			+ "<messageinterval>20</messageinterval></protocol>"
			+ "<protocol class='lumina.network.sandbox.NoSuchInterface'><name>Gone</name></protocol>"
			+ "</interfaces><timers/><floors><floor id='F1'><name>Floor</name><areas><area id='A1'>"
			+ "<name>Hall</name><areaNumber>1</areaNumber><interface/><devices>"
			+ "<device class='lumina.base.model.devices.IncandescentLampDevice' id='D1'><name>Lamp</name>"
			+ "<powerConsumption>0</powerConsumption><isVisible>false</isVisible><xCoord>0</xCoord>"
			+ "<yCoord>0</yCoord><timer/></device></devices></area></areas></floor></floors></project>";

	private File file;

	protected void setUp() throws Exception {
		file = File.createTempFile("sandbox", ".zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("project.xml"));
		zip.write(PROJECT_XML.getBytes("UTF-8"));
		zip.close();
	}

	protected void tearDown() {
		ProjectModel.getInstance().closeProject();
		file.delete();
	}

	/**
	 * The virtual interface is created from its class name, opened with the project and given
	 * the device drivers; a message a device's driver submits goes out through it. An unknown
	 * interface class becomes a NullNetworkInterface.
	 */
	public void testOpenSandboxProject() throws Exception {
		Project p = ProjectModel.getInstance().openProject(file.getPath());
		IGateway[] interfaces = p.getNetworkInterfaceManager().getInterfaces();
		assertEquals(2, interfaces.length);
		assertTrue(interfaces[1] instanceof NullNetworkInterface);
		VirtualNetworkInterface ni = (VirtualNetworkInterface) interfaces[0];
		assertTrue(ni.isOpen());
		assertEquals(20, ni.getMessageInterval());

		Device lamp = Queries.getAllDevices(p)[0];
		assertTrue(lamp.getDriver() instanceof TesterDeviceDriver);
		((OnOffIntensityStatus) lamp.getStatus()).switchOn(true, true);
		assertEquals(new TesterDeviceDriver.SwitchOn(0),
				((TesterDeviceDriver) lamp.getDriver()).getNextOperation());
		IProtocolMessage on = new DummyMessage(ni, "on", 1, IProtocolMessage.Kind.COMMAND);
		lamp.getDispatcher().schedule(on, 0);
		Utility.assertMessage(on, ni.getNext(1000));
	}
}
