/*
 * Specialises the Ilight protocol for SI2. One localized name serves as extension id, base-class
 * name and gateway connection name. The class also provides a driver factory shared by all
 * instances and delegates parsing, scan-message building and addressing to SI2Message and
 * SI2NetworkAddress. Address arguments are cast to SI2NetworkAddress, so any other address type
 * throws.
 */
package lumina.bundles.drivers.ilight;

import lumina.api.properties.IPropertySet;
import lumina.base.model.IDeviceDriverFactory;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

public class SI2Protocol extends IlightProtocol {
	public String getExtensionId() {
		return PROTOCOL_NAME;
	}
	
	/**
	 * Static, so every SI2Protocol instance hands out the same factory object.
	 */
	private static final IDeviceDriverFactory DRIVER_FACTORY = new SI2DriverFactory();

	private static final String PROTOCOL_NAME = Messages.getString("SI2Protocol.protocolName"); //$NON-NLS-1$
	public SI2Protocol() {
		super(PROTOCOL_NAME);
	}

	public IDeviceDriverFactory getDriverFactory() {
		return DRIVER_FACTORY;
	}
	
	public String getGatewayConnectionName() {
		return PROTOCOL_NAME;
	}

	/**
	 * Parsing can yield several messages for one input string, which is why an array is returned.
	 */
	protected IProtocolMessage[] parseIlightMessage(IGateway ilightProtocol,
			String message) {
		return SI2Message.parseCommand(ilightProtocol, message);
	}

	public IProtocolMessage getChannelLevelInArea(INetworkAddress addr,
			IGateway ilightProtocol) {
		return SI2Message.getChannelLevelInArea(
				(SI2NetworkAddress) addr,
				ilightProtocol);
	}

	public IProtocolMessage getActiveSceneInArea(INetworkAddress areaAddress,
			IGateway ilightProtocol) {
		return SI2Message.getActiveSceneInArea(
				(SI2NetworkAddress) areaAddress,
				ilightProtocol);
	}
	
	/**
	 * Builds an area-only address with no channel.
	 */
	public INetworkAddress getNetworkAddress(int nextArea) {
		return new SI2NetworkAddress(nextArea);
	}

	/**
	 * Highest area number this protocol variant reports.
	 */
	protected int getMaxAreaNumber() {
		return 999;
	}

	/**
	 * Serial defaults: 57600 baud, 8 data bits, 1 stop bit and no parity. Properties are looked up
	 * by their literal names.
	 */
	public void setDefaultTransportDriverSettings(IPropertySet transportSettings) {
		transportSettings.findPropertyByName("Baud Rate").setValue(57600); //$NON-NLS-1$
		transportSettings.findPropertyByName("Data Bits").setValue(8); //$NON-NLS-1$
		transportSettings.findPropertyByName("Stop Bits").setValue(1); //$NON-NLS-1$
		transportSettings.findPropertyByName("Parity").setValue("NONE"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
