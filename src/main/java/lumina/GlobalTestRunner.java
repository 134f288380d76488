package lumina;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import lumina.base.model.devices.status.AllTests;

/**
 * This is the global test runner for the system, containing the test runners for each project
 *
 */
public class GlobalTestRunner {

	/**
	 * Returns a test item containing all the junit tests in the system
	 *
	 * @return the test item
	 */
	public static Test suite() {
		// The suite takes this class's name, so the text runner's output labels the aggregate run
		// with it.
		TestSuite suite = new TestSuite(GlobalTestRunner.class.getName());
		// add test runners for project level here.
		suite.addTest(AllTests.suite());
		suite.addTest(lumina.network.AllTests.suite());
		suite.addTest(lumina.bundles.drivers.ilight.AllTests.suite());
		suite.addTest(lumina.base.model.AllTests.suite());
		suite.addTest(lumina.base.model.commands.AllTests.suite());
		suite.addTest(lumina.extensions.drivers.x10.AllTests.suite());
		suite.addTestSuite(TestApplication.class);
		return suite;
	}

	/**
	 * main startup method for running from commandline
	 *
	 * @param args none
	 */
	public static void main(String[] args) {
		// The JUnit 3 text runner loads the class by name and runs what its static suite() method
		// returns.
		TestRunner.main(new String[]{GlobalTestRunner.class.getName()});
	}
}
