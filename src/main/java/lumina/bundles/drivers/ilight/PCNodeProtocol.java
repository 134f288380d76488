/*
 * Adapts the shared Ilight protocol to PC node devices: it supplies the driver factory and name,
 * hands text parsing to PCNodeMessage, builds area and channel requests on PCNodeNetworkAddress,
 * and sets serial defaults.
 */
package lumina.bundles.drivers.ilight;

import lumina.api.properties.IPropertySet;
import lumina.base.model.IDeviceDriverFactory;
import lumina.network.AbstractNetworkAddress;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

public class PCNodeProtocol extends IlightProtocol {

    private static final IDeviceDriverFactory DRIVER_FACTORY = new PCNodeDriverFactory();
    private static final String PROTOCOL_NAME = Messages.getString("PCNodeProtocol.protocolName"); //$NON-NLS-1$

    public PCNodeProtocol() {
        super(PROTOCOL_NAME);
    }

    @Override
    public IDeviceDriverFactory getDriverFactory() {
        return DRIVER_FACTORY;
    }

    @Override
    public String getGatewayConnectionName() {
        return PROTOCOL_NAME;
    }

    @Override
    protected IProtocolMessage[] parseIlightMessage(IGateway ilightProtocol, String message) {
        return PCNodeMessage.parseCommand(ilightProtocol, message);
    }

    @Override
    public IProtocolMessage getChannelLevelInArea(INetworkAddress addr, IGateway ilightProtocol) {
        // The cast requires a PCNodeNetworkAddress; any other INetworkAddress throws
        // ClassCastException.
        return PCNodeMessage.getChannelLevelInArea((PCNodeNetworkAddress) addr, ilightProtocol);
    }

    @Override
    public IProtocolMessage getActiveSceneInArea(INetworkAddress areaAddress, IGateway ilightProtocol) {
        return PCNodeMessage.getActiveSceneInArea((PCNodeNetworkAddress) areaAddress, ilightProtocol);
    }

    @Override
    public AbstractNetworkAddress getNetworkAddress(int nextArea) {
        // Returns an area-only address with channel 0.
        return new PCNodeNetworkAddress(nextArea);
    }

    @Override
    protected int getMaxAreaNumber() {
        // Matches the 99 upper bound that PCNodeNetworkAddress.isValid puts on the area.
        return 99;
    }

    @Override
    public void setDefaultTransportDriverSettings(IPropertySet transportSettings) {
        // Sets 9600 baud, 8 data bits, 1 stop bit and no parity, each looked up by these exact
        // property names.
        transportSettings.findPropertyByName("Baud Rate").setValue(9600);
        transportSettings.findPropertyByName("Data Bits").setValue(8);
        transportSettings.findPropertyByName("Stop Bits").setValue(1);
        transportSettings.findPropertyByName("Parity").setValue("NONE");
    }
    
    @Override
    public String getExtensionId() {
        // The extension id is the protocol name itself.
        return getName();
    }
    
}
