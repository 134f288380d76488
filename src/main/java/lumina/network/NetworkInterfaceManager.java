/*
 * Keeps the project's gateways and gives each one a MessageJobScheduler and a DeviceStatusPoller,
 * both keyed by the gateway in maps. addInterface registers the manager as a listener on the
 * gateway and on its scheduler, so their callbacks arrive at the relay methods below. Each relay
 * method forwards the event to the matching listener set and logs any listener exception, so the
 * other listeners still run. Connection events other than searching then call resetStatusScanner,
 * which stops or restarts the gateway's poller according to its refresh mode and connection state.
 * setDeviceFeeder and the scanner start and stop methods only act on gateways already added, and
 * removeInterface undoes the wiring and closes the gateway.
 */
package lumina.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lumina.base.model.Area;
import lumina.base.model.Project;
import lumina.base.model.Queries;
import lumina.base.model.validators.NetworkStatusValidator;
import lumina.base.model.validators.ValidatorManager;
import lumina.kernel.Logger;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Manages the network interfaces of a project and relays their message,
 * connection, dispatcher and datapoint events to the registered listeners.
 */
public final class NetworkInterfaceManager implements IGateway.ProtocolMessageListener,
        IGateway.ConnectionStatusListener, MessageScheduler.DispatcherStatusListener,
        IGateway.DatapointStatusListener {

    private static final boolean DEBUG = true;

    /**
     * The list of listeners which are informed when messages are sent or
     * received on the neworks
     */
    private final Set<IGateway.ProtocolMessageListener> networkMessageListeners = new HashSet<>();

    /**
     * The list of monitors which are informed when a network interface loses a
     * connection to the outside world or callibrates
     */
    private final Set<IGateway.ConnectionStatusListener> networkStatusListeners = new HashSet<>();

    /**
     * Listeners informed when a message dispatcher changes its status
     */
    private final Set<MessageScheduler.DispatcherStatusListener> networkDispatcherStatusListeners = new HashSet<>();

    /**
     * The registered network interfaces
     */
    private List<IGateway> interfaces = new LinkedList<>();

    /**
     * One scheduler per added gateway, created in addInterface and taken out in removeInterface;
     * getDispacher returns null for any other gateway.
     */
    private final Map<IGateway, MessageJobScheduler> networkMessageDispachers = new HashMap<>();

    /**
     * One poller per added gateway, built around the same scheduler that is stored for that
     * gateway in networkMessageDispachers.
     */
    private Map<IGateway, DeviceStatusPoller> deviceStatusScanners = new HashMap<>();

    /** Listeners informed when a network resource goes online or offline */
    private final Set<IGateway.DatapointStatusListener> circuitStatusListeners = new HashSet<>();

    /**
     * Shared log text for an exception thrown by any relayed listener; such exceptions are logged
     * at level 1 and never propagate to the gateway or scheduler.
     */
    private static final String MONITOR_THREW_EXCEPTION = "Network monitor threw exception";

    /**
     * Created once in the constructor and shared by every gateway; it is attached directly to each
     * gateway, not through the manager's own listener sets.
     */
    private final NetworkStatusValidator networkValidator;

    /** The enclosing <code>Project</code> instance */
    private Project enclosingProject;

    /**
     * Public constructor
     *
     * @param project
     *            The enclosing <code>Project</code> instance
     */
    public NetworkInterfaceManager(Project project, ValidatorManager validatorsManager) {
        enclosingProject = project;
        networkValidator = new NetworkStatusValidator(validatorsManager);
    }

    /**
     * Opens the gateway first and then hands it all of the project's areas as a polling hint;
     * addInterface (when shouldOpen is set) and openAllInterfaces both use it.
     */
    private void openAndSetProbeAddresses(IGateway networkInterface, Area[] areas) {
        networkInterface.open();
        networkInterface.setDevicePollingHint(areas);
    }

    public Project getEnclosingProject() {
        return enclosingProject;
    }

    /**
     * Registering a listener that is already present leaves a single entry, so it receives each
     * event once; the other add methods behave the same way.
     */
    public void addMessageListener(IGateway.ProtocolMessageListener listener) {
        if (!networkMessageListeners.contains(listener)) {
            networkMessageListeners.add(listener);
        }
    }

    public void removeMessageListener(IGateway.ProtocolMessageListener listener) {
        networkMessageListeners.remove(listener);
    }

    public void addConnectionStatusListener(IGateway.ConnectionStatusListener listener) {
        if (!networkStatusListeners.contains(listener)) {
            networkStatusListeners.add(listener);
        }
    }

    public void removeNetworkStatusListener(IGateway.ConnectionStatusListener listener) {
        networkStatusListeners.remove(listener);
    }

    public void removeAllNetworkStatusMonitors() {
        networkStatusListeners.clear();
    }

    public void addDispatcherListener(MessageScheduler.DispatcherStatusListener listener) {
        if (!networkDispatcherStatusListeners.contains(listener)) {
            networkDispatcherStatusListeners.add(listener);
        }
    }

    public void removeDispatcherListener(MessageScheduler.DispatcherStatusListener listener) {
        networkDispatcherStatusListeners.remove(listener);
    }

    public void addCircuitStatusListener(IGateway.DatapointStatusListener listener) {
        if (!circuitStatusListeners.contains(listener)) {
            circuitStatusListeners.add(listener);
        }
    }

    public void removeCircuitStatusListener(IGateway.DatapointStatusListener listener) {
        circuitStatusListeners.remove(listener);
    }

    public NetworkStatusValidator getNetworkValidator() {
        return networkValidator;
    }

    /**
     * Returns null for a gateway that was never added or has been removed.
     */
    public MessageJobScheduler getDispacher(IGateway networkInterface) {
        return networkMessageDispachers.get(networkInterface);
    }

    /**
     * Wiring happens before any opening, so events raised by open or by the scheduler's start
     * already reach the manager and its listeners.
     */
    public void addInterface(IGateway networkInterface, boolean shouldOpen) {
        interfaces.add(networkInterface);
        networkInterface.addProtocolMessageListener(this);
        networkInterface.addGatewayConnectionStatusListener(this);

        // The manager is added as the scheduler's listener, so the scheduler's stopped, normal and
        // busy reports are relayed through the dispatcher methods below.
        MessageJobScheduler dispatcher = new MessageJobScheduler(networkInterface);
        // this object listens for when the network is back to a normal state
        dispatcher.addDispatcherListener(this);

        networkMessageDispachers.put(networkInterface, dispatcher);

        // Polling is allowed here, but the poller itself is only started by
        // startDeviceStatusScanner or by resetStatusScanner in CONTINUOUS mode.
        networkInterface.setAllowDevicePolling(true);
        DeviceStatusPoller scanner = new DeviceStatusPoller(networkInterface, dispatcher);
        deviceStatusScanners.put(networkInterface, scanner);

        // Watch the interface for when an output device comes online or offline
        networkInterface.addDatapointStatusListener(this);

        // When shouldOpen is false, the gateway stays closed and its scheduler is not started
        // until openAllInterfaces is called.
        if (shouldOpen) {
            Area[] areas = Queries.getAllAreas(getEnclosingProject());
            openAndSetProbeAddresses(networkInterface, areas);
            dispatcher.start();
        }

        // network validation listener
        NetworkStatusValidator validator = getNetworkValidator();
        // Because the validator listens on the gateway itself, removeNetworkStatusListener and
        // removeAllNetworkStatusMonitors do not detach it; only removeInterface does.
        networkInterface.addGatewayConnectionStatusListener(validator);

        // network activity logger
        NetworkActivityLogger activityLogger = new NetworkActivityLogger();
        // network monitor is listening to the interfaces
        addConnectionStatusListener(activityLogger);
        // network monitor is listening to the interface messages
        addMessageListener(activityLogger);

    }

    /**
     * Returns a copy, so loops such as openAllInterfaces are not disturbed if the list changes
     * while they run.
     */
    public IGateway[] getInterfaces() {
        return interfaces.toArray(new IGateway[] {});
    }

    // /////////////////////////////////////////////////////////////////
    // Polling
    // /////////////////////////////////////////////////////////////////

    public void setDeviceFeeder(IGateway networkInterface, DeviceFeeder deviceIterator) {
        // Throws IllegalArgumentException for a gateway that has no poller, that is, one not added
        // through addInterface.
        DeviceStatusPoller scanner = deviceStatusScanners.get(networkInterface);
        if (scanner != null) {
            scanner.setFeeder(deviceIterator);
        } else {
            throw new IllegalArgumentException("Interface must be added first.");
        }
    }

    public DeviceFeeder getDeviceStatusScanner(IGateway networkInterface) {
        // Expects the gateway to have been added; the lookup result is dereferenced directly.
        return deviceStatusScanners.get(networkInterface).getIterator();
    }

    /**
     * Teardown roughly reverses addInterface: it stops the poller, detaches the datapoint
     * listener, stops the scheduler, closes the gateway and then detaches the remaining listeners.
     */
    public void removeInterface(IGateway networkInterface) {
        DeviceStatusPoller scanner = deviceStatusScanners.remove(networkInterface);
        if (scanner != null) {
            scanner.stop();
        }
        networkInterface.removeDatapointStatusListener(this);

        MessageScheduler dispatcher = networkMessageDispachers.remove(networkInterface);
        dispatcher.stop();
        dispatcher.removeDispatcherListener(this);

        // Closing happens before the connection listeners are removed, so any connection event
        // raised during close still reaches the manager and the validator.
        networkInterface.close();
        networkInterface.removeGatewayConnectionStatusListener(this);
        networkInterface.removeProtocolMessageListener(this);

        NetworkStatusValidator validator = getNetworkValidator();
        networkInterface.removeGatewayConnectionStatusListener(validator);

        deviceStatusScanners.remove(networkInterface);
        interfaces.remove(networkInterface);
    }

    // //////////////////////////////////////////////////////////////////
    // the interface
    // //////////////////////////////////////////////////////////////////

    public void openAllInterfaces() {
        // The areas are queried once and shared by every gateway opened in this pass.
        Area[] areas = Queries.getAllAreas(getEnclosingProject());
        for (IGateway networkInterface : getInterfaces()) {
            openAndSetProbeAddresses(networkInterface, areas);
            MessageScheduler scheduler = getDispacher(networkInterface);
            if (scheduler != null) {
                scheduler.start();
            }
        }
    }

    /**
     * Each gateway's scheduler is stopped before the gateway is closed; pollers are left running,
     * and stopDeviceStatusScanners covers those.
     */
    public void closeAllInterfaces() {
        for (IGateway networkInterface : getInterfaces()) {
            MessageScheduler scheduler = getDispacher(networkInterface);
            if (scheduler != null) {
                scheduler.stop();
            }
            networkInterface.close();
        }
    }

    // //////////////////////////////////////////////////////////////////
    // the project
    // //////////////////////////////////////////////////////////////////

    public String[] getAllInterfaceNames(Project project) {
        if (project == null) {
            throw new IllegalArgumentException("Project cannot be null");
        }
        String[] resultNames;
        if (interfaces == null) {
            resultNames = null;
        } else {
            resultNames = new String[interfaces.size()];
            for (int i = 0; i < interfaces.size(); i++) {
                resultNames[i] = interfaces.get(i).getGatewayConnectionName();
            }
        }
        return resultNames;
    }

    /**
     * Matching ignores case and returns the first hit in insertion order, so "Serial" finds a
     * gateway named "SERIAL"; returns null when there is no match.
     */
    public IGateway getInterfaceByName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        for (IGateway networkInterface : interfaces) {
            if (networkInterface.getGatewayConnectionName().equalsIgnoreCase(name)) {
                return networkInterface;
            }
        }
        return null;
    }

    /**
     * A gateway without a poller is silently ignored here and in stopDeviceStatusScanner.
     */
    public void startDeviceStatusScanner(IGateway networkInterface) {
        DeviceStatusPoller s = deviceStatusScanners.get(networkInterface);
        if (s != null) {
            s.start();
        }
    }

    public void stopDeviceStatusScanner(IGateway networkInterface) {
        DeviceStatusPoller s = deviceStatusScanners.get(networkInterface);
        if (s != null) {
            s.stop();
        }
    }

    /**
     * Stops every poller but keeps them in the map, so startDeviceStatusScanner can start each one
     * again.
     */
    public void stopDeviceStatusScanners() {
        for (DeviceStatusPoller s : deviceStatusScanners.values()) {
            s.stop();
        }
    }

    // /////////////////////////////////////////////////////////////
    // monitoring ifaces
    // /////////////////////////////////////////////////////////////

    @Override
    public void messageReceived(IProtocolMessage command) {

        if (networkMessageListeners == null) {
            return;
        }
        for (IGateway.ProtocolMessageListener l : networkMessageListeners) {
            try {
                // A failing listener is logged and skipped, so the remaining listeners still get
                // the message.
                l.messageReceived(command);
            } catch (Exception e) {
                Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
            }
        }
    }

    @Override
    public void messageSent(IProtocolMessage command) {
        if (networkMessageListeners == null) {
            return;
        }
        for (IGateway.ProtocolMessageListener l : networkMessageListeners) {
            try {
                // Logs at level 4 before each delivery, naming the listener about to receive the
                // sent message.
                Logger.getInstance().log(4, "l.messageSent " + l);
                l.messageSent(command);
            } catch (Exception e) {
                Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
            }
        }
    }

    @Override
    public void transportPortAbsent(IGateway networkInterface) {
        if (networkStatusListeners != null) {
            for (IGateway.ConnectionStatusListener l : networkStatusListeners) {
                try {
                    l.transportPortAbsent(networkInterface);
                } catch (Exception e) {
                    Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
                }
            }
        }
        // Listeners are notified before the poller is reset, so they see the event before polling
        // stops or restarts.
        resetStatusScanner(networkInterface);
    }

    @Override
    public void gatewayFound(IGateway networkInterface) {
        if (networkStatusListeners != null) {
            for (IGateway.ConnectionStatusListener l : networkStatusListeners) {
                try {
                    l.gatewayFound(networkInterface);
                } catch (Exception e) {
                    Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
                }
            }
        }
        resetStatusScanner(networkInterface);
    }

    /**
     * Searching is only relayed; unlike the other connection events, it leaves the poller as it
     * is.
     */
    @Override
    public void gatewaySearching(IGateway networkInterface) {
        if (networkStatusListeners != null) {
            for (IGateway.ConnectionStatusListener l : networkStatusListeners) {
                try {
                    l.gatewaySearching(networkInterface);
                } catch (Exception e) {
                    Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
                }
            }
        }
    }

    @Override
    public void gatewayConnectionLost(IGateway networkInterface) {
        if (networkStatusListeners != null) {
            for (IGateway.ConnectionStatusListener l : networkStatusListeners) {
                try {
                    l.gatewayConnectionLost(networkInterface);
                } catch (Exception e) {
                    Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
                }
            }
        }
        resetStatusScanner(networkInterface);
    }

    @Override
    public void gatewayConnectionClosed(IGateway networkInterface) {
        if (networkStatusListeners != null) {
            for (IGateway.ConnectionStatusListener l : networkStatusListeners) {
                try {
                    l.gatewayConnectionClosed(networkInterface);
                } catch (Exception e) {
                    Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
                }
            }
        }
        resetStatusScanner(networkInterface);
    }

    @Override
    public void dispatcherStopped(MessageScheduler dispatcher) {
        // Iterating over an array copy lets a listener remove itself during the callback without a
        // ConcurrentModificationException from the HashSet.
        MessageScheduler.DispatcherStatusListener[] listeners = networkDispatcherStatusListeners
                .toArray(new MessageScheduler.DispatcherStatusListener[] {});
        for (MessageScheduler.DispatcherStatusListener l : listeners) {
            try {
                l.dispatcherStopped(dispatcher);
            } catch (Exception e) {
                Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
            }
        }
    }

    @Override
    public void dispatcherNormal(MessageScheduler dispatcher) {
        MessageScheduler.DispatcherStatusListener[] listeners = networkDispatcherStatusListeners
                .toArray(new MessageScheduler.DispatcherStatusListener[] {});
        for (MessageScheduler.DispatcherStatusListener l : listeners) {
            try {
                l.dispatcherNormal(dispatcher);
            } catch (Exception e) {
                Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
            }
        }
    }

    @Override
    public void dispatcherBusy(MessageScheduler dispatcher) {
        MessageScheduler.DispatcherStatusListener[] listeners = networkDispatcherStatusListeners
                .toArray(new MessageScheduler.DispatcherStatusListener[] {});
        for (MessageScheduler.DispatcherStatusListener l : listeners) {
            try {
                l.dispatcherBusy(dispatcher);
            } catch (Exception e) {
                Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
            }
        }
    }

    @Override
    public void offline(IGateway protocol, INetworkAddress address) {
        // The same copy-then-iterate pattern is used for all three datapoint events, so listeners
        // can unregister while being notified.
        IGateway.DatapointStatusListener[] listeners = circuitStatusListeners
                .toArray(new IGateway.DatapointStatusListener[] {});
        for (IGateway.DatapointStatusListener l : listeners) {
            try {
                l.offline(protocol, address);
            } catch (Exception e) {
                Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
            }
        }
    }

    @Override
    public void online(IGateway protocol, INetworkAddress address) {
        IGateway.DatapointStatusListener[] listeners = circuitStatusListeners
                .toArray(new IGateway.DatapointStatusListener[] {});
        for (IGateway.DatapointStatusListener l : listeners) {
            try {
                l.online(protocol, address);
            } catch (Exception e) {
                Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
            }
        }
    }

    @Override
    public void probed(IGateway protocol, INetworkAddress address) {
        IGateway.DatapointStatusListener[] listeners = circuitStatusListeners
                .toArray(new IGateway.DatapointStatusListener[] {});
        for (IGateway.DatapointStatusListener l : listeners) {
            try {
                l.probed(protocol, address);
            } catch (Exception e) {
                Logger.getInstance().log(1, MONITOR_THREW_EXCEPTION, e);
            }
        }
    }

    /**
     * Stops or Starts the device Status Scanner depending on the disconnection
     * status
     *
     * @param networkInterface
     *            The interface that when connection status has been changed
     */
    public void resetStatusScanner(IGateway networkInterface) {
        // ON_REQUEST always stops the poller; CONTINUOUS restarts it if the gateway is connected
        // and stops it otherwise; any other mode leaves it untouched. For example,
        // gatewayConnectionLost on a CONTINUOUS gateway with no connection stops its poller.
        if (networkInterface.getRefreshMode() == IGateway.DeviceStatusPollMode.ON_REQUEST) {
            stopDeviceStatusScanner(networkInterface);
        }

        if (networkInterface.getRefreshMode() == IGateway.DeviceStatusPollMode.CONTINUOUS) {
            DeviceStatusPoller s = deviceStatusScanners.get(networkInterface);
            if (s != null) {
                if (networkInterface.hasGatewayConnection()) {
                    s.restart();
                } else {
                    s.stop();
                }
            } else {
                // Reached when a CONTINUOUS gateway has no poller in the map, that is, it was
                // never added here or has already been removed.
                Logger.getInstance().log(1, "Interface without device scanner");
            }
        }
    }

}
