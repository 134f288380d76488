/*
 * A device driver that does nothing: it claims no messages, holds no addresses, offers no scan
 * request, and throws if asked to process a message. NullNetworkInterface's driver factory creates
 * one for every device it is given.
 */
package lumina.network;

import lumina.base.model.Device;
import lumina.kernel.sequences.ItemSequence;
import lumina.network.drivers.AbstractDeviceDriver;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

public class NullDeviceDriver extends AbstractDeviceDriver {

    public NullDeviceDriver(String typeName, Device device) {
        super(typeName, device);
    }

    @Override
    public boolean isTargetOf(IProtocolMessage command) {
        return false;
    }

    @Override
    public void processNetworkMessage(IProtocolMessage command) {
		// Since isTargetOf always returns false, this driver reports itself as the target of no
		// message.
		throw new UnsupportedOperationException();
    }

    @Override
    public void allocateAddresses(ItemSequence seq) {
    }

    @Override
    public INetworkAddress[] getAddresses() {
        return new INetworkAddress[0];
    }

    @Override
    public AbstractProtocolMessage[] getScanRequest() {
        // Returns null rather than an empty array, so callers must handle the absence of a scan
        // request.
        return null;
    }

    @Override
    public void clearAddresses() {
    }

    @Override
    public void setAddresses(INetworkAddress[] addrs) {
    }

}
