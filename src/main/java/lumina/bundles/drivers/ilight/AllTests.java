/*
 * Gathers the ilight driver's JUnit test classes into one suite, which a runner obtains through
 * the static suite method and runs together.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Lists test suites that should be run when testing ilight driver.
 * 
 */
public class AllTests {

	/**
	 * JUnit 3 runners locate this public static suite method reflectively and run the returned
	 * test.
	 */
	public static Test suite() {
		// The suite takes this class's fully qualified name as its label in reports.
		TestSuite suite = new TestSuite(AllTests.class.getName());
		
		//$JUnit-BEGIN$
		suite.addTestSuite(TestPCNodeNetworkAddress.class);
		suite.addTestSuite(TestSI2NetworkAddress.class);
		suite.addTestSuite(TestIlightSequenceAddress.class);
		suite.addTestSuite(TestFadeTable.class);
		suite.addTestSuite(TestPCNodeNetworkAddress.class);
		suite.addTestSuite(TestPCNodeMessage.class);
		suite.addTestSuite(TestSI2Message.class);
		suite.addTestSuite(TestIlightProtocolAreaProbeManager.class);
		suite.addTestSuite(TestPCNodeUpDownDriver.class);
		suite.addTestSuite(TestSI2UpDownDriver.class);
		suite.addTestSuite(TestIlightFrames.class);
		suite.addTestSuite(TestDirectionDeviceDriver.class);
		suite.addTestSuite(TestIlightGateway.class);
		//$JUnit-END$
		
		return suite;
	}

}
