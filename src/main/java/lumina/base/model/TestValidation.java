package lumina.base.model;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import lumina.api.properties.IProperty;
import lumina.base.model.devices.IncandescentLampDevice;
import lumina.base.model.validators.DeviceConnectivityProblem;
import lumina.base.model.validators.DisconnectedNetworkProblem;
import lumina.base.model.validators.DuplicateAreaNumberProblem;
import lumina.base.model.validators.DuplicateChannelNumberProblem;
import lumina.base.model.validators.DuplicateNameProblem;
import lumina.base.model.validators.ValidationProblem;
import lumina.base.model.validators.ValidatorManager;
import lumina.bundles.drivers.ilight.SI2Protocol;
import lumina.network.DatapointInfoTable;
import lumina.network.sandbox.VirtualNetworkInterface;

import org.eclipse.swt.widgets.Display;

/**
 * Validation: the validators ProjectModel installs on a new project report problems on the
 * model's events and clear them when the fault is mended. The project's default interface is an
 * iLight SI2 gateway whose serial port is missing; a virtual interface is the connected one.
 */
public class TestValidation extends TestCase {

	private final ProjectModel model = ProjectModel.getInstance();
	private final List<String> events = new ArrayList<String>();
	private Project project;
	private SI2Protocol si2;
	private VirtualNetworkInterface vni;
	private Floor floor;

	protected void setUp() {
		Display.getDefault();
		project = model.newProject();
		si2 = new SI2Protocol();
		model.addInterface(project, si2);
		vni = new VirtualNetworkInterface();
		model.addInterface(project, vni);
		project.getValidatorManager().addValidationEventListener(new ValidatorManager.ValidationEventListener() {
			public void reportProblem(ModelItem item, ValidationProblem problem) {
				events.add("+" + problem.getClass().getSimpleName() + " " + item.getName());
			}

			public void clearProblem(ModelItem item, ValidationProblem problem) {
				events.add("-" + problem.getClass().getSimpleName() + " " + item.getName());
			}
		});
		floor = model.createFloor(project, null);
	}

	protected void tearDown() {
		while (Display.getDefault().readAndDispatch()) {
		}
		model.closeProject();
	}

	private static IProperty property(ModelItem item, String name) {
		return item.getPropertyManager().findPropertyByName(name);
	}

	private boolean has(ModelItem item, Class<?> kind) {
		for (ValidationProblem p : project.getValidatorManager().getProblemsFor(item)) {
			if (kind.isInstance(p)) {
				return true;
			}
		}
		return false;
	}

	/** Asserts these events happened, and forgets the events so far. */
	private void assertEvents(String... expected) {
		for (String e : expected) {
			assertTrue(e + " in " + events, events.contains(e));
		}
		events.clear();
	}

	/**
	 * Sibling names, area numbers and lamp channels that clash are flagged on every item of the
	 * clash, and cleared when one of them changes; an area number below 1 is refused.
	 */
	public void testConflicts() {
		Area a1 = model.createArea(floor, null);
		Area a2 = model.createArea(floor, null);
		Device l1 = model.createDevice(a1, IncandescentLampDevice.class.getName(), null);
		Device l2 = model.createDevice(a1, IncandescentLampDevice.class.getName(), null);
		String name = a2.getName();
		events.clear();

		model.renameItem(a2, a1.getName());
		assertTrue(has(a1, DuplicateNameProblem.class));
		assertEvents("+DuplicateNameProblem " + a1.getName(), "+DuplicateNameProblem " + a2.getName());
		model.renameItem(a2, name);
		assertFalse(has(a1, DuplicateNameProblem.class) || has(a2, DuplicateNameProblem.class));
		assertEvents("-DuplicateNameProblem " + a1.getName(), "-DuplicateNameProblem " + name);

		IProperty number = property(a2, Messages.getString("Area.areaNumber"));
		Object own = number.getValue();
		model.changeProperty(a2, number, "0");
		assertEquals(own, number.getValue());
		model.changeProperty(a2, number, Integer.toString(a1.getAreaNumber()));
		assertTrue(has(a2, DuplicateAreaNumberProblem.class));
		assertEvents("+DuplicateAreaNumberProblem " + a1.getName());
		model.changeProperty(a2, number, own.toString());
		assertFalse(has(a1, DuplicateAreaNumberProblem.class));
		assertEvents("-DuplicateAreaNumberProblem " + a2.getName());

		IProperty address = l2.getDriver().getPropertyManager().findPropertyByName("Address");
		Object free = address.getValue();
		model.changeProperty(l2, address, l1.getAddresses()[0]);
		assertTrue(has(l1, DuplicateChannelNumberProblem.class));
		assertEvents("+DuplicateChannelNumberProblem " + l2.getName());
		model.changeProperty(l2, address, free);
		assertFalse(has(l2, DuplicateChannelNumberProblem.class));
		assertEvents("-DuplicateChannelNumberProblem " + l1.getName());
	}

	/**
	 * An area on the gateway without its port is disconnected until it is moved to the connected
	 * interface; a lamp whose circuit goes offline has a problem until it is back online.
	 */
	public void testNetworkAndConnectivity() {
		Area area = model.createArea(floor, null);
		Device lamp = model.createDevice(area, IncandescentLampDevice.class.getName(), null);
		assertTrue(has(area, DisconnectedNetworkProblem.class));

		DatapointInfoTable circuits = (DatapointInfoTable) si2.getDatapointInfoProvider();
		circuits.setOffline(lamp.getAddresses()[0], System.currentTimeMillis());
		assertTrue(has(lamp, DeviceConnectivityProblem.class));
		assertEvents("+DeviceConnectivityProblem " + lamp.getName());
		circuits.setOnline(lamp.getAddresses()[0], System.currentTimeMillis());
		assertFalse(has(lamp, DeviceConnectivityProblem.class));
		assertEvents("-DeviceConnectivityProblem " + lamp.getName());

		model.changeProperty(area, property(area, Messages.getString("Area.interface")), vni.getGatewayConnectionName());
		assertSame(vni, area.getAreaInterface());
		assertFalse(project.getValidatorManager().hasProblems(area));
		assertEvents("-DisconnectedNetworkProblem " + area.getName());
	}
}
