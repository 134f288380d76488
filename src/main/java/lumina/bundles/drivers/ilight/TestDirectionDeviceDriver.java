/*
 * Checks that clearing an up/down driver's addresses zeroes both of its direction channels, using
 * a tester device whose driver and status are replaced.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.TestCase;

import lumina.base.model.DeviceStatus;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.model.devices.status.UpDownStatus;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.sandbox.TesterDevice;

public class TestDirectionDeviceDriver extends TestCase {

	/**
	 * Clearing the addresses (as a pasted or moved device is) leaves neither channel set, whether
	 * one or both were.
	 */
	public void testClearAddressesClearsBothChannels() {
		SI2UpDownDriver driver = (SI2UpDownDriver) new TesterDevice() {
			protected IDeviceDriver createDriver(IDeviceDriverFactory f) {
				return new SI2UpDownDriver(this);
			}

			protected DeviceStatus createStatus() {
				return new UpDownStatus(this);
			}
		}.getDriver();
		// Each pass sets channel 5 in area 1, with a second channel of 6 or of 0. Both channels
		// must read 0 after clearing, so a zero second channel must not leave the first one set.
		for (int action : new int[] { 6, 0 }) {
			driver.setAddresses(new INetworkAddress[] { new SI2NetworkAddress(1, 5), new SI2NetworkAddress(1, action) });
			driver.clearAddresses();
			assertEquals(0, driver.getPositiveDirectionChannel());
			assertEquals(0, driver.getNegativeDirectionChannel());
		}
	}
}
