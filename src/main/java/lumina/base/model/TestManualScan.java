package lumina.base.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import lumina.api.properties.IProperty;
import lumina.license.Capabilities;
import lumina.network.AbstractGateway;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.VirtualNetworkInterface;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * Status scan of selected items: ProjectModel.runManualScan with a JFace selection makes
 * the interface's status poller ask the lamps of the selected floors for their status, on a
 * virtual interface in ON_REQUEST mode; in CONTINUOUS mode the poller scans by itself.
 */
public class TestManualScan extends TestCase {

	private final ProjectModel model = ProjectModel.getInstance();
	private VirtualNetworkInterface vni;
	private Floor f1, f2;
	private Area a1;
	private Device l1, l2, l3;

	protected void setUp() {
		Display.getDefault();
		Project project = model.newProject();
		vni = new VirtualNetworkInterface();
		model.addInterface(project, vni);
		f1 = model.createFloor(project, null);
		f2 = model.createFloor(project, null);
		a1 = model.createArea(f1, null);
		Area a2 = model.createArea(f2, null);
		l1 = model.createDevice(a1, TestTimers.Lamp.class.getName(), null);
		l2 = model.createDevice(a2, TestTimers.Lamp.class.getName(), null);
		l3 = model.createDevice(a2, TestTimers.Lamp.class.getName(), null);
	}

	protected void tearDown() {
		model.closeProject();
	}

	/** The lamps asked for their status by the next requests (at most n), until 1 s of quiet. */
	private List<Device> scanned(int n) throws InterruptedException {
		List<Device> lamps = new ArrayList<Device>();
		IProtocolMessage m;
		while (lamps.size() < n && (m = vni.getNext(1000)) != null) {
			assertEquals(IProtocolMessage.Kind.REQUEST, m.getKind());
			for (Device d : new Device[] { l1, l2, l3 }) {
				if (d.getAddresses()[0].equals(m.getNetworkAddress())) {
					lamps.add(d);
				}
			}
		}
		return lamps;
	}

	/** Sets the refresh mode as the property editor does (read-only there under EXPRESS). */
	private void refresh(IGateway.DeviceStatusPollMode mode) {
		IProperty p = vni.getPropertyManager().findPropertyByName(AbstractGateway.REFRESH_MODE_PROPERTY_NAME);
		assertEquals(!Capabilities.canDo(Capabilities.Capability.NETWORK_EDIT), p.isReadOnly());
		model.changeProperty(vni, p, mode.toString());
	}

	/**
	 * One pass over the lamps of the selected floors, the floor of the first selected item first,
	 * then the scan stops; a selection holding no floor item starts none.
	 */
	public void testManualScan() throws InterruptedException {
		model.runManualScan(new StructuredSelection(new Object[] { l2.getParentArea(), f1 }));
		List<Device> lamps = scanned(10);
		assertEquals(3, lamps.size());
		assertTrue(lamps.subList(0, 2).contains(l2) && lamps.subList(0, 2).contains(l3));
		assertSame(l1, lamps.get(2));

		model.runManualScan(new StructuredSelection(f1));
		assertEquals(Arrays.asList(l1), scanned(10));

		model.runManualScan(new StructuredSelection(model.createTimer(model.getProject(), null)));
		assertEquals(0, scanned(10).size());
	}

	/**
	 * In CONTINUOUS mode the poller scans every lamp over and over; a manual scan then narrows it to
	 * the selection, and ON_REQUEST stops it.
	 */
	public void testAutomaticScan() throws InterruptedException {
		refresh(IGateway.DeviceStatusPollMode.CONTINUOUS);
		List<Device> lamps = scanned(9);
		assertEquals(9, lamps.size());
		for (Device d : new Device[] { l1, l2, l3 }) {
			assertTrue(lamps.indexOf(d) != lamps.lastIndexOf(d));
		}

		model.runManualScan(new StructuredSelection(a1));
		lamps = scanned(6);
		assertEquals(6, lamps.size());
		for (Device d : lamps.subList(3, 6)) {
			assertSame(l1, d);
		}
		refresh(IGateway.DeviceStatusPollMode.ON_REQUEST);
		scanned(3);
		assertEquals(0, scanned(10).size());
	}
}
