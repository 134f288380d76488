/*
 * Exercises OnOffIntensityStatus on tester devices, both through getIntensityPercent and through
 * the operations the tester driver records. Each test builds its own TesterOnOffIntensityDevice
 * and either takes the status from it or constructs one, so no state is shared between tests. The
 * first three tests pass false as the last argument and check only the stored percent. The last
 * two pass true and then read each recorded operation from the driver with getNextOperation, in
 * call order.
 */
package lumina.base.model.devices.status;

import junit.framework.TestCase;

import lumina.network.sandbox.TesterDevice;
import lumina.network.sandbox.TesterDeviceDriver;
import lumina.network.sandbox.TesterOnOffIntensityDevice;

/**
 * Class containing on-off intensity devices status tests.
 */
public class TestOnOffIntensityStatus extends TestCase {

    /**
     * Tests switch on command.
     */
    public void testSwitchOn() {
        TesterDevice d = new TesterOnOffIntensityDevice();
        OnOffIntensityStatus s = (OnOffIntensityStatus) d.getStatus();
        // A freshly created status reports 0 percent, and switching on, even twice, leaves that
        // reading at 0.
        s.switchOn(true, false);
        assertEquals(0, s.getIntensityPercent());
        s.switchOn(true, false);
        assertEquals(0, s.getIntensityPercent());
    }

    /**
     * Tests switch off command.
     */
    public void testSwitchOff() {
        TesterDevice d = new TesterOnOffIntensityDevice();
        OnOffIntensityStatus s = new OnOffIntensityStatus(d, 50, false);
        // Constructed with 50 percent, the status keeps 50 after switching off, so off does not
        // erase the stored level.
        s.switchOn(false, false);
        assertEquals(50, s.getIntensityPercent());
    }

    /**
     * Tests intensity control.
     */
    public void testIntensity() {
        TesterDevice d = new TesterOnOffIntensityDevice();
        OnOffIntensityStatus s = (OnOffIntensityStatus) d.getStatus();
        s.switchOn(false, false);
        assertEquals(0, s.getIntensityPercent());
        // Each setIntensity value is read back unchanged: 30, 80 and the upper end 100.
        s.setIntensity(30, false);
        assertEquals(30, s.getIntensityPercent());
        s.setIntensity(80, false);
        assertEquals(80, s.getIntensityPercent());
        s.setIntensity(100, false);
        assertEquals(100, s.getIntensityPercent());
    }

    /**
     * Tests which command is sent when setting intensity to zero.
     */
    public void testOffCommandWithIntensityZero() {

        TesterDevice d = new TesterOnOffIntensityDevice();
        OnOffIntensityStatus s = (OnOffIntensityStatus) d.getStatus();
        TesterDeviceDriver driver = (TesterDeviceDriver) d.getDriver();

        //intensity = 0
        s.setIntensity(0, true);
        // Intensity 0 is sent as a SetIntensity operation carrying 0, not as a SwitchOff.
        assertEquals(driver.getNextOperation(),
                new TesterDeviceDriver.SetIntensity(0, 0));
    }

    /**
     * Tests the commands sent for repeated status changes.
     */
    public void testDuplicateCommandResponse() {

        TesterDevice d = new TesterOnOffIntensityDevice();
        OnOffIntensityStatus s = (OnOffIntensityStatus) d.getStatus();
        TesterDeviceDriver driver = (TesterDeviceDriver) d.getDriver();

        //case 1: repeated on
        s.switchOn(true, true);
        // Each call is matched to the next recorded operation in turn, so a dropped or extra
        // command would shift every later comparison. The assertions show that repeated identical
        // requests are each sent again rather than suppressed.
        assertEquals(driver.getNextOperation(),
                new TesterDeviceDriver.SwitchOn(0));
        s.switchOn(true, true);
        assertEquals(driver.getNextOperation(),
                new TesterDeviceDriver.SwitchOn(0));
        //case 2: intensity 25 / off / off / intensity 25 / intensity 25
        s.setIntensity(25, true);
        assertEquals(driver.getNextOperation(),
                new TesterDeviceDriver.SetIntensity(0, 25));
        s.switchOn(false, true);
        assertEquals(driver.getNextOperation(),
                new TesterDeviceDriver.SwitchOff(0));
        s.switchOn(false, true);
        assertEquals(driver.getNextOperation(),
                new TesterDeviceDriver.SwitchOff(0));
        s.setIntensity(25, true);
        assertEquals(driver.getNextOperation(),
                new TesterDeviceDriver.SetIntensity(0, 25));
        s.setIntensity(25, true);
        assertEquals(driver.getNextOperation(),
                new TesterDeviceDriver.SetIntensity(0, 25));
        s.setIntensity(60, true);
        assertEquals(driver.getNextOperation(),
                new TesterDeviceDriver.SetIntensity(0, 60));
    }
}
