/*
 * Checks ScenarioStatus: the scene number it stores, its reset by sceneOff, and how asString names
 * a scene through the actions of a control panel. Most tests take the status from a
 * TesterScenarioDevice. The panel test builds a ControlPanelDevice and wraps it in a new
 * ScenarioStatus so that it can fill the panel's action list first.
 */
package lumina.base.model.devices.status;

import junit.framework.TestCase;

import lumina.base.model.commands.Action;
import lumina.base.model.commands.NullDeviceCommand;
import lumina.base.model.commands.PanelActions;
import lumina.base.model.devices.ControlPanelDevice;
import lumina.network.sandbox.TesterDevice;
import lumina.network.sandbox.TesterScenarioDevice;

/**
 * Class containing scenario devices status tests.
 */
public class TestScenarioStatus extends TestCase {

    /**
     * Tests setting of a scene.
     */
    public void testSetScenario() {
        TesterDevice d = new TesterScenarioDevice();
        ScenarioStatus s = (ScenarioStatus) d.getStatus();
        // A new status reports scene 0, and any number set afterwards is read back as given.
        assertEquals(0, s.getCurrentScene());
        s.setCurrentScene(1, false);
        assertEquals(1, s.getCurrentScene());
        s.setCurrentScene(7, false);
        assertEquals(7, s.getCurrentScene());
    }

    /**
     * Tests turning the scenario off.
     */
    public void testOff() {
        TesterDevice d = new TesterScenarioDevice();
        ScenarioStatus s = (ScenarioStatus) d.getStatus();
        s.setCurrentScene(7, false);
        assertEquals(7, s.getCurrentScene());
        // Turning the scene off brings the number back to 0, the same value a new status starts
        // with.
        s.sceneOff(false);
        assertEquals(0, s.getCurrentScene());
    }

    /**
     * Placeholder for duplicate command response tests.
     */
    public void testDuplicateCommandResponse() {
    }

    /**
     * Tests panel scenario actions.
     */
    public void testOutOfRangeScenario() {

        ControlPanelDevice c = new ControlPanelDevice("00", "cp");
        ScenarioStatus s = new ScenarioStatus(c);
        PanelActions panelActions = c.getPanelActions();
        panelActions.add(new Action("Action1", NullDeviceCommand.getInstance()));
        panelActions.add(new Action("Action2", NullDeviceCommand.getInstance()));

        // Scene 2 names the second of the two added actions, so scene numbers count from 1 into
        // the panel's action list.
        s.setCurrentScene(2, false);
        assertEquals(2, s.getCurrentScene());
        assertEquals("Action2", s.asString());

        //This scene is out of range.
        //Scene gets set, but asString returns number
        s.setCurrentScene(3, false);
        // With two actions, scene 3 is one past the end of the list.
        assertEquals(s.getCurrentScene(), 3);
        assertEquals(s.asString(), "3");
    }
}
