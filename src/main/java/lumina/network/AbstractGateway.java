/*
 * Provides the base for protocol gateways: it holds the transport driver, the connection status
 * and the timing settings that subclasses use, and passes events on to registered listeners.
 * open() closes and reopens the transport driver, sets the status to searching and asks the
 * subclass to probe for the gateway. Subclasses then report the outcome through the protected
 * notify methods, and each of those records the new status before calling the connection
 * listeners. send() hands messages to the subclass and reports successful sends to message
 * listeners. Timing settings are exposed as editable properties that convert between millisecond
 * integers and text such as "50ms" or "1.5s", and they are saved to and restored from an XML
 * element.
 */
package lumina.network;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import lumina.api.properties.IProperty;
import lumina.api.properties.IPropertySet;
import lumina.base.model.Area;
import lumina.base.model.BaseNamedModelItem;
import lumina.base.model.IDeviceDriverFactory;
import lumina.extensions.base.properties.ChoiceProperty;
import lumina.extensions.base.properties.NumberProperty;
import lumina.extensions.base.properties.validators.NonNegativeIntegerValidator;
import lumina.kernel.Logger;
import lumina.kernel.osgi.LuminaExtension;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.transport.api.ITransportDriver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The functionality shared between the various
 * protocol handlers.
 */
public abstract class AbstractGateway extends BaseNamedModelItem implements IGateway, LuminaExtension {

    /**
     * Names under which the settings below are registered in the property manager.
     */
    public static final String HYSTERESIS_PROPERTY_NAME = "Hysteresis";
    public static final String TIMEOUT_PROPERTY_NAME = "Timeout";
    public static final String REFRESH_MODE_PROPERTY_NAME = "Refresh mode";
    public static final String REFRESH_SPEED_PROPERTY_NAME = "Refresh speed";
    public static final String MESSAGE_INTERVAL_PROPERTY_NAME = "Message Interval";

    /**
     * Bounds and defaults for the settings: setTimeout clamps into MIN_TIMEOUT..MAX_TIMEOUT, and
     * setMessageInterval raises anything below MIN_MESSAGE_INTERVAL to that minimum.
     */
    public static final int MAX_TIMEOUT = 60;
    public static final int MIN_TIMEOUT = 5;
    public static final int MIN_MESSAGE_INTERVAL = 10;
    public static final int DEFAULT_MESSAGE_INTERVAL = 50;
    public static final int UNSPECIFIED_MESSAGE_INTERVAL = -1;
    public static final int DEFAULT_TIMEOUT = 15;
    public static final int DEFAULT_HYSTERESIS_PERIOD = 200;
    public static final DeviceStatusPollMode DEFAULT_REFRESH_MODE = DeviceStatusPollMode.ON_REQUEST;
    /**
     * With the default message interval of 50, this is 50 × 2 × 2 = 200. MIN_REFRESH_MULTIPLIER is
     * declared further down, but as a compile-time constant it already holds 2 when this
     * initializer runs.
     */
    public static final int DEFAULT_REFRESH_SPEED = getRefreshInterval(DEFAULT_MESSAGE_INTERVAL, 2);
    public static final int MIN_REFRESH_MULTIPLIER = 2;
    private static final String LISTENER_THREW_EXCEPTION = "Listener threw exception";

    private static final String ITEM_TYPE = "Protocol";

    private static final int MILLIS_IN_ONE_SECOND = 1000;
    /**
     * Formats seconds with at most one decimal digit, so 1234 ms is shown as "1.2s" and reads back
     * as 1200. As with any DecimalFormat(String), the decimal separator follows the default
     * locale. It is shared by getTime and parseTime across all instances.
     */
    private static final NumberFormat SECONDS = new DecimalFormat("#.#");

    /**
     * Public entry point to parseTime, which turns text such as "50ms" or "1.5s" into
     * milliseconds.
     */
    public static final int parseTimeString(String time) {
        return parseTime(time);
    }

    /**
     * Builds the identifier passed to the superclass constructor by writing the current
     * System.nanoTime() value as a decimal string.
     */
    private static synchronized String getFakeID() {
        return Long.toString(System.nanoTime());
    }

    /**
     * Formats each duration in order, so choice i matches durations[i]; for example {50, 1500}
     * gives {"50ms", "1.5s"}, and an empty array gives an empty array.
     */
    public static final String[] getTimeChoices(int[] durations) {
        String[] choices = new String[durations.length];
        for(int i = 0; i < choices.length; i++) {
            choices[i] = getTime(durations[i]);
        }
        return choices;
    }

    /**
     * Values under one second keep whole milliseconds (999 gives "999ms"). From 1000 up, the value
     * is shown in seconds, so 1000 gives "1s" and 2500 gives "2.5s".
     */
    private static String getTime(int millis) {
        if(millis < MILLIS_IN_ONE_SECOND) {
            return Integer.toString(millis) + "ms";
        } else {
            return SECONDS.format(millis / 1000.0) + "s";
        }
    }

    /**
     * Inverse of getTime. Text ending in "ms" is read as a plain integer. Any other text has every
     * "s" removed and is parsed as seconds, so "2.5s" gives 2.5 × 1000 = 2500.
     */
    private static int parseTime(String selection) {
        if (selection.endsWith("ms")) { //$NON-NLS-1$
            // A non-integer before "ms" makes Integer.parseInt throw NumberFormatException, which
            // reaches the caller.
            return Integer.parseInt(selection.replace("ms", "")); //$NON-NLS-1$//$NON-NLS-2$
        } else {
            try {
                return (int) (SECONDS.parse(selection.replace("s", "")).doubleValue() * MILLIS_IN_ONE_SECOND); //$NON-NLS-1$//$NON-NLS-2$
            } catch (ParseException e) {
                // Seconds text that has no leading number DecimalFormat can read yields 0 instead
                // of an exception.
                return 0;
            }
        }
    }

    /**
     * The refresh interval is the message interval times MIN_REFRESH_MULTIPLIER times the given
     * multiplier, so (50, 5) gives 50 × 2 × 5 = 500.
     */
    public static int getRefreshInterval(int messageInterval, int multiplier) {
        return messageInterval * MIN_REFRESH_MULTIPLIER * multiplier;
    }

    /**
     * Called by send() only after the subclass reports that the message went out.
     */
    protected void notifyCommandSent(IProtocolMessage message) {
        // Iterating over a snapshot lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException on this loop.
        IGateway.ProtocolMessageListener[] copy = messageListeners.toArray(new IGateway.ProtocolMessageListener[0]);
        for(IGateway.ProtocolMessageListener l : copy) {
            try {
                l.messageSent(message);
            } catch (Exception e) {
                // Each listener runs in its own try block, so a failing listener is logged at
                // level 1 and the rest are still notified.
                Logger.getInstance().log(1, LISTENER_THREW_EXCEPTION, e);
            }
        }
    }

    protected void notifyTransportPortAbsent() {
        // The status is stored before the listeners run, so a listener that calls
        // getConnectionStatus() already sees the new value; the same order holds in the other
        // status notifiers.
        interfaceStatus = GatewayConnectionStatus.TRANSPORT_PORT_ABSENT;
        IGateway.ConnectionStatusListener[] copy = connectionStatusListeners.toArray(new IGateway.ConnectionStatusListener[0]);
        for(IGateway.ConnectionStatusListener l : copy) {
            try {
                l.transportPortAbsent(this);
            } catch (Exception e) {
                Logger.getInstance().log(1, LISTENER_THREW_EXCEPTION, e);
            }
        }
    }

    protected void notifyGatewayFound() {
        // Subclasses call this once the probe started in open() gets an answer;
        // hasGatewayConnection() is true only in this status.
        interfaceStatus = GatewayConnectionStatus.GATEWAY_CONNECTION_VALIDATED;
        IGateway.ConnectionStatusListener[] copy = connectionStatusListeners.toArray(new IGateway.ConnectionStatusListener[0]);
        for(IGateway.ConnectionStatusListener l : copy) {
            try {
                l.gatewayFound(this);
            } catch (Exception e) {
                Logger.getInstance().log(1, LISTENER_THREW_EXCEPTION, e);
            }
        }
    }

    protected void notifyGatewaySearching() {
        // open() sets this just before probeGatewayAvailability(), and hasTransportConnection()
        // counts it as a connection in progress.
        interfaceStatus = GatewayConnectionStatus.VALIDATING_GATEWAY_CONNECTION;
        IGateway.ConnectionStatusListener[] copy = connectionStatusListeners.toArray(new IGateway.ConnectionStatusListener[0]);
        for(IGateway.ConnectionStatusListener l : copy) {
            try {
                l.gatewaySearching(this);
            } catch (Exception e) {
                Logger.getInstance().log(1, LISTENER_THREW_EXCEPTION, e);
            }
        }
    }

    protected void notifyGatewayConnectionLost() {
        // Reached from open() when the driver did not open or the probe was not sent, from close()
        // when closing fails, and, per the probeGatewayAvailability contract, from subclasses when
        // a probe times out. hasTransportConnection() returns false in this status.
        interfaceStatus = GatewayConnectionStatus.TRANSPORT_CONNECTION_LOST;
        IGateway.ConnectionStatusListener[] copy = connectionStatusListeners.toArray(new IGateway.ConnectionStatusListener[0]);
        for(IGateway.ConnectionStatusListener l : copy) {
            try {
                l.gatewayConnectionLost(this);
            } catch (Exception e) {
                Logger.getInstance().log(1, LISTENER_THREW_EXCEPTION, e);
            }
        }
    }

    protected void notifyTransportConnectionClosed() {
        // Called by close() after the driver reports a successful close. This is also the initial
        // status, and hasTransportConnection() treats it as no connection.
        interfaceStatus = GatewayConnectionStatus.TRANSPORT_CONNECTION_NOT_REQUESTED;
        IGateway.ConnectionStatusListener[] copy = connectionStatusListeners.toArray(new IGateway.ConnectionStatusListener[0]);
        for(IGateway.ConnectionStatusListener l : copy) {
            try {
                l.gatewayConnectionClosed(this);
            } catch (Exception e) {
                Logger.getInstance().log(1, LISTENER_THREW_EXCEPTION, e);
            }
        }
    }

    protected void notifyProtocolMessageReceived(IProtocolMessage message) {
        IGateway.ProtocolMessageListener[] copy = messageListeners.toArray(new IGateway.ProtocolMessageListener[0]);
        for(IGateway.ProtocolMessageListener l : copy) {
            // As the model's hubs do, a listener that throws is logged and the others still get
            // the message (and the receiving thread lives on).
            try {
                l.messageReceived(message);
            } catch (RuntimeException e) {
                Logger.getInstance().log(1, "Protocol message listener threw exception", e);
            }
        }
    }

    /**
     * Set only through setTransportDriver and cleared by removeTransportDriver. When it is null,
     * open() skips the driver and reports the port as absent.
     */
    private ITransportDriver transportDriver;

    /**
     * Plain lists keep duplicates, so a listener added twice is called twice and remove drops only
     * one occurrence. Notification follows insertion order.
     */
    private final List<ProtocolMessageListener> messageListeners = new ArrayList<ProtocolMessageListener>();
    private final List<ConnectionStatusListener> connectionStatusListeners = new ArrayList<ConnectionStatusListener>();
    /**
     * Created by the constructor and registered first in both listener lists, so it sees each
     * message and status change before any listener added later.
     */
    protected final DatapointInfoTable datapointInfoProvider;

    /**
     * Starts in the same not-requested status that close() sets. It is volatile so the
     * unsynchronized writes in the notify methods become visible to other threads.
     */
    private volatile GatewayConnectionStatus interfaceStatus = GatewayConnectionStatus.TRANSPORT_CONNECTION_NOT_REQUESTED;
    /**
     * Milliseconds between messages, kept at or above MIN_MESSAGE_INTERVAL by setMessageInterval.
     */
    private int messageInterval = DEFAULT_MESSAGE_INTERVAL;
    /**
     * Starts at 500 ms, while restoreFromXML falls back to DEFAULT_HYSTERESIS_PERIOD (200) when
     * the saved value cannot be read.
     */
    private int hysteresisPeriod = 500;
    private int timeout = DEFAULT_TIMEOUT;
    /**
     * Only stored and returned in this class; volatile, so a value set on one thread is seen by
     * readers on another.
     */
    private volatile boolean allowScanDevices;

    private DeviceStatusPollMode refreshMode = DEFAULT_REFRESH_MODE;
    /**
     * Milliseconds between status requests, which setRefreshSpeed keeps at or above twice the
     * message interval in force when it is set.
     */
    private int refreshSpeed = DEFAULT_REFRESH_SPEED;



    /** Properties **/
    private final IProperty messageIntervalProperty = new ChoiceProperty() {
		@Override
		public String[] getChoices() {
            // Choices come from the subclass and are formatted by getTimeChoices. getValue formats
            // the current interval the same way, so it matches a choice whenever that interval is
            // one of the supported ones.
            return AbstractGateway.getTimeChoices(getSupportedMessageIntervals());
        }

		public String getDescription() {
            return "The number of milliseconds to wait between messages"; //$NON-NLS-1$
        }

		public String getName() {
            return MESSAGE_INTERVAL_PROPERTY_NAME;
        }

		@Override
		public Object getValue() {
            return AbstractGateway.getTime(getMessageInterval());
        }

		public boolean isReadOnly() {
            // Editable only when Capabilities grants NETWORK_EDIT; the hysteresis, timeout and
            // refresh mode properties follow the same rule.
            return !Capabilities.canDo(Capabilities.Capability.NETWORK_EDIT);
        }

		public Object parse(String value) {
            // Text goes back to an Integer of milliseconds, which helperSetValue then unboxes.
            return AbstractGateway.parseTime(value);
        }

		public void helperSetValue(Object value) {
            int t = ((Integer)value).intValue();
            // Values below MIN_MESSAGE_INTERVAL are raised, so choosing "5ms" stores 10.
            setMessageInterval(t);
        }
    };

    private final IProperty hysteresisPeriodProperty = new ChoiceProperty() {
		@Override
		public String[] getChoices() {
            // Choices come from the subclass's supported periods, formatted in the same way as the
            // message interval.
            return AbstractGateway.getTimeChoices(AbstractGateway.this.getSupportedHysteresisPeriods());
        }

		public String getDescription() {
            return "The period to wait after decting network activity"; //$NON-NLS-1$
        }

		public String getName() {
            return HYSTERESIS_PROPERTY_NAME;
        }

		@Override
		public Object getValue() {
            return AbstractGateway.getTime(getHysteresisPeriod());
        }

		public boolean isReadOnly() {
            return !Capabilities.canDo(Capabilities.Capability.NETWORK_EDIT);
        }

		public Object parse(String value) {
            return AbstractGateway.parseTime(value.toString());
        }

		public void helperSetValue(Object value) {
            int period = ((Integer)value).intValue();
            // setHysteresys throws if the gateway is open or the period is negative, so this
            // property can change only while the gateway is closed.
            setHysteresys(period);
        }
    };

    private final IProperty timeoutProperty = new NumberProperty() {
		public String getName() {
            return TIMEOUT_PROPERTY_NAME;
        }

		public String getDescription() {
            return "The elapsed time until the protocol assumes"+
            		" that the network or a device is disconnected"; //$NON-NLS-1$
        }

		public boolean isReadOnly() {
            return !Capabilities.canDo(Capabilities.Capability.NETWORK_EDIT);
        }

		@Override
		public Object getValue() {
            return getTimeout();
        }

		public void helperSetValue(Object value) {
            int t = ((Integer)value).intValue();
            // setTimeout clamps into 5..60, so 0 becomes 5 and 90 becomes 60, and it throws while
            // the gateway is open.
            setTimeout(t);
        }
    };

    private final IProperty refreshModeProperty = new ChoiceProperty() {
		@Override
		public String[] getChoices() {
            // Offers only the two modes CONTINUOUS and ON_REQUEST, as their toString() text, which
            // parse maps back to the mode.
            return new String[] {DeviceStatusPollMode.CONTINUOUS.toString(), DeviceStatusPollMode.ON_REQUEST.toString()};
        }

		public String getDescription() {
            return "The refresh mode"; //$NON-NLS-1$
        }

		public String getName() {
            return REFRESH_MODE_PROPERTY_NAME;
        }

		@Override
		public Object getValue() {
            return String.valueOf(AbstractGateway.this.getRefreshMode());
        }

		public boolean isReadOnly() {
            return !Capabilities.canDo(Capabilities.Capability.NETWORK_EDIT);
        }

		public Object parse(String value) {
            // Text that matches neither mode yields null, which helperSetValue ignores, so the
            // mode stays unchanged.
            if (DeviceStatusPollMode.ON_REQUEST.toString().equals(value.toString())){
                return DeviceStatusPollMode.ON_REQUEST;

            } else if (DeviceStatusPollMode.CONTINUOUS.toString().equals(value.toString())) {
                return DeviceStatusPollMode.CONTINUOUS;
            }
            return null;
        }

		public void helperSetValue(Object value) {
            if (value instanceof DeviceStatusPollMode) {
                setRefreshMode((DeviceStatusPollMode)value);
           }
        }
    };

    private final IProperty refreshSpeedProperty = new ChoiceProperty() {
		@Override
		public String[] getChoices() {
            // Passing -1 makes getSupportedRefreshSpeeds use the current message interval, so the
            // choices follow it; with 50 ms they are "100ms", "200ms", "500ms" and "800ms".
            return getTimeChoices(getSupportedRefreshSpeeds(-1));
        }

		public String getDescription() {
            return "Delay between status requests"; //$NON-NLS-1$
        }

		public String getName() {
            return REFRESH_SPEED_PROPERTY_NAME;
        }

		@Override
		public Object getValue() {
            return getTime(getRefreshMsgInterval());
        }

		public boolean isReadOnly() {
            // Unlike the other properties, this one is always editable, whatever the capabilities.
            return false;
        }

		public Object parse(String value) {
            return AbstractGateway.parseTime(value.toString());
        }

		public void helperSetValue(Object value) {
            int speed = ((Integer)value).intValue();
            // setRefreshSpeed raises values below twice the message interval, so with 50 ms a
            // choice of 60 ms stores 100.
            setRefreshSpeed(speed);
        }
    };



	/**
	 * Passes a nanoTime-based identifier and the name to the superclass. It then registers the
	 * datapoint table as both message and status listener, adds the five setting properties to the
	 * property manager, and attaches a non-negative validator to the timeout property.
	 */
	public AbstractGateway(String name) {
        super(getFakeID(), name);
        allowScanDevices = false;
        datapointInfoProvider = new DatapointInfoTable(this);
        addProtocolMessageListener(datapointInfoProvider);
        addGatewayConnectionStatusListener(datapointInfoProvider);
        getPropertyManager().addProperty(messageIntervalProperty);
        getPropertyManager().addProperty(hysteresisPeriodProperty);
        getPropertyManager().addProperty(timeoutProperty);
        timeoutProperty.setValidator(new NonNegativeIntegerValidator());
        getPropertyManager().addProperty(refreshModeProperty);
        getPropertyManager().addProperty(refreshSpeedProperty);
    }

	@Override
	public final String toString() {
        return getName();
    }

    @Override
    public abstract String getGatewayConnectionName();

	@Override
	public abstract IDeviceDriverFactory getDriverFactory();


	@Override
	public final boolean canChangeName() {
        return true;
    }

	@Override
	public final String getItemType() {
        return ITEM_TYPE;
    }

    /*
     * Interface methods
     */
	private boolean isStarted = false;

	@Override
	public final synchronized void open() {
        // Runs only from the closed state. The flag is set at once, so even if the transport fails
        // to open the gateway counts as open, and a second call does nothing until close().
        if(!isStarted) {
            isStarted = true;
            if(transportDriver != null) {
                // A driver that is still open is closed first, so it is reopened only after
                // beforeStartup has run.
                transportDriver.close();
            }
            beforeStartup(transportDriver);
            if(transportDriver != null) {
                transportDriver.open();
            }
            // Outcomes: if the driver opened, the status becomes searching, then connection lost
            // if the probe could not be sent. If the driver is not open but its port is present,
            // the status is connection lost. If there is no driver or no port, the status is port
            // absent.
            if (isTransportDriverOpen()) {
                notifyGatewaySearching();
                boolean requestSent = probeGatewayAvailability();
                if(!requestSent) {
                    notifyGatewayConnectionLost();
                }
            } else {
                if(hasTransportPort()) {
                	// Connection lost
                    notifyGatewayConnectionLost();
                } else {
                    // Transport port absent
                    notifyTransportPortAbsent();
                }
            }
            // afterStartup runs in every branch, even when the driver is null or not open.
            afterStartup(transportDriver);
        }
    }

    @Override
    public synchronized void close() {
        // With a null driver or a failed driver close, close() reports connection lost and skips
        // afterShutdown. In every case the gateway is then marked closed.
        if(isStarted) {
            beforeShutdown(transportDriver);
            if(transportDriver != null && transportDriver.close()) {
                notifyTransportConnectionClosed();
                afterShutdown(transportDriver);
            } else {
            	notifyGatewayConnectionLost();
            }
            isStarted = false;
        }
    }

    /**
     * Returns true if the driver is started.
     */
    @Override
    public final boolean isOpen() {
        return isStarted;
    }

    @Override
    public final void addProtocolMessageListener(IGateway.ProtocolMessageListener listener) {
        messageListeners.add(listener);
    }

    @Override
    public final void removeProtocolMessageListener(IGateway.ProtocolMessageListener listener) {
        messageListeners.remove(listener);
    }

    @Override
    public final void addGatewayConnectionStatusListener(IGateway.ConnectionStatusListener listener) {
        connectionStatusListeners.add(listener);
    }

    @Override
    public final void removeGatewayConnectionStatusListener(IGateway.ConnectionStatusListener listener) {
        connectionStatusListeners.remove(listener);
    }

    @Override
    public final boolean send(IProtocolMessage message) {
        // The subclass sends through the current driver, which may be null. Listeners hear of the
        // message only when the subclass reports success.
        boolean wasSent = sendProtocolMessage(message, transportDriver);
        if(wasSent) {
            notifyCommandSent(message);
        }
        return wasSent;
    }

    /**
     * Sends a protocol message using a given {@link ITransportDriver}
     * @param message the message to send
     * @param driver the transport driver to use
     * @return True if the message was sent
     */
    protected abstract boolean sendProtocolMessage(IProtocolMessage message, ITransportDriver driver);

    @Override
    public final boolean hasTransportConnection() {
    	// The searching, validated and port-absent statuses count as in progress, while not
    	// requested and connection lost do not. All three conditions must hold for the result to
    	// be true.
    	boolean networkConnectInProgress = getConnectionStatus() != 
    			GatewayConnectionStatus.TRANSPORT_CONNECTION_NOT_REQUESTED &&
    			getConnectionStatus() != GatewayConnectionStatus.TRANSPORT_CONNECTION_LOST;
        if(isTransportDriverOpen() && hasTransportLink() && networkConnectInProgress) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final synchronized GatewayConnectionStatus getConnectionStatus() {
        return interfaceStatus;
    }

    @Override
    public final boolean hasGatewayConnection() {
        if(getConnectionStatus() == GatewayConnectionStatus.GATEWAY_CONNECTION_VALIDATED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return An localizable string describing the problem with the transport
     * driver, or null if there is no problem.
     */
    protected abstract String getGatewayProblem();

    /**
     * @return a localized sring with further information about what could have
     * caused the problem.
     */
    protected abstract String getGatewayProblemResolution();

    @Override
    public final String getProblemDetails() {
        // Problem text is given only when hasTransportConnection() is false; with a working
        // transport, both this method and getProblemResolution return null.
        if(!hasTransportConnection()) {
            return getGatewayProblem();
        } else {
            return null;
        }
    }

    @Override
    public final String getProblemResolution() {
        if(!hasTransportConnection()) {
            return getGatewayProblemResolution();
        } else {
            return null;
        }
    }

    @Override
    public final void setDevicePollingHint(Area[] areas) {
        // Null is rejected here so the subclass hook never receives it; an empty array is passed
        // through.
        if (areas == null) {
            throw new IllegalArgumentException("Areas must be assigned");
        }
        setPreferredPollingHintInternal(areas);
    }

    /**
     * Subclass hook; the base class does nothing with the hint.
     */
    protected void setPreferredPollingHintInternal(Area[] areas) {
    }

    @Override
    public final void addDatapointStatusListener(IGateway.DatapointStatusListener listener) {
        // Datapoint status listeners are kept by the datapoint table, not in this class's own
        // lists.
        datapointInfoProvider.addCircuitStatusListener(listener);
    }

    @Override
    public final void removeDatapointStatusListener(IGateway.DatapointStatusListener listener) {
        datapointInfoProvider.removeDatapointStatusListener(listener);
    }

    @Override
    public final DatapointInfoProvider getDatapointInfoProvider() {
        return datapointInfoProvider;
    }

    @Override
    public final int getTimeout() {
        return timeout;
    }

    @Override
    public void setTimeout(int t) {
        // Allowed only while closed. The value is then clamped into MIN_TIMEOUT..MAX_TIMEOUT: 2
        // becomes 5, 30 stays 30 and 120 becomes 60. The method is not final, so subclasses may
        // override it.
        if (isOpen()) {
            throw new IllegalStateException("Cannot set timeout after the interface has been started.");
        }
        if(t < MIN_TIMEOUT) {
            this.timeout = MIN_TIMEOUT;
        } else if (t > MAX_TIMEOUT) {
            this.timeout = MAX_TIMEOUT;
        } else {
            this.timeout = t;
        }
    }

    @Override
    public final int getMessageInterval() {
        return messageInterval;
    }

    @Override
    public abstract int[] getSupportedMessageIntervals();

    @Override
    public final int getHysteresisPeriod() {
        return hysteresisPeriod;
    }

    @Override
    public abstract int[] getSupportedHysteresisPeriods();

    @Override
    public final void setMessageInterval(int interval) {
        // Unlike setTimeout and setHysteresys, there is no upper bound and no open-state check.
        // refreshSpeed is not recomputed when the interval changes.
        if(interval < MIN_MESSAGE_INTERVAL) {
            messageInterval = MIN_MESSAGE_INTERVAL;
        } else {
            messageInterval = interval;
        }
    }

    @Override
    public final void setHysteresys(int period) {
        if (isOpen()) {
            throw new IllegalStateException("Cannot set hyterisis after the interface has been started.");
        }
        // Zero is accepted; only negative periods are rejected.
        if(period < 0) {
            throw new IllegalArgumentException("Cannot set hysteresis to negative value.");
        } else {
            this.hysteresisPeriod = period;
        }
    }

    @Override
    public abstract IProtocolMessageJob requestAreaScan(Area area);

    @Override
    public final int[] getSupportedRefreshSpeeds(int interval) {
       int t = 0;
       // Zero or a negative value means the current message interval is used. The four speeds are
       // 2, 4, 10 and 16 times the interval, for example 100, 200, 500 and 800 for an interval of
       // 50.
       if (interval <= 0) {
           t = getMessageInterval();
       } else {
           t = interval;
       }
       return new int[]{getRefreshInterval(t, 1),
                getRefreshInterval(t, 2),
                getRefreshInterval(t, 5),
                getRefreshInterval(t, 8)
                };
    }

    @Override
    public final int getRefreshMsgInterval() {
        return refreshSpeed;
    }

	@Override
	public final DeviceStatusPollMode getRefreshMode() {
        return refreshMode;
    }

    @Override
    public final boolean isDevicePollingAllowed() {
        return allowScanDevices;
    }

	@Override
	public final void setRefreshMode(DeviceStatusPollMode mode) {
        refreshMode = mode;
    }

    @Override
    public final void setAllowDevicePolling(boolean status) {
        allowScanDevices = status;
    }

	@Override
	public final void setRefreshSpeed(int speed) {
        // The assertion relies on the lower bound in setMessageInterval. The floor is twice the
        // current interval: with 50, a request of 60 stores 100 and a request of 300 stores 300.
        assert getMessageInterval() >= MIN_MESSAGE_INTERVAL;
        if (speed < MIN_REFRESH_MULTIPLIER*getMessageInterval()) {
            refreshSpeed = MIN_REFRESH_MULTIPLIER*getMessageInterval();
        } else {
            refreshSpeed = speed;
        }
    }


	@Override
     public Element saveToXML(Document doc) {
        // Settings are written as child elements, with the concrete class name as an attribute.
        // The refresh mode is stored as the integer from DeviceStatusPollMode.intValue, so
        // restoreFromXML can read it back through parseInt.
        Element elem = doc.createElement("protocol"); //$NON-NLS-1$
        elem.setAttribute("class", this.getClass().getName()); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "name", getName())); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "messageinterval", getMessageInterval())); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "hysteresis", getHysteresisPeriod())); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "timeout", getTimeout())); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "refreshmode", DeviceStatusPollMode.intValue(getRefreshMode()))); //$NON-NLS-1$
        elem.appendChild(XML.createElementWithText(doc, "refreshspeed", getRefreshMsgInterval())); //$NON-NLS-1$
        return elem;
     }

    @Override
     public void restoreFromXML(Element elem) {
        // Each setting is read on its own: text that cannot become an Integer, or a setter that
        // throws, makes that setting fall back to its default. The message interval is restored
        // before the refresh speed, so the speed's floor uses the restored interval.
        String name = XML.getChildElementText(elem, "name"); //$NON-NLS-1$
        assert name != null;
        setName(name);
        try {
            Integer savedInterval = new Integer(XML.getChildElementText(elem, "messageinterval")); //$NON-NLS-1$
            setMessageInterval(savedInterval);
        } catch (Exception e) {
            setMessageInterval(DEFAULT_MESSAGE_INTERVAL);
        }
        try {
            Integer savedHysteresis = new Integer(XML.getChildElementText(elem, "hysteresis")); //$NON-NLS-1$
            setHysteresys(savedHysteresis);
        } catch (Exception e) {
            setHysteresys(DEFAULT_HYSTERESIS_PERIOD);
        }
        try {
            Integer savedTimeout = new Integer(XML.getChildElementText(elem, "timeout")); //$NON-NLS-1$
            setTimeout(savedTimeout);
        } catch (Exception e) {
            setTimeout(DEFAULT_TIMEOUT);
        }
        try {
            Integer savedRefreshMode = new Integer(XML.getChildElementText(elem, "refreshmode")); //$NON-NLS-1$
            setRefreshMode(DeviceStatusPollMode.parseInt(savedRefreshMode));
        } catch (Exception e) {
            setRefreshMode(DEFAULT_REFRESH_MODE);
        }
        try {
            Integer savedRefreshSpeed = new Integer(XML.getChildElementText(elem, "refreshspeed")); //$NON-NLS-1$
            setRefreshSpeed(savedRefreshSpeed);
        } catch (Exception e) {
            // The fallback of 15 is below any possible floor (at least 2 × 10 = 20), so
            // setRefreshSpeed raises it to twice the message interval, for example 100 for an
            // interval of 50.
            setRefreshSpeed(15);
        }
     }


     @Override
     public final synchronized void setTransportDriver(ITransportDriver driver) {
         // A driver can be set only when none is attached and the gateway is closed. The subclass
         // hook runs before the field is assigned, so if the hook throws, no driver is recorded.
         if (transportDriver != null) {
             throw new IllegalStateException("Comm driver must be removed first.");
         }
         if (isOpen()) {
             throw new IllegalArgumentException("A transport driver cannot be set while the driver is started.");
         }
         setTransportDriverInternal(driver);
         transportDriver = driver;
    }

    protected abstract void setTransportDriverInternal(ITransportDriver driver);

     @Override
     public final synchronized ITransportDriver getTransportDriver() {
         return transportDriver;
     }

     @Override
     public final synchronized void removeTransportDriver() {
         // Precondition: a driver is attached and already closed. The subclass hook sees the
         // driver before the field is cleared.
         if (transportDriver.isOpen()) {
             throw new IllegalStateException("Transport driver must be closed before beeing removed");
         }
         removeTransportDriverInternal(transportDriver);
         transportDriver = null;
     }

    protected abstract void removeTransportDriverInternal(ITransportDriver driver);

    /**
     * Is called by this class after the transport driver is opened
     */
    protected void afterStartup(ITransportDriver transport){}

    /**
     * Is called by this class before the transport driver is opened
     */
    protected void beforeStartup(ITransportDriver transport){}

    /**
     * Is called by this class after the transport driver has been closed
     */
    protected void afterShutdown(ITransportDriver transport){}

    /**
     * Is called by this class before the transport driver is closed
     */
    protected void beforeShutdown(ITransportDriver transport){}

    /**
     * Called after the transport driver has been opened.
     * This method should initiate the localization of the gateway, using a
     * transport driver. If the gateway answers, the gateway should ensure
     * that {@link AbstractGateway#notifyGatewayFound()} is called, and if the request times
     * out the gateway must ensure that {@link AbstractGateway#notifyGatewayConnectionLost()}
     * is called.
     *
     * @return true if the gateway descriptor request was sent
     */
    protected abstract boolean probeGatewayAvailability();

    protected final synchronized boolean isTransportDriverOpen() {
    	// A missing driver counts as not open, which open() and hasTransportConnection() rely on.
    	if (transportDriver ==null) {
    		return false;
    	} else {
    		return transportDriver.isOpen();
    	}
    }

	@Override
	public final boolean hasTransportPort() {
		// Without a driver there is no port, and open() reports that as port absent.
		if (transportDriver != null) {
			return getTransportDriver().isPortPresent();
		} else {
			return false;
		}
	}

	@Override
	public abstract void setDefaultTransportDriverSettings(IPropertySet settings);

	@Override
	public abstract boolean hasTransportLink();

    @Override
    public String getExtensionId() {
		// Base default of null; neither this method nor getPropertySet is final, so subclasses can
		// supply their own values.
		return null;
    }

	@Override
	public IPropertySet getPropertySet() {
		return null;
	}

}
