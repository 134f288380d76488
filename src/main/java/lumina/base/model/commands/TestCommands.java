/*
 * Checks that commands keep their meaning when saved as a type id and parameter text and restored
 * through the shared registry, both for a task's command and for a control panel's actions, and
 * checks the equality rules this rests on. setUp registers every command type and creates an empty
 * DOM document before each test. Each test saves a model object, restores it into one with other
 * names and compares the two.
 */
package lumina.base.model.commands;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import lumina.api.properties.IProperty;
import lumina.base.model.Task;
import lumina.base.model.devices.ControlPanelDevice;
import lumina.base.model.devices.status.DeviceCommandTypes;
import lumina.base.model.devices.status.OpenCloseStatus;
import lumina.base.model.devices.status.SetIntensityCommand;
import lumina.base.model.devices.status.SetScenarioCommand;
import lumina.base.model.devices.status.UpDownStatus;
import lumina.kernel.util.xml.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Commands kept by id: a task's command and a control panel's actions saved and restored, and
 * the command-type rules they rest on.
 */
public class TestCommands extends TestCase {

	private Document doc;

	protected void setUp() throws Exception {
		// The registry is one shared instance, and registering again replaces entries by id, so
		// repeated setUp calls still keep one type per id.
		DeviceCommandTypes.registerAllCommandTypes();
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public void testTaskCommandSavedAndRestored() {
		Task task = new Task("T1", "wake");
		// the task's action is chosen by the command type's description, as the property editor does
		task.getPropertyManager().findPropertyByName(Task.TASK_ACTION_PROPERTY_NAME)
				.setValue(SetIntensityCommand.SET_INTENSITY_COMMAND_TYPE.getDescription());
		task.setTaskActionParameter("40");
		Element saved = task.saveToXML(doc);

		Task restored = new Task("T2", "other");
		restored.restoreFromXML(saved);
		assertEquals(task.getTaskCommand(), restored.getTaskCommand());
		assertEquals(40, ((SetIntensityCommand) restored.getTaskCommand()).getIntensity());

		// an id no type is registered under leaves the null command
		XML.getChildElement(saved, "action").setTextContent("NO_SUCH_COMMAND");
		restored = new Task("T3", "other");
		restored.restoreFromXML(saved);
		assertSame(NullDeviceCommand.getInstance(), restored.getTaskCommand());
	}

	public void testPanelActionsSavedAndRestored() {
		ControlPanelDevice panel = new ControlPanelDevice("D1", "panel");
		panel.getPanelActions().add(new Action("Morning",
				new SetScenarioCommand.SetScenarioCommandType(1).createCommand()));
		panel.getPanelActions().add(new Action("Evening",
				new SetScenarioCommand.SetScenarioCommandType(2).createCommand()));
		Element saved = panel.saveToXML(doc);

		ControlPanelDevice restored = new ControlPanelDevice("D2", "other");
		restored.restoreFromXML(saved);
		// The OFF action at index 0 plus the two added actions make three labels, with Evening
		// last.
		assertEquals(3, restored.getActionLabels().length);
		assertEquals("Evening", restored.getActionLabels()[2]);
		Element actions = XML.getChildElement(saved, "actions");
		// Saving the restored panel again must give an equal actions element, so the labels, type
		// ids and parameter texts all survived.
		assertTrue(actions.isEqualNode(XML.getChildElement(restored.saveToXML(doc), "actions")));

		// the old layout holds labels only: OFF first, then scenes numbered from 1
		saved.removeChild(actions);
		// The restored panel must save the same actions as the new layout did, so item Morning
		// becomes scene 1 and item Evening becomes scene 2.
		Element old = (Element) saved.appendChild(doc.createElement("scenarios"));
		old.appendChild(XML.createElementWithText(doc, "item", "Morning"));
		old.appendChild(XML.createElementWithText(doc, "item", "Evening"));
		restored = new ControlPanelDevice("D3", "old");
		restored.restoreFromXML(saved);
		assertTrue(actions.isEqualNode(XML.getChildElement(restored.saveToXML(doc), "actions")));

		// the property hands out a copy: edits to it do not reach the panel; EXPRESS may not edit it
		IProperty p = panel.getPropertyManager().findPropertyByName("Panel Actions");
		assertTrue(p.isReadOnly());
		((PanelActions) p.getValue()).getActions().get(1).restoreFromXML((Element) actions.getLastChild());
		assertEquals("Morning", panel.getActionLabels()[1]);
	}

	public void testCommandTypeRules() {
		DeviceCommandTypeRegistry registry = DeviceCommandTypeRegistry.getInstance();
		DeviceCommandType fifty = new SetIntensityCommand.SetIntensityCommandType(50);
		// The type built for 50 shares the generic type's id, so it is equal to it and hashes
		// alike.
		assertEquals(SetIntensityCommand.SET_INTENSITY_COMMAND_TYPE, fifty);
		assertEquals(SetIntensityCommand.SET_INTENSITY_COMMAND_TYPE.hashCode(), fifty.hashCode());
		assertEquals(UpDownStatus.STOP_COMMAND, OpenCloseStatus.STOP_COMMAND);
		assertFalse(UpDownStatus.UP_COMMAND.equals(UpDownStatus.DOWN_COMMAND));
		// Since types are equal by id, commands can differ only by parameter text: two commands
		// from the 50 type match, while one from a 75 type does not.
		assertEquals(fifty.createCommand(), fifty.createCommand());
		assertFalse(fifty.createCommand().equals(
				new SetIntensityCommand.SetIntensityCommandType(75).createCommand()));

		assertSame(DeviceCommandTypes.TURN_DEVICE_ON, registry.getCommandTypeById("DEVICE_ON"));
		assertNull(registry.getCommandTypeById("NO_SUCH_COMMAND"));
		// The null command's type id is never registered, so looking it up gives null.
		assertNull(registry.getCommandTypeById(NullDeviceCommand.getInstance().getCommandType().getId()));
	}
}
