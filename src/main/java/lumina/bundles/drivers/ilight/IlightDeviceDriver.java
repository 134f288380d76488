package lumina.bundles.drivers.ilight;

import lumina.api.properties.IProperty;
import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.extensions.base.properties.NumberProperty;
import lumina.kernel.sequences.ItemSequence;
import lumina.network.EmptyMessageJob;
import lumina.network.IProtocolMessageJob;
import lumina.network.SimpleMessageJob;
import lumina.network.drivers.AbstractDeviceDriver;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Abstract class for all IL devices. Contains methods common to all devices.
 * 
 */

public abstract class IlightDeviceDriver extends AbstractDeviceDriver {
	/**
	 * Sentinel value returned when there is no parent device or no parent area, chosen so it
	 * cannot be mistaken for a real area number.
	 */
	private static final int INVALID_AREA_NUMBER = Integer.MIN_VALUE;

	/**
	 * The area number is shown through this driver but lives in the parent area. The property is
	 * read-only and reports itself as not cloneable.
	 */
	private final IProperty parentAreaProperty = new NumberProperty() {

		public String getName() {
			return Messages.getString("IlightDriver.areaNumber");
		}

		public String getDescription() {
			return Messages.getString("IlightDriver.deviceAreaNumber");
		}

		public Object getValue() {
			return getArea();
		}

		@Override
		public boolean isCloneable() {
			return false;
		}

		public boolean isReadOnly() {
			return true;
		}

		@Override
		public void helperSetValue(Object value) {
			Integer i = (Integer) value;
			// Writes through to the parent area instead of storing anything in this driver.
			getParentDevice().getParentArea().setAreaNumber(i);
		}
	};

	/**
	 * Constructs new device driver instance.
	 * 
	 * @param device
	 *            new device to be managed by the device driver
	 */
	IlightDeviceDriver(Device device) {
		super("", device);
		getPropertyManager().addProperty(parentAreaProperty);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract void allocateAddresses(ItemSequence sequence);

	/**
	 * Method returns the area number of the device.
	 * 
	 * @return area number of the device, or <code>Integer.MIN_VALUE</code>
	 *         if the device has no parent device or area.
	 */
	public int getArea() {
		Device parent = getParentDevice();
		if (parent != null) {
			Area area = parent.getParentArea();
			if (area != null) {
				return area.getAreaNumber();
			}
		}

		return INVALID_AREA_NUMBER;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract IProtocolMessage[] getScanRequest();

	/**
	 * Returns the scan job for this device. Note that this method returns
	 * <code>null</code> only if
	 * {@link lumina.network.drivers.AbstractDeviceDriver#getScanRequest()}
	 * returns null or zero-sized array of messages.
	 * 
	 * @return scan job to be submitted.
	 */
	protected final IProtocolMessageJob getDeviceScanJob() {
		final IProtocolMessage[] statusRequest = getScanRequest();
		// Returns null, not an empty job, when there is nothing to request. Callers receive that
		// null directly.
		if ((statusRequest != null) && (statusRequest.length > 0)) {
			// The job is tagged "DEVICE SCAN" and carries every message from getScanRequest() in
			// one job.
			return new SimpleMessageJob("DEVICE SCAN", statusRequest, 0);
		} else {
			return null;
		}
	}

	/**
	 * Returns area scan job for the area of this device.
	 * 
	 * @return empty message job if parent device or a gateway of the device
	 *         cannot be found, otherwise returns area scan job.
	 */
	public final IProtocolMessageJob getAreaScanJob() {
		final Device dev = getParentDevice();
		if (dev != null) {
			final Area a = dev.getParentArea();
			final IGateway ni = findInterface();
			// Falls through to the shared empty job when there is no parent device or no gateway.
			if (ni != null) {
				return ni.requestAreaScan(a);
			}
		}
		return EmptyMessageJob.getDefaultInstance();
	}
}
