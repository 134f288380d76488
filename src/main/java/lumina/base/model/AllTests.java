/*
 * Builds one JUnit 3 suite from eight test classes of the model package, which run in the order
 * they are added.
 */
package lumina.base.model;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

	/**
	 * Collects the package's JUnit 3 test classes into one suite for a runner.
	 */
	public static Test suite() {
		// The suite is named after this class's fully qualified name.
		TestSuite suite = new TestSuite(AllTests.class.getName());

		suite.addTestSuite(TestProjectModel.class);
		suite.addTestSuite(TestProjectFile.class);
		suite.addTestSuite(TestLicenseLimits.class);
		suite.addTestSuite(TestModelProperties.class);
		suite.addTestSuite(TestCopyPaste.class);
		suite.addTestSuite(TestValidation.class);
		suite.addTestSuite(TestTimers.class);
		suite.addTestSuite(TestManualScan.class);

		return suite;
	}
}
