/*
 * Checks the text, hint and power figures that devices show, with no network involved. A lamp's
 * rated power is parsed from text and scaled by its intensity, and blinds, curtains and control
 * panels are checked for their direction and scene wording. Devices are built directly and their
 * statuses set with the second flag false.
 */
package lumina.base.model.devices.status;

import junit.framework.TestCase;

import lumina.api.properties.IProperty;
import lumina.base.model.devices.BlindDevice;
import lumina.base.model.devices.ControlPanelDevice;
import lumina.base.model.devices.CurtainsDevice;
import lumina.base.model.devices.IncandescentLampDevice;
import lumina.base.model.devices.PowerPropertyDevice;

/**
 * The text, hint and power estimate a device shows.
 */
public class TestDeviceState extends TestCase {

	public void testLampStateAndPower() {
		IncandescentLampDevice lamp = new IncandescentLampDevice("D1", "lamp");
		OnOffIntensityStatus s = (OnOffIntensityStatus) lamp.getStatus();
		IProperty power = lamp.getPropertyManager().findPropertyByName(
				PowerPropertyDevice.DEVICE_POWER_PROPERTY_NAME);
		IProperty consumption = s.getPropertyManager().findPropertyByName(
				PowerEstimatorStatus.INSTANTANEOUS_POWER_PROPERTY_NAME);
		// the EXPRESS licence does not let the user edit the rated power
		assertTrue(power.isReadOnly());
		assertEquals("Not set", power.getValue());
		assertEquals("Off", s.getHint());

		// Power text with a unit sets the rated power. At 50% the hint and the instantaneous
		// consumption show half of it: 60 W × 50% = 30 W.
		power.setValue("60 W");
		assertEquals(60, lamp.getPower());
		s.setIntensity(50, false);
		assertEquals("50%", s.asString());
		assertEquals("50% (30 W)", s.getHint());
		assertEquals("30 W", consumption.getValue());
		assertEquals(30.0, lamp.getPowerConsumptionEstimate());
		// a meter reads the device's full power
		assertEquals(60.0, new MeterStatus(lamp).getConsumption(lamp.getPower()));

		// Kilowatt text scales by 1000, so 1.5 kW becomes 1500 W and is shown back in kilowatts.
		// The hint follows: 1500 × 50% = 750 W.
		power.setValue("1.5 kW");
		assertEquals(1500, lamp.getPower());
		assertEquals("1.5 kW", power.getValue());
		assertEquals("50% (750 W)", s.getHint());
		// text that is no power leaves it as it was
		power.setValue("bright");
		assertEquals(1500, lamp.getPower());

		// The not-set text resets the power to 0, after which the consumption reads as none and
		// the hint drops its watt figure.
		power.setValue("Not set");
		assertEquals(0, lamp.getPower());
		assertEquals("No consumption", consumption.getValue());
		assertEquals("50%", s.getHint());
	}

	public void testDirectionAndSceneText() {
		UpDownStatus blind = (UpDownStatus) new BlindDevice("D2", "blind").getStatus();
		assertEquals("Stopped", blind.asString());
		// Direction false with motion on reads as Down for a blind, while for the curtains below,
		// true reads as Open.
		blind.setDirection(false, false);
		blind.setStopped(false, false);
		assertEquals("Down", blind.getHint());

		OpenCloseStatus curtains = (OpenCloseStatus) new CurtainsDevice("D3", "curtains").getStatus();
		curtains.setDirection(true, false);
		curtains.setStopped(false, false);
		assertEquals("Open", curtains.asString());

		ControlPanelDevice panel = new ControlPanelDevice("D4", "panel");
		ScenarioStatus scene = (ScenarioStatus) panel.getStatus();
		assertEquals("Off", scene.asString());
		// The two special scene numbers show their own texts instead of an action label.
		scene.setCurrentScene(ScenarioStatus.OUT_OF_RANGE_SCENARIO_NUMBER, false);
		assertEquals("Out of range", scene.getHint());
		scene.setCurrentScene(ScenarioStatus.UNDEFINED_SCENARIO_NUMBER, false);
		assertEquals("Undefined", scene.asString());
	}
}
