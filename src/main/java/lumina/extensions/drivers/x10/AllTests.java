/*
 * Gathers the X10 test classes into one JUnit suite named after this class; it holds only the
 * CM17A gateway tests.
 */
package lumina.extensions.drivers.x10;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The X10 driver tests.
 */
public class AllTests {

	public static Test suite() {
		TestSuite suite = new TestSuite(AllTests.class.getName());
		suite.addTestSuite(TestCM17AGateway.class);
		return suite;
	}
}
