/*
 * Checks that UpDownStatus keeps its direction and its stopped flag apart. A nested tester device
 * supplies a PCNodeUpDownDriver and an UpDownStatus through its factory overrides, and each test
 * reads the status back from a new device. Setting a direction leaves the device stopped, and only
 * setStopped changes that flag.
 */
package lumina.base.model.devices.status;

import junit.framework.TestCase;

import lumina.base.model.DeviceStatus;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.bundles.drivers.ilight.PCNodeUpDownDriver;
import lumina.network.sandbox.TesterDevice;

/**
 * Class containing up-down status tests.
 */
public class TestUpDownStatus extends TestCase {

    /**
     * Sample device for testing.
     */
    static class TesterUpDownDevice extends TesterDevice {

        /**
         * Ignores the given factory and always builds the driver directly for this device.
         */
        @Override
        protected IDeviceDriver createDriver(
                IDeviceDriverFactory driverFactory) {
            return new PCNodeUpDownDriver(this);
        }

        @Override
        protected DeviceStatus createStatus() {
            return new UpDownStatus(this);
        }
    }

    /**
     * Tests up command.
     *
     * @exception InterruptedException if interrupted
     */
    public void testUp() throws InterruptedException {
        TesterDevice d = new TesterUpDownDevice();
        UpDownStatus s = (UpDownStatus) d.getStatus();
        s.setDirection(true, false);
        assertTrue(s.getDirection());
        assertTrue(s.isStopped());
    }

    /**
     * Tests down command.
     */
    public void testDown() {
        TesterDevice d = new TesterUpDownDevice();
        UpDownStatus s = (UpDownStatus) d.getStatus();
        s.setDirection(false, false);
        assertTrue(!s.getDirection());
        assertTrue(s.isStopped());
    }

    /**
     * Tests stop command.
     */
    public void testStop() {
        TesterDevice d = new TesterUpDownDevice();
        UpDownStatus s = (UpDownStatus) d.getStatus();
        // A new status starts stopped. The test then sets a direction, clears the stopped flag and
        // sets it again, reading back each change at once.
        assertTrue(s.isStopped());
        s.setDirection(true, false);
        s.setStopped(false, false);
        assertTrue(!s.isStopped());
        s.setStopped(true, false);
        assertTrue(s.isStopped());
    }
}
