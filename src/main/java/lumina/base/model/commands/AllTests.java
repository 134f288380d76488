/*
 * Gathers the command tests into one JUnit suite, named after this class, for running together.
 */
package lumina.base.model.commands;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for the device commands.
 */
public class AllTests {

	public static Test suite() {
		final TestSuite suite = new TestSuite(AllTests.class.getName());

		suite.addTestSuite(TestCommands.class);

		return suite;
	}
}
