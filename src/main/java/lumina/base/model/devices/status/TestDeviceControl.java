/*
 * Drives devices through their status context menus, status properties and execute calls, and
 * reads back the frames their SI2 drivers put on a virtual network interface. setUp opens a new
 * project with one virtual interface that hands out SI2 drivers and answers area scans with an
 * empty job. It then creates the floor and area where create() places each device, and tearDown
 * disposes the shell and closes the project so the next test starts empty. Helpers select menu
 * items by text, pull the next command frame while skipping other kinds of message, and check that
 * no command arrives.
 */
package lumina.base.model.devices.status;

import junit.framework.TestCase;

import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.model.Project;
import lumina.base.model.ProjectModel;
import lumina.base.model.commands.Action;
import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.devices.BlindDevice;
import lumina.base.model.devices.ControlPanelDevice;
import lumina.base.model.devices.CurtainsDevice;
import lumina.base.model.devices.IncandescentLampDevice;
import lumina.bundles.drivers.ilight.DirectionDeviceDriver;
import lumina.bundles.drivers.ilight.IlightSequenceAddress;
import lumina.bundles.drivers.ilight.SI2DriverFactory;
import lumina.bundles.drivers.ilight.SI2Message;
import lumina.bundles.drivers.ilight.SI2Message.Header;
import lumina.bundles.drivers.ilight.SI2NetworkAddress;
import lumina.bundles.drivers.ilight.SI2UpDownDriver;
import lumina.extensions.drivers.x10.X10DriverFactory;
import lumina.extensions.drivers.x10.X10Message;
import lumina.extensions.drivers.x10.X10Message.X10MessageType;
import lumina.extensions.drivers.x10.X10NetworkAddress;
import lumina.network.EmptyMessageJob;
import lumina.network.IProtocolMessageJob;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.TesterDevice;
import lumina.network.sandbox.VirtualNetworkInterface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Status menus and properties reaching real iLight SI2 drivers in a project whose
 * interface is a virtual one; an X10 lamp's driver choosing dim or bright.
 */
public class TestDeviceControl extends TestCase {

	private VirtualNetworkInterface ni;
	private Area area;
	private Shell shell;

	protected void setUp() throws Exception {
		ProjectModel model = ProjectModel.getInstance();
		Project p = model.newProject();
		// Overriding the driver factory is what gives every device created in the area an SI2
		// driver whose frames land on this interface's queue.
		ni = new VirtualNetworkInterface("SI2", 10) {
			public IDeviceDriverFactory getDriverFactory() {
				return new SI2DriverFactory();
			}

			public IProtocolMessageJob requestAreaScan(Area a) {
				return EmptyMessageJob.getDefaultInstance();
			}
		};
		model.addInterface(p, ni);
		area = model.createArea(model.createFloor(p, null), null);
		shell = new Shell(Display.getDefault());
	}

	protected void tearDown() throws Exception {
		shell.dispose();
		ProjectModel.getInstance().closeProject();
	}

	private Device create(Class<?> deviceClass) {
		return ProjectModel.getInstance().createDevice(area, deviceClass.getName(), null);
	}

	private static Menu menuOf(Device d, Shell shell) {
		return d.getStatus().getContributionContextMenu(new Menu(shell));
	}

	/** Selects the menu item with that text, as a click does. */
	private static void select(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				// Listeners run at once on this thread, so the driver has already been asked to
				// send before sent() starts waiting.
				item.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		fail("no menu item " + text);
	}

	/** The next command frame sent to the gateway, as read back from its text; scans skipped. */
	private SI2Message sent() throws InterruptedException {
		IProtocolMessage m;
		do {
			// Each read waits up to 2000 ms, and a null means nothing arrived in time, which fails
			// the test. The frame is parsed back from its text, and only the first frame parsed is
			// returned.
			m = ni.getNext(2000);
			assertNotNull("nothing sent", m);
		} while (m.getKind() != IProtocolMessage.Kind.COMMAND);
		return SI2Message.parseCommand(null, m.toString())[0];
	}

	private void assertNothingSent() throws InterruptedException {
		IProtocolMessage m;
		// Drains messages until 300 ms pass with none, and fails on any command, naming its text;
		// this also empties the queue for later checks.
		while ((m = ni.getNext(300)) != null) {
			assertTrue(m.toString(), m.getKind() != IProtocolMessage.Kind.COMMAND);
		}
	}

	private static void assertFrame(SI2Message m, Header h, int channel, int level) {
		assertEquals(h, m.getHeader());
		assertEquals(channel, m.getChannel());
		assertEquals(level, m.getLevel());
	}

	public void testLampMenuAndProperties() throws Exception {
		Device lamp = create(IncandescentLampDevice.class);
		OnOffIntensityStatus s = (OnOffIntensityStatus) lamp.getStatus();
		// The channel of the lamp's first address is the one every frame below must carry.
		int ch = ((SI2NetworkAddress) lamp.getAddresses()[0]).getChannel();
		Menu menu = menuOf(lamp, shell);

		// Items are matched by text, and a command type's text is its name.
		select(menu, DeviceCommandTypes.TURN_DEVICE_ON.toString());
		// Turning on sends an SC frame at level 100, and the status follows.
		assertFrame(sent(), Header.SC, ch, 100);
		assertTrue(s.isSwitchedOn());
		select(menu, "50%");
		assertFrame(sent(), Header.SC, ch, 50);
		assertEquals(50, s.getIntensityPercent());

		// The switch property set to its off text sends level 0, yet the intensity percent stays
		// 50, as the later check shows.
		lamp.getStatus().getPropertyManager()
				.findPropertyByName(Messages.getString("OnOffIntensityStatus.switch"))
				.setValue(Messages.getString("OnOffIntensityStatus.off"));
		assertFrame(sent(), Header.SC, ch, 0);
		assertFalse(s.isSwitchedOn());

		// a level past 100% is dropped
		lamp.getStatus().getPropertyManager()
				.findPropertyByName(Messages.getString("OnOffIntensityStatus.intensity")).setValue(101);
		assertNothingSent();
		assertEquals(50, s.getIntensityPercent());
	}

	public void testBlindAndCurtainsMenus() throws Exception {
		Device blind = create(BlindDevice.class);
		SI2UpDownDriver driver = (SI2UpDownDriver) blind.getDriver();
		int up = driver.getPositiveDirectionChannel();
		int run = driver.getNegativeDirectionChannel();
		Menu menu = menuOf(blind, shell);
		// with a stop circuit: stop, separator, up, down
		assertEquals(4, menu.getItemCount());

		UpDownStatus status = (UpDownStatus) blind.getStatus();
		// Down sends two frames in this order: level 0 on the channel held in up, then level 100
		// on the one held in run.
		select(menu, UpDownStatus.DOWN_COMMAND.toString());
		assertFrame(sent(), Header.SC, up, 0);
		assertFrame(sent(), Header.SC, run, 100);
		assertEquals(Messages.getString("UpDownStatus.downStatus"), status.asString());
		// Stop clears only the run channel and leaves the other as it was.
		select(menu, UpDownStatus.STOP_COMMAND.toString());
		assertFrame(sent(), Header.SC, run, 0);
		assertTrue(status.isStopped());
		// the status property moves the blind as the menu does
		status.getPropertyManager().findPropertyByName(Messages.getString("UpDownStatus.statusName"))
				.setValue(Messages.getString("UpDownStatus.upStatus"));
		assertFrame(sent(), Header.SC, up, 100);
		assertFrame(sent(), Header.SC, run, 100);
		assertEquals(Messages.getString("UpDownStatus.upStatus"), status.asString());

		Device curtains = create(CurtainsDevice.class);
		OpenCloseStatus s = (OpenCloseStatus) curtains.getStatus();
		int open = ((DirectionDeviceDriver) curtains.getDriver()).getPositiveDirectionChannel();
		select(menuOf(curtains, shell), OpenCloseStatus.OPEN_COMMAND.toString());
		// Opening sends 100 on the positive channel, then a second SC frame whose channel and
		// level are not checked.
		assertFrame(sent(), Header.SC, open, 100);
		assertEquals(Header.SC, sent().getHeader());
		assertTrue(s.getDirection());
		// unknown text is ignored
		s.getPropertyManager().findPropertyByName(Messages.getString("OpenClosedStatus.statusName"))
				.setValue("Sideways");
		assertNothingSent();
	}

	public void testScenarioMenuAndSequences() throws Exception {
		// The actions are added before the menu is built, so the menu lists them.
		ControlPanelDevice panel = (ControlPanelDevice) create(ControlPanelDevice.class);
		panel.getPanelActions().add(new Action("Morning",
				new SetScenarioCommand.SetScenarioCommandType(1).createCommand()));
		panel.getPanelActions().add(new Action("Evening",
				new SetScenarioCommand.SetScenarioCommandType(2).createCommand()));
		ScenarioStatus s = (ScenarioStatus) panel.getStatus();
		Menu menu = menuOf(panel, shell);

		// OFF once, separator, then one item per action: item k selects scene k
		assertEquals(4, menu.getItemCount());
		// Index 3 follows OFF at 0, the separator at 1 and Morning at 2.
		assertEquals("Evening", menu.getItem(3).getText());
		select(menu, "Evening");
		// The SS frame names scene 2 and the panel's own area number, and the status text becomes
		// the action's label.
		SI2Message m = sent();
		assertEquals(Header.SS, m.getHeader());
		assertEquals(2, m.getScenario());
		assertEquals(area.getAreaNumber(), m.getArea());
		assertEquals("Evening", s.asString());
		select(menu, DeviceCommandTypes.TURN_SCENE_OFF.toString());
		assertEquals(0, sent().getScenario());
		s.getPropertyManager().findPropertyByName(ScenarioStatus.CURRENT_SCENARIO_PROPERTY_NAME).setValue(ScenarioStatus.OFF_STATUS);
		assertEquals(0, sent().getScenario());

		// scene 3 has no action: the property refuses it
		s.getPropertyManager().findPropertyByName(ScenarioStatus.CURRENT_SCENARIO_PROPERTY_NAME).setValue(3);
		assertNothingSent();
		// The refused value leaves the scene at 0, set by the OFF property just before.
		assertEquals(0, s.getCurrentScene());
		// a scenario command given the out-of-range text leaves the scene so, sending nothing
		DeviceCommand outOfRange = SetScenarioCommand.SET_SCENARIO_COMMAND_TYPE.createCommand();
		outOfRange.getParameters().setValue(ScenarioStatus.OUT_OF_RANGE_STATUS);
		// execute runs a command directly, bypassing the menu and the properties.
		panel.execute(outOfRange);
		assertNothingSent();
		assertEquals(ScenarioStatus.OUT_OF_RANGE_STATUS, s.asString());

		// Each sequence type carries its address, and executing start, pause and stop sends QS, QP
		// and QT frames in that order.
		IlightSequenceAddress seq = new IlightSequenceAddress(1, 2, 3, 4);
		panel.execute(new StartSequenceCommand.StartSequenceCommandType(seq).createCommand());
		m = sent();
		assertEquals(Header.QS, m.getHeader());
		assertEquals(seq, m.getSequenceAddress());
		panel.execute(new PauseSequenceCommand.PauseSequenceCommandType(seq).createCommand());
		assertEquals(Header.QP, sent().getHeader());
		panel.execute(new StopSequenceCommand.StopSequenceCommandType(seq).createCommand());
		assertEquals(Header.QT, sent().getHeader());
	}

	/** An X10 lamp: its driver compares the target with the level the status still holds. */
	public void testX10LampDims() throws Exception {
		// A tester device given an X10 driver and an on/off intensity status gets its own virtual
		// interface, which is opened and waited on until its queue is empty, so only the level
		// messages are read.
		TesterDevice lamp = new TesterDevice() {
			protected IDeviceDriver createDriver(IDeviceDriverFactory f) {
				return new X10DriverFactory().create(IOnOffIntensityDeviceDriver.class, this);
			}

			protected DeviceStatus createStatus() {
				return new OnOffIntensityStatus(this);
			}
		};
		lamp.getDriver().setAddresses(new INetworkAddress[] { new X10NetworkAddress('A', 1) });
		VirtualNetworkInterface x10 = (VirtualNetworkInterface) lamp.getDeviceInterface();
		x10.open();
		x10.waitEmptyQueue();
		OnOffIntensityStatus s = (OnOffIntensityStatus) lamp.getStatus();
		// Going to 60% is a rise from the level held before, so the driver sends BRIGHT. Then 20
		// is below the 60 the status still holds, so it sends DIM, and the status ends at 20.
		s.setIntensity(60, true);
		assertEquals(X10MessageType.BRIGHT, ((X10Message) x10.getNext(2000)).getProtocolMessageType());
		s.setIntensity(20, true);
		assertEquals(X10MessageType.DIM, ((X10Message) x10.getNext(2000)).getProtocolMessageType());
		assertEquals(20, s.getIntensityPercent());
	}
}
