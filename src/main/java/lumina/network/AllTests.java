/*
 * Builds the JUnit 3 suite for the network package by adding each test class in turn, so a runner
 * executes all of them through one entry point.
 */
package lumina.network;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

	/**
	 * JUnit 3 runners find this public static suite() method by reflection to get the tests to
	 * run.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite(AllTests.class.getName());
		
		suite.addTestSuite(TestVirtualNetworkInterface.class);
		suite.addTestSuite(TestDelayedProtocolMessage.class);
		suite.addTestSuite(TestScanUtils.class);
		
		suite.addTestSuite(TestVirtualNetworkInterface.class);
		
		suite.addTestSuite(TestMessageSchedulerBasic.class);
		suite.addTestSuite(TestMessageSchedulerAdvanced.class);
		suite.addTestSuite(TestJobScheduler.class);
		
		suite.addTestSuite(TestTimestampedConnectivityStatus.class);

		suite.addTestSuite(TestMessageJobs.class);
		suite.addTestSuite(TestSandboxProject.class);
		suite.addTestSuite(TestConnectivity.class);
		suite.addTestSuite(TestOsgiDiscovery.class);
		suite.addTestSuite(TestInterfacePersistence.class);
			
		return suite;
	}



}
