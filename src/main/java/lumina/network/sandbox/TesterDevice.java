/*
 * Base for sandbox devices that share one fixed id, name and area; the driver records requested
 * operations, and subclasses choose only the status type. A message scheduler is built lazily from
 * the shared virtual gateway and started at once.
 */
package lumina.network.sandbox;

import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.network.MessageJobScheduler;
import lumina.network.gateways.api.IGateway;

public abstract class TesterDevice extends Device {

	private static final Area DEVICE_AREA = new Area("TestArea 01", "NO_ID_A01");
	static { DEVICE_AREA.setAreaNumber(1); }
	
	private static final String ID = "NO_ID_D0";
	
	private static final String NAME = "TesterDevice";
	private static final String TYPE_NAME = "TesterDeviceType";
	
	private MessageJobScheduler dispatcher; 

	
	/**
	 * Constructs a tester device with a predefined
	 * area, id and name.
	 */
	public TesterDevice() {
		super(ID, NAME);		
		super.setParentArea(DEVICE_AREA);
	}

	
	@Override
	protected IDeviceDriver createDriver(IDeviceDriverFactory driverFactory) {
		return new TesterDeviceDriver(	TesterDevice.TYPE_NAME, this);
	}

	
	@Override
	abstract protected DeviceStatus createStatus();

	
	@Override
	public MessageJobScheduler getDispatcher() {
		if (this.dispatcher == null) {
			IGateway gateway = this.getDeviceInterface();
			// With a null gateway nothing is cached and null is returned, so a later call tries
			// again.
			if (gateway != null) {
				this.dispatcher = new MessageJobScheduler(gateway); 
				this.dispatcher.start();
			}
		}
		
		return this.dispatcher;
	}

	public IGateway getDeviceInterface() {
		return VirtualNetworkInterface.getDefault();
	}

}
