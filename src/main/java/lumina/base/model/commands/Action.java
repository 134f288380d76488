package lumina.base.model.commands;

import lumina.kernel.util.xml.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A labelled command of a control panel.
 */
public class Action implements Cloneable {

	private String label;
	private DeviceCommand command;

	public Action() {
		this("", NullDeviceCommand.getInstance()); //$NON-NLS-1$
	}

	public Action(final String label, final DeviceCommand command) {
		this.label = label;
		this.command = command;
	}

	public boolean canEditCommand() {
		return true;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return a copy of the same class holding a new command of the same type and parameter
	 */
	Action copy() {
		final Action a;
		try {
			a = (Action) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		a.command = newCommand(command.getCommandType(), command.getParameters().toString());
		return a;
	}

	/**
	 * A new command of the type (the null command for none) with the parameter text, if any.
	 */
	private static DeviceCommand newCommand(final DeviceCommandType type, final String parameter) {
		final DeviceCommand c = type != null ? type.createCommand() : NullDeviceCommand.getInstance();
		if (parameter != null && parameter.length() > 0) {
			c.getParameters().setValue(parameter);
		}
		return c;
	}

	/**
	 * Writes the label, the command type id and the parameter text.
	 */
	public Element saveToXML(final Document doc) {
		final Element elem = doc.createElement("action"); //$NON-NLS-1$
		elem.appendChild(XML.createElementWithText(doc, "label", label)); //$NON-NLS-1$
		elem.appendChild(XML.createElementWithText(doc, "command", command.getCommandType().getId())); //$NON-NLS-1$
		elem.appendChild(XML.createElementWithText(doc, "parameter", command.getParameters().toString())); //$NON-NLS-1$
		return elem;
	}

	/**
	 * Creates a command of the registered type and sets its parameter text; an unknown type
	 * gives the null command.
	 */
	public void restoreFromXML(final Element elem) {
		label = XML.getChildElementText(elem, "label"); //$NON-NLS-1$
		final DeviceCommandType t = DeviceCommandTypeRegistry.getInstance().getCommandTypeById(
				XML.getChildElementText(elem, "command")); //$NON-NLS-1$
		command = newCommand(t, XML.getChildElementText(elem, "parameter")); //$NON-NLS-1$
	}
}
