/*
 * Checks how the up/down driver translates between an UpDownStatus and on/off commands on two
 * channels, using a tester device with a virtual network interface. Inbound tests register the
 * driver's network listener, put RL reports on the interface, pause, and then read the status the
 * driver derived. Outbound tests change the status and read the SC commands the driver queued, in
 * order, with ni.waitNext. Each test builds its own device, driver and interface, so tests share
 * no state. The driver gets its signal configuration and two addresses before the interface is
 * opened and the status changed.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import lumina.base.model.DeviceStatus;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.model.devices.status.UpDownStatus;
import lumina.network.AbstractNetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.TesterDevice;
import lumina.network.sandbox.Timing;
import lumina.network.sandbox.VirtualNetworkInterface;

/**
 * Test the {@link PCNodeUpDownDriver} using a {@link VirtualNetworkInterface}.
 */
public class TestPCNodeUpDownDriver extends TestCase {

    /**
     * Reparses a queued message's text form into a PCNodeMessage, so the assertions can read
     * channel, header and level whatever the message's concrete class. A null message, which
     * waitNext yields when nothing arrives, fails here with IllegalArgumentException.
     */
    private static PCNodeMessage toPCNodeMessage(IProtocolMessage message) {
        if (message == null)
            throw new IllegalArgumentException("Cannot parse an empty message.");
        // The parse is given a null interface because only the decoded fields are read. Only the
        // first parsed command is checked, so the text must yield at least one.
        PCNodeMessage[] msgs = PCNodeMessage.parseCommand(null, message.toString());
        return msgs[0];
    }

    /**
     * Passes only when the message is an SC command on the given channel at level 100, the level
     * these tests treat as on. Any mismatch throws AssertionFailedError, which JUnit reports as a
     * test failure that includes the message text.
     */
    public static void assertOn(IProtocolMessage message, int channel) {
        PCNodeMessage m = toPCNodeMessage(message);
        if (m.getChannel() != channel)
            throw new AssertionFailedError("Expecting channel: " + channel + " for message:" + message);
        // Checks run in a fixed order: channel, then header, then level. A message wrong on
        // several counts is reported by the first check it fails.
        if (m.getHeader() != PCNodeMessage.Header.SC)
            throw new AssertionFailedError("Expecting SC command for message:" + message);
        if (m.getLevel() != 100)
            throw new AssertionFailedError("Expecting: Power on level for message:" + message);
    }

    /**
     * Same checks as assertOn but expects level 0. For example, an SC message on channel 2 at
     * level 0 passes assertOff(m, 2) but fails assertOn(m, 2) at the level check.
     */
    public void assertOff(IProtocolMessage message, int channel) {
        PCNodeMessage m = toPCNodeMessage(message);
        if (m.getChannel() != channel)
            throw new AssertionFailedError("Expecting channel: " + channel + " for message:" + message);
        if (m.getHeader() != PCNodeMessage.Header.SC)
            throw new AssertionFailedError("Expecting SC command for message:" + message);
        if (m.getLevel() != 0)
            throw new AssertionFailedError("Expecting: Power off for message:" + message);
    }

    /**
     * Tester device whose factory hooks return a PCNodeUpDownDriver and an UpDownStatus bound to
     * this device. That is why every test can cast getDriver and getStatus to those types.
     */
    private static final class TesterUpDownDevice extends TesterDevice {
        @Override
        protected IDeviceDriver createDriver(IDeviceDriverFactory driverFactory) {
            // The factory argument is ignored; the driver is built directly around this device.
            return new PCNodeUpDownDriver(this);
        }

        @Override
        protected DeviceStatus createStatus() {
            return new UpDownStatus(this);
        }

    };

    /**
     * Inbound, NORMAL_WITH_STOP. The device starts down and stopped. An RL report of level 100 on
     * channel 1 turns the direction up while the device stays stopped; a second report of level
     * 100 on channel 2 then clears stopped.
     */
    public void testUpTransitionBasic() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.NORMAL_WITH_STOP);
        // The outbound tests expect commands on channels 1 and 2, matching the second number of
        // these two addresses.
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        // This registration links the driver to the RL messages put on the interface in the
        // inbound tests; the outbound tests skip it because they only read what the driver sends.
        ni.addProtocolMessageListener(driver.getNetworkListener());

        ni.open();
        // The second argument is false in this set-up and true in the outbound tests, where the
        // change is expected to queue commands.
        status.setDirection(false, false);
        status.setStopped(true, false);
        assertTrue(!status.getDirection());
        assertTrue(status.isStopped());
        // The reports carry addresses (1, 1) and (1, 2) while the driver holds (0, 1) and (0, 2);
        // the assertions below still require the driver to act on them.
        IProtocolMessage CHANNEL1_ON = new PCNodeMessage(ni, PCNodeMessage.Header.RL, 0, new PCNodeNetworkAddress(1, 1), 100, 0);
        IProtocolMessage CHANNEL2_ON = new PCNodeMessage(ni, PCNodeMessage.Header.RL, 0, new PCNodeNetworkAddress(1, 2), 100, 0);
        ni.put(CHANNEL1_ON);
        // The pause gives the listener time to update the status before it is read.
        Timing.sleep(Timing.WAIT_INTERVAL);
        // Channel 1 alone has changed the direction to up; the device counts as stopped until
        // channel 2 reports.
        assertTrue(status.getDirection());
        assertTrue(status.isStopped());
        ni.put(CHANNEL2_ON);
        Timing.sleep(Timing.WAIT_INTERVAL);
        assertTrue(status.getDirection());
        // Channel 2 at level 100 is what marks the device as moving.
        assertTrue(!status.isStopped());
    }

    /**
     * Mirror of the up case. Starting up and moving, level 0 on channel 1 turns the direction down
     * without stopping, and level 0 on channel 2 then sets stopped.
     */
    public void testDownStopTransitionBasic() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.addProtocolMessageListener(driver.getNetworkListener());

        ni.open();
        status.setDirection(true, false);
        status.setStopped(false, false);
        assertTrue(status.getDirection());
        assertTrue(!status.isStopped());
        IProtocolMessage CHANNEL1_OFF = new PCNodeMessage(ni, PCNodeMessage.Header.RL, 0, new PCNodeNetworkAddress(1, 1), 0, 0);
        IProtocolMessage CHANNEL2_OFF = new PCNodeMessage(ni, PCNodeMessage.Header.RL, 0, new PCNodeNetworkAddress(1, 2), 0, 0);
        ni.put(CHANNEL1_OFF);
        Timing.sleep(Timing.WAIT_INTERVAL);
        assertTrue(!status.getDirection());
        assertTrue(!status.isStopped());
        ni.put(CHANNEL2_OFF);
        Timing.sleep(Timing.WAIT_INTERVAL);
        assertTrue(!status.getDirection());
        assertTrue(status.isStopped());
    }

    /**
     * Same first step as testUpTransitionBasic, with a fixed pause of 100 instead of
     * WAIT_INTERVAL. After a single channel 1 report the direction is up and stopped is still
     * true, so one report is not taken as a full transition.
     */
    public void testUpTransitionWithOneMessage() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.addProtocolMessageListener(driver.getNetworkListener());

        ni.open();
        status.setDirection(false, false);
        status.setStopped(true, false);
        assertTrue(!status.getDirection());
        assertTrue(status.isStopped());
        IProtocolMessage CHANNEL1_ON = new PCNodeMessage(ni, PCNodeMessage.Header.RL, 0, new PCNodeNetworkAddress(1, 1), 100, 0);
        ni.put(CHANNEL1_ON);
        Timing.sleep(100);
        assertTrue(status.getDirection());
        assertTrue(status.isStopped());
    }

    /**
     * Outbound, NORMAL_WITHOUT_STOP: raising the direction queues exactly one command, channel 1
     * on, and nothing for channel 2.
     */
    public void testUp() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.NORMAL_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        // Waiting for an empty queue before the status change keeps anything queued while opening
        // out of the waitNext reads below.
        ni.waitEmptyQueue();
        status.setDirection(true, true);
        assertTrue(status.getDirection());
        assertOn(ni.waitNext(), 1);
        // A null from waitNext means no further command was queued; here it shows channel 2 was
        // left alone.
        assertTrue(ni.waitNext() == null);
    }

    /**
     * Lowering the direction in the same configuration queues only channel 1 off.
     */
    public void testDown() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.NORMAL_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setDirection(false, true);
        assertTrue(!status.getDirection());
        assertOff(ni.waitNext(), 1);
        assertTrue(ni.waitNext() == null);
    }

    /**
     * INVERTED_WITHOUT_STOP reverses the level on channel 1, so up queues channel 1 off, the
     * opposite of testUp.
     */
    public void AtestUpInverted() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.INVERTED_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setDirection(true, true);
        assertTrue(status.getDirection());
        assertOff(ni.waitNext(), 1);
        assertTrue(ni.waitNext() == null);
    }

    /**
     * Down in the inverted configuration queues channel 1 on, again as the only command.
     */
    public void testDownInverted() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.INVERTED_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setDirection(false, true);
        assertTrue(!status.getDirection());
        assertOn(ni.waitNext(), 1);
        assertTrue(ni.waitNext() == null);
    }

    /**
     * A configuration without stop reports hasStop false, and setting stopped then queues no
     * command at all.
     */
    public void testStopDoesNothing() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.INVERTED_WITHOUT_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        // Checked before the status change, so the empty result below is tied to a configuration
        // without stop.
        assertTrue(!driver.getSignalConfig().hasStop());
        status.setStopped(true, true);
        assertTrue(ni.waitNext() == null);
    }

    /**
     * NORMAL_WITH_STOP, up: channel 1 on for the direction, then channel 2 on to start moving, in
     * that order.
     */
    public void testUpWithStop() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setDirection(true, true);
        assertTrue(status.getDirection());
        assertOn(ni.waitNext(), 1);
        assertOn(ni.waitNext(), 2);
    }

    /**
     * NORMAL_WITH_STOP, down: channel 1 off for the direction, then channel 2 on, so channel 2
     * goes on for either direction.
     */
    public void testCloseWithStop() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setDirection(false, true);
        assertTrue(!status.getDirection());
        assertOff(ni.waitNext(), 1);
        assertOn(ni.waitNext(), 2);
    }

    /**
     * Stopping in NORMAL_WITH_STOP queues channel 2 off as its first command; no command for
     * channel 1 is checked.
     */
    public void testStop() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.NORMAL_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setStopped(true, true);
        assertOff(ni.waitNext(), 2);
    }

    /**
     * INVERTED_WITH_STOP, up: channel 1 goes off while channel 2 still goes on, so inversion
     * affects only the direction signal.
     */
    public void testUpInvertedWithStop() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.INVERTED_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setDirection(true, true);
        assertTrue(status.getDirection());
        assertOff(ni.waitNext(), 1);
        assertOn(ni.waitNext(), 2);
    }

    /**
     * INVERTED_WITH_STOP, down: channel 1 on, then channel 2 on.
     */
    public void testCloseInvertedWithStop() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.INVERTED_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setDirection(false, true);
        assertTrue(!status.getDirection());
        assertOn(ni.waitNext(), 1);
        assertOn(ni.waitNext(), 2);
    }

    /**
     * Stopping in the inverted configuration matches the normal one: the first command is channel
     * 2 off.
     */
    public void testStopInverted() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.INVERTED_WITH_STOP);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setStopped(true, true);
        assertOff(ni.waitNext(), 2);
    }

    /**
     * INDEPENDENT_CIRCUITS, up: only channel 1 goes on, and nothing follows.
     */
    public void testOpenIndependent() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.INDEPENDENT_CIRCUITS);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setDirection(true, true);
        assertTrue(status.getDirection());
        assertOn(ni.waitNext(), 1);
        assertTrue(ni.waitNext() == null);
    }

    /**
     * INDEPENDENT_CIRCUITS, down: only channel 2 goes on, so each direction drives its own circuit
     * instead of a direction and run pair.
     */
    public void testCloseIndependent() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.INDEPENDENT_CIRCUITS);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setDirection(false, true);
        assertTrue(!status.getDirection());
        assertOn(ni.waitNext(), 2);
        assertTrue(ni.waitNext() == null);
    }

    /**
     * Runs stop through the independent circuits. Stopping a fresh device queues nothing. Stopping
     * after a move switches both circuits off, and the order of the two offs depends on the last
     * direction.
     */
    public void testStopIndependent() throws InterruptedException {
        final TesterDevice d = new TesterUpDownDevice();
        final UpDownStatus status = (UpDownStatus) d.getStatus();
        final PCNodeUpDownDriver driver = (PCNodeUpDownDriver) d.getDriver();
        driver.setSignalConfiguration(DirectionDeviceDriver.SignalConfig.INDEPENDENT_CIRCUITS);
        driver.setAddresses(new AbstractNetworkAddress[] { new PCNodeNetworkAddress(0, 1), new PCNodeNetworkAddress(0, 2) });
        final VirtualNetworkInterface ni = (VirtualNetworkInterface) d.getDeviceInterface();
        ni.open();
        ni.waitEmptyQueue();
        status.setStopped(true, true);
        assertTrue(ni.waitNext() == null);
        status.setDirection(true, true);
        assertOn(ni.waitNext(), 1);
        // After moving up, stop turns off channel 1, the circuit just switched on, before channel
        // 2.
        status.setStopped(true, true);
        assertOff(ni.waitNext(), 1);
        assertOff(ni.waitNext(), 2);
        assertTrue(ni.waitNext() == null);
        status.setDirection(false, true);
        assertOn(ni.waitNext(), 2);
        // After moving down the order flips: channel 2, the circuit just switched on, goes off
        // before channel 1.
        status.setStopped(true, true);
        assertOff(ni.waitNext(), 2);
        assertOff(ni.waitNext(), 1);
        assertTrue(ni.waitNext() == null);

    }

}
