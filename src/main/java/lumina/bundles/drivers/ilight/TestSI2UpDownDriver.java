/*
 * Tests SI2UpDownDriver in both directions over a VirtualNetworkInterface. Each test builds a
 * TesterUpDownDevice, sets a SignalConfig and two SI2 addresses on the driver, and opens the
 * interface. The transition tests register the driver's network listener, inject RL messages and
 * check the resulting UpDownStatus. The other tests change the status and read the SC messages the
 * driver sends back through waitNext. The helpers turn each sent message back into an SI2Message
 * and check its channel, header and level (100 for on, 0 for off).
 */
package lumina.bundles.drivers.ilight;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import lumina.base.model.DeviceStatus;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.model.devices.status.UpDownStatus;
import lumina.bundles.drivers.ilight.DirectionDeviceDriver.SignalConfig;
import lumina.bundles.drivers.ilight.SI2Message.Header;
import lumina.network.AbstractNetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.TesterDevice;
import lumina.network.sandbox.Timing;
import lumina.network.sandbox.VirtualNetworkInterface;

public class TestSI2UpDownDriver extends TestCase {

	/**
	 * Supplies the driver and status through the TesterDevice factory hooks, so every test can
	 * cast getDriver() to SI2UpDownDriver and getStatus() to UpDownStatus.
	 */
	private static final class TesterUpDownDevice extends TesterDevice {

		@Override
		protected IDeviceDriver createDriver(IDeviceDriverFactory driverFactory) {
			return new SI2UpDownDriver(this);
		}

		@Override
		protected DeviceStatus createStatus() {
			return new UpDownStatus(this);
		}
	}

	/**
	 * Rebuilds an SI2Message by parsing the text form of a sent message and keeps only the first
	 * parsed command. A null from waitNext means nothing was sent, so it is rejected here with an
	 * exception rather than read.
	 */
	private static SI2Message toSI2Message(IProtocolMessage message) {
		if (message == null) {
			throw new IllegalArgumentException("Cannot parse an empty message.");
		}
		SI2Message[] msgs = SI2Message.parseCommand(null, message.toString());
		return msgs[0];
	}
	
	/**
	 * Passes only for an SC command on the given channel at level 100. For example, an SC message
	 * on channel 2 at level 0 fails the level check.
	 */
	public static void assertOn(IProtocolMessage message, int channel) {
		SI2Message m = toSI2Message(message);
		if (m.getChannel() != channel) 
			throw new AssertionFailedError("Expecting channel: " + channel + " for message:" + message);
		if (m.getHeader() != Header.SC)
			throw new AssertionFailedError("Expecting SC command for message:" + message);
		if (m.getLevel() != 100)
			throw new AssertionFailedError("Expecting: Power on level for message:" + message);
	}
	
	/**
	 * Same checks as assertOn except that the level must be 0. A message with the wrong channel
	 * fails first, before the header is looked at.
	 */
	public void assertOff(IProtocolMessage message, int channel) {
		SI2Message m = toSI2Message(message);
		if (m.getChannel() != channel) 
			throw new AssertionFailedError("Expecting channel: " + channel + " for message:" + message);
		if (m.getHeader() != Header.SC)
			throw new AssertionFailedError("Expecting SC command for message:" + message);
		if (m.getLevel() != 0)
			throw new AssertionFailedError("Expecting: Power off for message:" + message);
	}
	
	public void testUpTransitionBasic() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
		SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        // With a stop signal, the second address carries motion and the first carries direction,
        // as the transition asserts below show.
        driver.setSignalConfiguration(SignalConfig.NORMAL_WITH_STOP);
        // Every test passes these two addresses, and the asserts expect the driver's messages on
        // channels 1 and 2 for them.
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		// Without this listener the injected RL messages would never reach the driver, and the
		// status would keep its starting values.
		ni.addProtocolMessageListener(driver.getNetworkListener());
		ni.open();
		
		// Start from the down direction, stopped.
        status.setDirection(false, false);
        status.setStopped(true, false);
        assertTrue(!status.getDirection());
        assertTrue(status.isStopped());

        // Level 100 reports the circuit as on; the same messages with level 0 are used to report
        // it off.
        IProtocolMessage CHANNEL1_ON = new SI2Message(ni, Header.RL, 0, new SI2NetworkAddress(1, 1), 100, 0);
        IProtocolMessage CHANNEL2_ON = new SI2Message(ni, Header.RL, 0, new SI2NetworkAddress(1, 2), 100, 0);
        
        ni.put(CHANNEL1_ON);  // Up
        
        // The pause gives the listener time to handle the message before the status is read.
        Timing.sleep(Timing.WAIT_INTERVAL);
        // Channel 1 on sets the direction to up but leaves the device stopped; only channel 2
        // changes the stopped flag.
        assertTrue(status.getDirection());
        assertTrue(status.isStopped());
        
        ni.put(CHANNEL2_ON);  // Moves

        Timing.sleep(Timing.WAIT_INTERVAL);
        assertTrue(status.getDirection());
        // Channel 2 on, with channel 1 still on, clears the stopped flag, so the device is moving
        // up.
        assertTrue(!status.isStopped());
	}
	
    public void testDownStopTransitionBasic() throws InterruptedException {
        TesterDevice d = new TesterUpDownDevice();
        UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
        VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.addProtocolMessageListener(driver.getNetworkListener());
        ni.open();
        
        // Start from the up direction, moving.
        status.setDirection(true, false);
        status.setStopped(false, false);
        assertTrue(status.getDirection());
        assertTrue(!status.isStopped());

        IProtocolMessage CHANNEL1_OFF = new SI2Message(ni, Header.RL, 0, new SI2NetworkAddress(1, 1), 0, 0);
        IProtocolMessage CHANNEL2_OFF = new SI2Message(ni, Header.RL, 0, new SI2NetworkAddress(1, 2), 0, 0);
        
        ni.put(CHANNEL1_OFF);  // Down
        
        Timing.sleep(Timing.WAIT_INTERVAL);
        // Channel 1 off turns the direction to down. The device keeps moving, because channel 2
        // has not reported yet.
        assertTrue(!status.getDirection());
        assertTrue(!status.isStopped());
        
        ni.put(CHANNEL2_OFF);  // Stops

        Timing.sleep(Timing.WAIT_INTERVAL);
        assertTrue(!status.getDirection());
        // Channel 2 off sets the stopped flag and leaves the direction down.
        assertTrue(status.isStopped());
    }
	
    public void testUpTransitionWithOneMessage() throws InterruptedException {
        
        // Up state with stop, so 2 composite messages with two separate addresses.
        // We send only one composite message.
        
        TesterDevice d = new TesterUpDownDevice();
        UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
        VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.addProtocolMessageListener(driver.getNetworkListener());
        ni.open();
        
        // Start from the down direction, stopped.
        status.setDirection(false, false);
        status.setStopped(true, false);
        assertTrue(!status.getDirection());
        assertTrue(status.isStopped());

        IProtocolMessage CHANNEL1_ON = new SI2Message(ni, Header.RL, 0, new SI2NetworkAddress(1, 1), 100, 0);
        
        ni.put(CHANNEL1_ON);  // Up
        
        // Only one of the two messages arrives, so the result must not depend on the motion
        // channel.
        Timing.sleep(100);
        
        assertTrue(status.getDirection());
        // The direction follows channel 1 on its own, while the stopped flag stays as seeded
        // without a channel 2 message.
        assertTrue(status.isStopped());
    }
    
	public void testUp() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
		SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.NORMAL_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		// Draining the queue before the status change makes waitNext return only messages caused
		// by that change.
		ni.waitEmptyQueue();
		// Passing true makes the driver send the change. Without a stop signal, up is a single on
		// message on channel 1.
		status.setDirection(true, true);
		assertTrue(status.getDirection());
		assertOn(ni.waitNext(), 1);
		// A null from waitNext is taken as no further message, so up must cost exactly one
		// message.
		assertTrue(ni.waitNext() == null);
	}
	
	public void testDown() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
    	SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.NORMAL_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setDirection(false, true);
		assertTrue(!status.getDirection());
		// In normal mode without stop, down sends channel 1 off and nothing else.
		assertOff(ni.waitNext(), 1);
		assertTrue(ni.waitNext() == null);
	}

	public void AtestUpInverted() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
    	SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.INVERTED_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setDirection(true, true);
		assertTrue(status.getDirection());
		// In inverted mode the levels swap: up turns channel 1 off.
		assertOff(ni.waitNext(), 1);
		assertTrue(ni.waitNext() == null);
	}

	public void testDownInverted() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
    	SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.INVERTED_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setDirection(false, true);
		assertTrue(!status.getDirection());
		// Inverted down turns channel 1 on, the reverse of testDown.
		assertOn(ni.waitNext(), 1);
		assertTrue(ni.waitNext() == null);
	}

	public void testStopDoesNothing() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
    	SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.INVERTED_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		// The configuration reports no stop signal, so stopping has no channel to send on.
		assertTrue(!driver.getSignalConfig().hasStop());
		status.setStopped(true, true);
		// No message at all may follow the stop in this configuration.
		assertTrue(ni.waitNext() == null);
	}
	
	public void testUpWithStop() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setDirection(true, true);
		assertTrue(status.getDirection());
		// With stop, the driver sends the direction on channel 1 first, then starts motion on
		// channel 2.
		assertOn(ni.waitNext(), 1);
		assertOn(ni.waitNext(), 2);				
	}
	
	public void testCloseWithStop() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setDirection(false, true);
		assertTrue(!status.getDirection());
		assertOff(ni.waitNext(), 1);
		// Down clears channel 1 but still turns channel 2 on, because channel 2 drives the motion
		// whichever way the device moves.
		assertOn(ni.waitNext(), 2);		
	}

	public void testStop() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setStopped(true, true);
		// Stopping touches only the motion channel, turning channel 2 off.
		assertOff(ni.waitNext(), 2);		
	}
	
	public void testUpInvertedWithStop() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.INVERTED_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setDirection(true, true);
		assertTrue(status.getDirection());
		// Inverted with stop flips only the direction channel: up turns channel 1 off, while
		// channel 2 still goes on to start motion.
		assertOff(ni.waitNext(), 1);
		assertOn(ni.waitNext(), 2);	
	}
	
	public void testCloseInvertedWithStop() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.INVERTED_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setDirection(false, true);
		assertTrue(!status.getDirection());
		// Inverted down turns channel 1 on, and channel 2 on starts the motion as before.
		assertOn(ni.waitNext(), 1);
		assertOn(ni.waitNext(), 2);		
	}
	
	public void testStopInverted() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.INVERTED_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setStopped(true, true);
		// Inversion leaves the motion channel unchanged, so stopping still turns channel 2 off.
		assertOff(ni.waitNext(), 2);		
	}
	
	public void testOpenIndependent() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.INDEPENDENT_CIRCUITS);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setDirection(true, true);
		assertTrue(status.getDirection());
		// With independent circuits each direction has its own channel: up turns on channel 1
		// only.
		assertOn(ni.waitNext(), 1);
		assertTrue(ni.waitNext() == null);		
	}
	
	public void testCloseIndependent() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.INDEPENDENT_CIRCUITS);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		status.setDirection(false, true);
		assertTrue(!status.getDirection());
		// Down turns on channel 2 only, and channel 1 is left untouched.
		assertOn(ni.waitNext(), 2);		
		assertTrue(ni.waitNext() == null);		
	}
	
	public void testStopIndependent() throws InterruptedException {
		TesterDevice d = new TesterUpDownDevice();
		UpDownStatus status = (UpDownStatus) d.getStatus();
        SI2UpDownDriver driver = (SI2UpDownDriver) d.getDriver();
        driver.setSignalConfiguration(SignalConfig.INDEPENDENT_CIRCUITS);
        driver.setAddresses(new AbstractNetworkAddress[] {
            new SI2NetworkAddress(0, 1), 
            new SI2NetworkAddress(0, 2)});
		VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
		ni.open();
		ni.waitEmptyQueue();
		// From the freshly created status, a stop request sends nothing.
		status.setStopped(true, true);
		assertTrue(ni.waitNext() == null);
		
		// Now have the up move going
		status.setDirection(true, true);
		assertOn(ni.waitNext(), 1);
		// After an up move, stopping sends off to both circuits, starting with channel 1.
		status.setStopped(true, true);
		assertOff(ni.waitNext(), 1);
		assertOff(ni.waitNext(), 2);
		assertTrue(ni.waitNext() == null);

		// Now have the down move going
		status.setDirection(false, true);
		assertOn(ni.waitNext(), 2);
		// After a down move the order reverses: channel 2, which was driving, is turned off first,
		// then channel 1.
		status.setStopped(true, true);
		assertOff(ni.waitNext(), 2);
		assertOff(ni.waitNext(), 1);
		assertTrue(ni.waitNext() == null);
	}
}
