/*
 * A gateway with no transport behind it: every send is logged and reported as successful, and both
 * the link check and the availability probe report true. Its driver factory hands out a
 * NullDeviceDriver for any device. Right after startup it reports the transport port as absent.
 * getInstance returns one shared instance with an interval of 1, and every instance reports the
 * default name, whatever name it was built with.
 */
package lumina.network;

import lumina.api.properties.IPropertySet;
import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.kernel.Logger;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.transport.api.ITransportDriver;

public class NullNetworkInterface extends AbstractGateway {

    private static final boolean DIAGNOSTIC = true;

    private static final String DEFAULT_NAME = Messages.getString("NullNetworkInterface.Name");

    /**
     * Static fields are initialised in the order they are written, so DEFAULT_NAME is already set
     * when this constructor call reads it.
     */
    private static final NullNetworkInterface DEFAULT_INSTANCE = new NullNetworkInterface();

    private static final IDeviceDriverFactory NULL_DRIVER_FACTORY = new IDeviceDriverFactory() {

        @Override
        public IDeviceDriver create(Class<? extends IDeviceDriver> driverInterfaceType, Device device) {
            // The driver's type name is the class name of the requested driver interface.
            return new NullDeviceDriver(driverInterfaceType.getName(), device);
        }
    };

    public static NullNetworkInterface getInstance() {
        return DEFAULT_INSTANCE;
    }

    public NullNetworkInterface() {
        // Uses 1, the smallest interval that the checked constructor accepts.
        this(DEFAULT_NAME, 1);
    }

    /**
     * Interval must be specified
     *
     * @param interval
     *            the message send interval, must be positive
     */
    public NullNetworkInterface(int interval) {
        this(DEFAULT_NAME, interval);
    }

    /**
     * Interval must be specified
     *
     * @param interval
     *            the message send interval, must be positive
     */
    public NullNetworkInterface(String name, int interval) {
        super(name);
        // Zero and negative intervals are rejected before they reach the superclass.
        if (interval < 1) {
            throw new IllegalArgumentException("The message send interval must be positive");
        }
        super.setMessageInterval(interval);
    }

    @Override
    public String getGatewayConnectionName() {
        // Ignores the name passed to the constructor, so
        // NetworkInterfaceManager.getInterfaceByName finds only the first of several null gateways
        // under this name.
        return DEFAULT_NAME;
    }

    @Override
    public int[] getSupportedHysteresisPeriods() {
        return new int[0];
    }

    @Override
    protected String getGatewayProblem() {
        return null;
    }

    @Override
    protected String getGatewayProblemResolution() {
        return null;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void afterStartup(ITransportDriver driver) {
        // There is no transport port to use, so the port is reported as absent as soon as startup
        // ends.
        super.notifyTransportPortAbsent();
    }

    @Override
    public IDeviceDriverFactory getDriverFactory() {
        return NULL_DRIVER_FACTORY;
    }

    @Override
    protected void setTransportDriverInternal(ITransportDriver driver) {
    }

    @Override
    protected void removeTransportDriverInternal(ITransportDriver driver) {
    }

    @Override
    public void setDefaultTransportDriverSettings(IPropertySet transportSettings) {
    }

    @Override
    protected boolean sendProtocolMessage(IProtocolMessage command, ITransportDriver driver) {
        // Nothing is sent; the message is logged at level 4 and true is returned, so the send
        // counts as a success.
        Logger.getInstance().log(4, "Message received on NULL interface: " + command.toString());
        return true;
    }

    @Override
    public int[] getSupportedMessageIntervals() {
        return new int[0];
    }

    @Override
    public boolean hasTransportLink() {
        // The link always reports as present, together with probeGatewayAvailability below.
        return true;
    }

    @Override
    public void beforeStartup(ITransportDriver driver) {
    }

    @Override
    public IProtocolMessageJob requestAreaScan(Area area) {
        // No scan job is produced for any area.
        return null;
    }

    @Override
    protected boolean probeGatewayAvailability() {
        return true;
    }

}
