package lumina.bundles.drivers.ilight;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.extensions.base.properties.ChoiceProperty;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;
import lumina.network.AbstractNetworkAddress;
import lumina.network.drivers.IBidirectionalDeviceDriver;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.properties.NetworkAddressProperty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A base class for ilight device drivers that control a device in two
 * directions, using a direction channel and an action channel.
 * 
 */
public abstract class DirectionDeviceDriver extends IlightDeviceDriver
		implements IBidirectionalDeviceDriver {

	/**
	 * 0 means both closed and stopped. A direction device therefore cannot tell those two states
	 * apart from the level alone.
	 */
	protected static final int LEVEL_CLOSED = 0;
	protected static final int LEVEL_STOPPED = LEVEL_CLOSED;
	protected static final int LEVEL_GO = 100;

	/**
	 * Object that describes device's signal configuration
	 * (output configuration).
	 * 
	 */
	public static enum SignalConfig {
		/** Two directional circuits with stop feature.  */
		NORMAL_WITH_STOP,
		/** Two directional inverted circuits with stop feature. */
		INVERTED_WITH_STOP,
		/** Two directional circuits without stop feature.*/
		NORMAL_WITHOUT_STOP,
		/** Two directional inverted circuits without stop feature.*/
		INVERTED_WITHOUT_STOP,
		/** Separate circuits for up, down and stop.*/
		INDEPENDENT_CIRCUITS;

		private static final String NORMAL_WITH_STOP_MESSAGE = Messages
				.getString("SignalConfig.normalWithStop"); //$NON-NLS-1$
		private static final String INVERTED_WITH_STOP_MESSAGE = Messages
				.getString("SignalConfig.invertedWithStop"); //$NON-NLS-1$
		private static final String NORMAL_WITHOUT_STOP_MESSAGE = Messages
				.getString("SignalConfig.normalWithoutStop"); //$NON-NLS-1$
		private static final String INVERTED_WITHOUT_STOP_MESSAGE = Messages
				.getString("SignalConfig.invertedWithoutStop"); //$NON-NLS-1$
		private static final String INDEPENDENT_CIRCUITS_MESSAGE = Messages
				.getString("SignalConfig.independentCircuits"); //$NON-NLS-1$

		/**
		 * Creates a signal configuration object from a supplied integer value.
		 * 
		 * @param value
		 *            an integer value used to create a signal configuration
		 *            object.
		 * @return a constructed configuration object
		 */
		public static final SignalConfig createFromInt(int value) {
			// The codes 1 to 5 are stored in XML as "signalConfigMode" and must stay the inverse
			// of toInt(). Any unknown code, such as 0 or 6, falls back to NORMAL_WITH_STOP.
			switch (value) {
			case 1:
				return NORMAL_WITH_STOP;
			case 2:
				return INVERTED_WITH_STOP;
			case 3:
				return NORMAL_WITHOUT_STOP;
			case 4:
				return INVERTED_WITHOUT_STOP;
			case 5:
				return INDEPENDENT_CIRCUITS;
			default:
				return NORMAL_WITH_STOP;
			}
		}
		
		/**
		 * Creates a signal configuration object from a supplied string description.
		 * 
		 * @param s
		 *            a string description used to create a signal configuration
		 *            object.
		 * @return a constructed configuration object
		 */
		public static final SignalConfig createFromString(String s) {
			// Matching is against the localized labels from toString(), so a label saved under
			// another locale will not match. Unmatched text falls back to NORMAL_WITH_STOP. A null
			// s throws NullPointerException.
			if (s.equals(NORMAL_WITH_STOP.toString())) {
				return NORMAL_WITH_STOP;
			}
			if (s.equals(INVERTED_WITH_STOP.toString())) {
				return INVERTED_WITH_STOP;
			}
			if (s.equals(NORMAL_WITHOUT_STOP.toString())) {
				return NORMAL_WITHOUT_STOP;
			}
			if (s.equals(INVERTED_WITHOUT_STOP.toString())) {
				return INVERTED_WITHOUT_STOP;
			}
			if (s.equals(INDEPENDENT_CIRCUITS.toString())) {
				return INDEPENDENT_CIRCUITS;
			}

			return NORMAL_WITH_STOP;
		}
		
		/**
		 * Produces an integer description of a configuration object.
		 * 
		 * @return integer description of the configuration, ready for
		 *         transfering device's data
		 */
		public int toInt() {

			// Must stay the inverse of createFromInt(). Changing a code changes how existing saved
			// configurations are read back.
			switch (this) {
			case NORMAL_WITH_STOP:
				return 1;
			case INVERTED_WITH_STOP:
				return 2;
			case NORMAL_WITHOUT_STOP:
				return 3;
			case INVERTED_WITHOUT_STOP:
				return 4;
			case INDEPENDENT_CIRCUITS:
				return 5;
			default:
				return 1;
			}
		}

		/**
		 * Return a flag indicating whether current configuration has separate
		 * circuits for up, down and stop.
		 * 
		 * @return <code>true</code> if there is separate circuit for stop,
		 *         false otherwise
		 */
		public final boolean isIndependent() {
			// Only INDEPENDENT_CIRCUITS counts as independent, even though it also has a stop
			// feature.
			if (this == INDEPENDENT_CIRCUITS) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Return a flag indicating whether current configuration has up and down signal inverted.
		 * 
		 * @return <code>true</code> if the up and down signals are inverted,
		 *         false otherwise
		 */
		public final boolean isInverted() {
			if (this == INVERTED_WITH_STOP) {
				return true;
			}
			if (this == INVERTED_WITHOUT_STOP) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Return a flag indicating whether a stop feature is available for
		 * current configuration or not.
		 * 
		 * @return false, if Stop feature is not available, true otherwise
		 */
		public final boolean hasStop() {
			// The two WITHOUT_STOP modes are the only ones with no stop. setSignalConfiguration()
			// drops the action channel for them.
			if (this == NORMAL_WITH_STOP) {
				return true;
			}
			if (this == INVERTED_WITH_STOP) {
				return true;
			}
			if (this == INDEPENDENT_CIRCUITS) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Converts signal configuration object to the localized string
		 * representation.
		 * 
		 * @return string representation of object.
		 */
		@Override
		public String toString() {

			// This returns a localized label, not the constant name. Code that compares strings
			// with toString() is therefore locale dependent.
			switch (this) {
			case NORMAL_WITH_STOP:
				return NORMAL_WITH_STOP_MESSAGE;
			case INVERTED_WITH_STOP:
				return INVERTED_WITH_STOP_MESSAGE;
			case NORMAL_WITHOUT_STOP:
				return NORMAL_WITHOUT_STOP_MESSAGE;
			case INVERTED_WITHOUT_STOP:
				return INVERTED_WITHOUT_STOP_MESSAGE;
			case INDEPENDENT_CIRCUITS:
				return INDEPENDENT_CIRCUITS_MESSAGE;
			default:
				return NORMAL_WITH_STOP_MESSAGE;
			}
		}

	}
	
	private static final String SIGNAL_CONFIG_PROPERTY_NAME = Messages.getString("DirectionDriver.signalConfigName"); //$NON-NLS-1$
	private static final String SIGNAL_CONFIG_DESCRIPTION = Messages.getString("DirectionDriver.signalConfigDescription"); //$NON-NLS-1$

	/**
	 * Defaults to code 1, the same value every fallback in SignalConfig uses.
	 */
	protected SignalConfig signalConfiguration = SignalConfig.NORMAL_WITH_STOP;
	protected int lastUsedChannelNumber = 0;

	protected boolean positiveDirectionChannelOff;
	protected boolean negativeDirectionChannelOff;

	private final IProperty configurationProperty = new ChoiceProperty() {

		public String[] getChoices() {
			// The choices are listed in code order 1 to 5, matching toInt().
			return new String[] {
					SignalConfig.NORMAL_WITH_STOP.toString(),
					SignalConfig.INVERTED_WITH_STOP.toString(),
					SignalConfig.NORMAL_WITHOUT_STOP.toString(),
					SignalConfig.INVERTED_WITHOUT_STOP.toString(),
					SignalConfig.INDEPENDENT_CIRCUITS.toString() };
		}

		public String getDescription() {
			return SIGNAL_CONFIG_DESCRIPTION;
		}

		public String getName() {
			return SIGNAL_CONFIG_PROPERTY_NAME;
		}

		public Object getValue() {
			return signalConfiguration.toString();
		}

		public boolean isReadOnly() {
			// Evaluated on each call, so a license capability change takes effect without
			// rebuilding the property.
			return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
		}

		@Override
		public void helperSetValue(Object value) {
			// Accepts either a localized label from getChoices() or an integer code 1 to 5. Values
			// of any other type are silently ignored.
			if (value instanceof String) {
				String s = (String) value;
				setSignalConfiguration(SignalConfig.createFromString(s));
			} else if (value instanceof Integer) {
				int i = (Integer) value;
				setSignalConfiguration(SignalConfig.createFromInt(i));
			}
		}
	};

	/**
	 * Returns a network address property which holds direction channel
	 * assignment.
	 * 
	 * @return <code>NetworkAddressProperty</code> for the direction channel
	 */
	protected abstract NetworkAddressProperty getDirectionProperty();

	/**
	 * Returns a network address property which holds action channel assignment.
	 * 
	 * @return <code>NetworkAddressProperty</code> for the action channel
	 */
	protected abstract NetworkAddressProperty getActionProperty();

	/**
	 * Method read direction channel assignment.
	 * 
	 * @return number of device's direction channel
	 */
	protected abstract int getDirectionChannel();

	/**
	 * Method read action channel assignment.
	 * 
	 * @return number of device's action channel
	 */
	protected abstract int getActionChannel();

	/**
	 * Method set new direction channel number.
	 * 
	 * @param channel
	 *            number of the direction channel
	 */
	protected abstract void setDirectionChannel(int channel);

	/**
	 * Method set new action channel number (if available).
	 * 
	 * @param channel
	 *            number of the action channel
	 */
	protected abstract void setActionChannel(int channel);

	/**
	 * Creates a new instance of direction device driver.
	 * 
	 * @param device
	 *            a device, to which this driver is attached.
	 */
	public DirectionDeviceDriver(Device device) {
		// The abstract property getters run here, before subclass constructors and field
		// initializers. Overrides must not rely on subclass instance fields being set.
		super(device);
		getPropertyManager().addProperty(configurationProperty);
		IProperty directionOrOpenAddressProperty = getDirectionProperty();
		getPropertyManager().addProperty(directionOrOpenAddressProperty);
		IProperty actionAddressProperty = getActionProperty();
		getPropertyManager().addProperty(actionAddressProperty);
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getPositiveDirectionChannel() {
		return getDirectionChannel();
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getNegativeDirectionChannel() {
		return getActionChannel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final AbstractNetworkAddress[] getAddresses() {
		int actionChannel = getActionChannel();
		// An action channel of 0 means unassigned, so only the direction address is reported. For
		// example, channels (12, 0) give one address and (12, 13) give two.
		if (actionChannel == 0) {
			return new AbstractNetworkAddress[] { getDirectionProperty().getRawValue() };
		} else {
			return new AbstractNetworkAddress[] { getDirectionProperty().getRawValue(),
					getActionProperty().getRawValue() };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setAddresses(INetworkAddress[] addrs) {
		// At least one address is required. The first sets the direction channel, the second sets
		// the action channel, and any further addresses are ignored.
		if ((addrs == null) || (addrs.length == 0)) {
			throw new UnsupportedOperationException(
					"Driver requires at least one channel"); //$NON-NLS-1$
		}

		if ((addrs != null) && (addrs.length >= 1)) {
			getDirectionProperty().setValue(addrs[0]);
		}

		if ((addrs != null) && (addrs.length >= 2)) {
			getActionProperty().setValue(addrs[1]);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final int[] getChannels() {
		// Uses the same rule as getAddresses(): 0 means the action channel is absent from the
		// result.
		int stopChannel = getActionChannel();
		if (stopChannel == 0) {
			return new int[] { getDirectionChannel() };
		} else {
			return new int[] { getDirectionChannel(), stopChannel };
		}
	}

	/**
	 * Method reads the signal configuration type.
	 * 
	 * @return the signal configuration type
	 */
	public final SignalConfig getSignalConfig() {
		return signalConfiguration;
	}

	/**
	 * Changes type of signal configuration type and stores it into the local
	 * registry.
	 * 
	 * @param c
	 *            an configuration type model.
	 */
	public final void setSignalConfiguration(SignalConfig c) {
		signalConfiguration = c;
		// Modes without stop cannot use an action channel, so it is cleared and a device scan job
		// is submitted.
		if (!c.hasStop()) {
			setActionChannelUnassigned();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void clearAddresses() {
		// Unlike setActionChannelUnassigned(), this submits no scan job.
		setDirectionChannel(0);
		// The setters refuse a channel equal to the other one, so the address left with channel 0
		// is copied to the other property.
		if (getActionChannel() == 0)
			getDirectionProperty().setValue(getActionProperty().getValue());
		else
			getActionProperty().setValue(getDirectionProperty().getValue());
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setPositiveDirectionChannel(int ch) {
		setDirectionChannel(ch);
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setNegativeDirectionChannel(int ch) {
		setActionChannel(ch);
	}

	/**
	 * Removes action channel from the device and submits a device scan job.
	 */
	public final void setActionChannelUnassigned() {
		setActionChannel(0);
		submitJobExclusive(getDeviceScanJob());
	}

	@Override
	public final Element saveToXML(Document doc) {
		// The base class writes first, and this driver appends its element after it.
		Element elem = super.saveToXML(doc);
		elem.appendChild(XML.createElementWithText(doc, "signalConfigMode", //$NON-NLS-1$
				getSignalConfig().toInt()));
		return elem;
	}

	@Override
	public final void restoreFromXML(Element elem) {
		super.restoreFromXML(elem);

		// A missing element keeps the current configuration. Non-numeric text throws
		// NumberFormatException. The base state is restored first, so a mode without stop then
		// clears any restored action channel.
		String s = XML.getChildElementText(elem, "signalConfigMode");
		if (s != null) {
			setSignalConfiguration(SignalConfig.createFromInt(Integer
					.parseInt(s)));
		}
	}
}
