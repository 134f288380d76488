package lumina.bundles.drivers.ilight;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.extensions.base.properties.ChoiceProperty;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;
import lumina.network.EmptyMessageJob;
import lumina.network.IProtocolMessageJob;
import lumina.network.ScanUtils;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract class for IL devices with fading features. The IL table with
 * fade-times is included.
 * 
 */

public abstract class FadingDeviceDriver extends IlightDeviceDriver {


	/** 
	 * Represents upper limit for fading time determinated when changing
	 * device status. The limit is used to preventing very long time
	 * while waiting for device status change confirmation.
	 *  
	 */
	public static final int COMMAND_FADE_DURATION_TRESHOLD = 2000;
	/**
	 * Added to every fade delay before the scan job is built. For example, a delay of 500 ms
	 * becomes 1500 ms.
	 */
	private static final int NETWORK_REACTION_LAG_MILLIS = 1000;
	private static final int FADE_SHORT_DELAY = 5;
	private static final int INSTANT_FADE = 1;

	/**
	 * Defaults are fade table indices, not milliseconds: index 1 shows as "1s" and index 5 as
	 * "5s".
	 */
	private int fadeOn = INSTANT_FADE;
	private int fadeOff = FADE_SHORT_DELAY;
	private IlightFade ilightFadeTable = new IlightFade();

	private final IProperty fadeOnProperty = new ChoiceProperty() {

		public String[] getChoices() {
			return getCanFadeTable().getDescriptions();
		}

		public String getDescription() {
			return Messages.getString("IlightDriver.faderOffOn");
		}

		public String getName() {
			return Messages.getString("IlightDriver.fadeOn");
		}

		public Object getValue() {
			return getCanFadeTable().getDescription(getFadeOn());
		}

		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
		}

		@Override
		public Object parse(String value) {
			// Values arrive as fade labels such as "5s" and are turned into table indices. A label
			// not in the table yields -1.
			if (value instanceof String) {
				return getCanFadeTable().getIndex(value);
			} else if (value != null) {
				return Integer.parseInt(value.toString());
			} else {
				return 0;
			}
		}

		@Override
		public void helperSetValue(Object value) {
			// The value must be an Integer index, the result of parse(). Any other type throws
			// ClassCastException.
			setFadeOn((Integer) value);
		}
	};

	private final IProperty fadeOffProperty = new ChoiceProperty() {

		public String[] getChoices() {
			return getCanFadeTable().getDescriptions();
		}

		public String getDescription() {
			return Messages.getString("IlightDriver.faderOnOff");
		}

		public String getName() {
			return Messages.getString("IlightDriver.fadeOff");
		}

		public Object getValue() {
			return getCanFadeTable().getDescription(getFadeOff());
		}

		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
		}

		@Override
		public Object parse(String value) {
			if (value instanceof String) {
				return getCanFadeTable().getIndex(value);
			} else if (value != null) {
				return Integer.parseInt(value.toString());
			} else {
				return 0;
			}
		}

		@Override
		public void helperSetValue(Object value) {
			setFadeOff((Integer) value);
		}
	};

	/**
	 * Creates new device driver for the device.
	 * 
	 * @param device
	 *            device to communicate with
	 */
	FadingDeviceDriver(Device device) {
		super(device);
		getPropertyManager().addProperty(fadeOnProperty);
		getPropertyManager().addProperty(fadeOffProperty);
	}

	/**
	 * Method reads fade time for turning devices on.
	 * 
	 * @return index of the fade time in the fade table.
	 */
	public final int getFadeOn() {
		return fadeOn;
	}

	/**
	 * Method stores fade time for turning devices on.
	 * 
	 * @param fade
	 *            index of the fade time in the fade table.
	 */
	public final void setFadeOn(int fade) {
		fadeOn = fade;
	}

	/**
	 * Method reads fade time for turning devices off.
	 * 
	 * @return index of the fade time in the fade table.
	 */
	public final int getFadeOff() {
		return fadeOff;
	}

	/**
	 * Method stores fade time for turning devices off.
	 * 
	 * @param fade
	 *            index of the fade time in the fade table.
	 */
	public final void setFadeOff(int fade) {
		fadeOff = fade;
	}

	/**
	 * Returns IL fade table class.
	 * 
	 * @return IlightFade fade table class.
	 */
	public IlightFade getCanFadeTable() {
		return ilightFadeTable;
	}

	/**
	 * Set fade table class
	 * 
	 * @param canFadeTable
	 *            the fade table to use
	 */
	public void setCanFadeTable(IlightFade canFadeTable) {
		this.ilightFadeTable = canFadeTable;
	}

	/**
	 * Constructs scan job delayed by suggested value of fading time.
	 * 
	 * @param request
	 *            message to be sent by scan job
	 * @param delay
	 *            amount of time to wait for a response
	 * @return scan job ready to use
	 */
	public final IProtocolMessageJob getFadeScanJob(IProtocolMessage request,
			int delay) {
		return ScanUtils.getScanJob(request,
				delay + NETWORK_REACTION_LAG_MILLIS,
				COMMAND_FADE_DURATION_TRESHOLD);
	}

	/**
	 * Constructs scan job delayed by suggested value of fading time.
	 * 
	 * @param requestJob
	 *            message to be sent by scan job
	 * @param delay
	 *            amount of time to wait for a response
	 * @return scan job ready to use
	 */
	public final IProtocolMessageJob getFadeScanJob(
			IProtocolMessageJob requestJob, int delay) {
		// Without a gateway there is no refresh interval to use, so an empty job is returned in
		// place of a scan.
		IGateway ni = findInterface();
		if (ni == null) {
			return EmptyMessageJob.getDefaultInstance();
		}

		int refreshInterval = ni.getRefreshMsgInterval();
		return ScanUtils.getScanJob(requestJob, delay
				+ NETWORK_REACTION_LAG_MILLIS, COMMAND_FADE_DURATION_TRESHOLD,
				refreshInterval);
	}

	@Override
	public Element saveToXML(Document doc) {
		Element elem = super.saveToXML(doc);
		elem.appendChild(XML.createElementWithText(doc, "fadeOn", getFadeOn()));
		elem.appendChild(XML.createElementWithText(doc, "fadeOff",
				getFadeOff()));
		return elem;
	}

	@Override
	public void restoreFromXML(Element elem) {
		super.restoreFromXML(elem);

		// Both fade elements are required. The assert only runs with assertions enabled, and a
		// missing element otherwise fails in Integer.parseInt with NumberFormatException.
		String newFadeOn = XML.getChildElementText(elem, "fadeOn");
		assert newFadeOn != null;
		setFadeOn(Integer.parseInt(newFadeOn));

		String newFadeOff = XML.getChildElementText(elem, "fadeOff");
		assert newFadeOff != null;
		setFadeOff(Integer.parseInt(newFadeOff));
	}
}
