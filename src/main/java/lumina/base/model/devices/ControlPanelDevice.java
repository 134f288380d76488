/*
 * Models a control panel as a device whose state is a list of labeled scenario actions, starting
 * with an OFF entry whose command cannot be edited. The property editor reaches the list through
 * panelActionsProperty, which hands out copies and stores new objects back. saveToXML and
 * restoreFromXML persist the list as an actions element, and restoreFromXML also reads an older
 * scenarios layout of plain labels, numbering them after OFF. isInRange checks scenario numbers
 * against the list size.
 */
package lumina.base.model.devices;

import lumina.api.properties.AbstractProperty;
import lumina.api.properties.AbstractPropertyType;
import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.DeviceType;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.model.commands.Action;
import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.PanelActions;
import lumina.base.model.devices.paneltypes.PanelType;
import lumina.base.model.devices.paneltypes.ScenarioPanelType;
import lumina.base.model.devices.status.DeviceCommandTypes;
import lumina.base.model.devices.status.ScenarioStatus;
import lumina.base.model.devices.status.SetScenarioCommand;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;
import lumina.network.drivers.IScenarioDeviceDriver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Control panel device
 * Implements a set of predefined scenario buttons.
 */
public class ControlPanelDevice extends Device {
    private static final String DEVICE_TYPE_NAME = Messages.getString("ControlPanelDevice.deviceTypeName"); //$NON-NLS-1$

    /**
     * One instance is shared by every control panel, and each getPanelType call returns a new
     * ScenarioPanelType.
     */
    public static final DeviceType DEVICE_TYPE = new AbstractDeviceType(DEVICE_TYPE_NAME) {
        @Override
        public String getDefaultIcon() {
            return "icons/devices/control_panel.png";
        }

        @Override
        public PanelType getPanelType() {
            return new ScenarioPanelType();
        }
    };

    /**
     * Represents the action list and makes it possible to show a specialized user interface.
     */
    public static class PanelActionsPropertyType extends AbstractPropertyType {
    }

    private IProperty panelActionsProperty = new AbstractProperty(new PanelActionsPropertyType()) {

        @Override
        public String[] getChoices() {
            // There is no fixed list of choices, because the value is a whole PanelActions rather
            // than one of several strings.
            return null;
        }

        public String getDescription() {
            return Messages.getString("ControlPanelDevice.labelsForEachAction"); //$NON-NLS-1$
        }

        public String getName() {
            return Messages.getString("ControlPanelDevice.panelActions"); //$NON-NLS-1$
        }

        @Override
        public Object getValue() {
            // Returns a copy of the panel actions
            return new PanelActions(panelActions);
        }

        public boolean isReadOnly() {
            boolean canEditLabels = (ControlPanelDevice.this.panelActions.size() >= 0);

            // Editing requires the license capability for scenario properties; without it the
            // property is read-only.
            if (!Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROP_SCENARIO) || !canEditLabels) {
                return true; // forbid editing
            }

            return false;
        }

        public void helperSetValue(final Object value) {
            // A null or non-PanelActions value is ignored and the current actions stay. A
            // PanelActions goes through setPanelActions, which builds a new object from it.
            if (value == null) {
                return;
            }

            if (value instanceof PanelActions) {
                setPanelActions((PanelActions) value);
            }
        }
    };

    /**
     * Starts empty; the constructor adds the OFF action, and restoreFromXML clears and rebuilds
     * the list.
     */
    private PanelActions panelActions = new PanelActions();
    /**
     * Only stored and returned by the accessors below; nothing in this class changes behavior on
     * it.
     */
    private boolean editMode;

    public void setPanelActions(PanelActions panelActions) {
        // Builds a new PanelActions from the argument instead of keeping the caller's reference,
        // so the device holds its own list object.
        this.panelActions = new PanelActions(panelActions);
    }

    public ControlPanelDevice(final String id, final String name) {
        super(id, name);
        // The property is registered before any action exists, but its getValue reads the list at
        // call time, so it also sees the OFF action added below.
        this.getPropertyManager().addProperty(panelActionsProperty);
        this.setType(DEVICE_TYPE);

        // The OFF action is an anonymous subclass so that canEditCommand returns false and its
        // turn-scene-off command stays fixed.
        this.panelActions.add(new Action("OFF", restoreFromInt(ScenarioStatus.OFF_SCENARIO_NUMBER)) { //$NON-NLS-1$

            @Override
            public boolean canEditCommand() {
                return false;
            }

        });
    }

    @Override
    public final IDeviceDriver createDriver(final IDeviceDriverFactory driverFactory) {
        return driverFactory.create(IScenarioDeviceDriver.class, this);
    }

    @Override
    public final DeviceStatus createStatus() {
        return new ScenarioStatus(this);
    }

    public final String[] getActionLabels() {
        return this.panelActions.elementsLabels();
    }

    /**
     * @param scenario The test scenario
     * @return true if the scenario is in range.
     */
    public final boolean isInRange(final int scenario) {
        // Valid scenarios run from 0 (OFF, action 0) to size() - 1; with 3 actions 0 through 2
        // pass and 3 fails.
        final int scenarioLimit = this.panelActions.size();
        if ((scenario >= 0) && (scenario < scenarioLimit)) {
            return true;
        }
        return false;
    }

    @Override
    public final Element saveToXML(final Document doc) {

        Element elem = super.saveToXML(doc);

        // A single actions child holds every action in list order, the OFF entry included. This is
        // the shape the new-format branch of restoreFromXML reads back.
        Element panelElement = (Element) elem.appendChild(doc.createElement("actions")); //$NON-NLS-1$

        for (Action a : this.panelActions.getActions()) {
            panelElement.appendChild(a.saveToXML(doc));
        }

        return elem;
    }

    protected static final DeviceCommand restoreFromInt(int i) {
        // The OFF number maps to the turn-scene-off command. Any other number, even one outside
        // the list, becomes a set-scenario command for that number.
        if (i == ScenarioStatus.OFF_SCENARIO_NUMBER) {
            return DeviceCommandTypes.TURN_SCENE_OFF.createCommand();
        } else {
            return new SetScenarioCommand.SetScenarioCommandType(i).createCommand();
        }
    }

    @Override
    public final void restoreFromXML(final Element elem) {

        super.restoreFromXML(elem);

        // We need to fix scenarios that have different formats
        // First, let's check if we have the old one
        this.panelActions.clear();
        // The list was just cleared because the constructor already inserted an OFF action that
        // would otherwise appear twice. A scenarios child marks the older layout.
        Element scenarioElem = XML.getChildElement(elem, "scenarios");
        if (scenarioElem != null) {
            // The older layout stores no OFF entry, so it is recreated with the same fixed
            // command.
            this.panelActions.add(new Action("OFF", restoreFromInt(ScenarioStatus.OFF_SCENARIO_NUMBER)) { //$NON-NLS-1$

                @Override
                public boolean canEditCommand() {
                    return false;
                }

            });
            // Labels get scenario numbers from 1 upward in document order. Items Day and Night
            // become actions 1 and 2 after OFF, so isInRange then accepts 0 to 2.
            int oldIntScenario = 1;
            for (Element itemElem : XML.getChildElements(scenarioElem, "item")) { //$NON-NLS-1$
                String label = itemElem.getTextContent();
                Action a = new Action(label, restoreFromInt(oldIntScenario));
                this.panelActions.add(a);
                oldIntScenario++;
            }
        } else {
            // New format, load as a XML tree
            Element actionsElem = XML.getChildElement(elem, "actions");
            // The new layout needs an actions child. Each action element restores its own label
            // and command, and OFF comes back only because saveToXML wrote it.
            assert actionsElem != null;
	        for (Element actionElem : XML.getChildElements(actionsElem, "action")) { //$NON-NLS-1$
                Action a = new Action();
                a.restoreFromXML(actionElem);
                this.panelActions.add(a);
            }
        }

    }

    public final boolean isEditMode() {
        return this.editMode;
    }

    public final PanelActions getPanelActions() {
        // Returns the live list, unlike the property's getValue copy, so changes made through it
        // alter the device directly.
        return this.panelActions;
    }

    public final void setEditMode(final boolean mode) {
        this.editMode = mode;
    }
}
