/*
 * Gathers the status package's JUnit test classes into one suite that a runner obtains through
 * suite().
 */
package lumina.base.model.devices.status;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for the Device classes. 
 */
public class AllTests {

	public static Test suite() {
		final TestSuite suite = new TestSuite(AllTests.class.getName());

		// A test class not added here is left out of this suite.
		suite.addTestSuite(TestOnOffIntensityStatus.class);
		suite.addTestSuite(TestUpDownStatus.class);
		suite.addTestSuite(TestScenarioStatus.class);
		suite.addTestSuite(TestDeviceControl.class);
		suite.addTestSuite(TestDeviceState.class);

		return suite;
	}
}
