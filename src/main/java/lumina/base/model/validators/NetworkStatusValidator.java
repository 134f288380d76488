/*
 * Keeps the network-connection problems shown on areas in step with the state of the gateways
 * those areas use. Gateway callbacks and model property events both funnel into one pattern: find
 * the affected areas, drop every NetworkProblem on them through the manager, then report fresh
 * searching or disconnected problems from each gateway's current status. A per-gateway record of
 * the last status acted upon suppresses repeat callbacks that carry no change. That record is
 * updated only after the areas have been rechecked. Callbacks and property events are synchronized
 * on the validator, so their clear and report steps never interleave.
 */
package lumina.base.model.validators;

import java.util.HashMap;
import java.util.Map;

import lumina.base.model.Area;
import lumina.base.model.ModelItem;
import lumina.base.model.ModelUtils;
import lumina.base.model.Project;
import lumina.base.model.PropertyChangeNames;
import lumina.base.model.Queries;
import lumina.base.model.validators.ValidationProblem.ProblemTypeChecker;
import lumina.network.AbstractGateway;
import lumina.network.NetworkInterfaceManager;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IGateway.ConnectionStatusListener;
import lumina.network.gateways.api.IGateway.GatewayConnectionStatus;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class NetworkStatusValidator extends ModelValidator implements ConnectionStatusListener, IPropertyChangeListener {
	
	/**
	 * Remembers, per gateway, the connection status last acted upon. A gateway with no entry reads
	 * as TRANSPORT_CONNECTION_NOT_REQUESTED, so a first callback carrying that status is treated
	 * as no change.
	 */
	private final static class LastSeenStatus {
		private Map<IGateway, GatewayConnectionStatus> statusByProtocol = new HashMap<IGateway, GatewayConnectionStatus>();
		public GatewayConnectionStatus getLastSeenStatus(IGateway protocol) {
			if (statusByProtocol.containsKey(protocol)) {
				return statusByProtocol.get(protocol);
			}
			else {
				return GatewayConnectionStatus.TRANSPORT_CONNECTION_NOT_REQUESTED;
			}
			
		}
		
		public void setLastSeenStatus(IGateway protocol,
				GatewayConnectionStatus status) {
			statusByProtocol.put(protocol, status);
			
		}
		public void deleteProtocolStatus(IGateway protocol) {
			statusByProtocol.remove(protocol);
		}
	}
	private final LastSeenStatus lastSeenStatus = new LastSeenStatus();
	
	public NetworkStatusValidator(ValidatorManager manager) {
		super(manager);
	}
	
	/**
	 * Passing an empty reported-problems map makes every area in the group eligible for clearing,
	 * so each NetworkProblem on them is removed whatever the gateway state.
	 */
	private void clearProblems(Area[] areas) {
		ValidatorManager manager = getValidatorManager();
		ModelItem[] affectedGroup = ModelUtils.toModelItems(areas);
		manager.clearProblem(new HashMap<ModelItem, ValidationProblem[]>(), affectedGroup, getClearer());
	}

	/**
	 * Clears the network problems of all areas that use the given protocol.
	 *
	 */
	private void clearProblems(IGateway protocol) {
		ValidatorManager manager = getValidatorManager();
		Project project = manager.getParentProject();
		Area[] areas = Queries.getAreasUsingInterface(project, protocol);
		clearProblems(areas);
	}

	/**
	 * Forces rechecking of all areas of the project enclosing the given manager:
	 * clears their network problems and reports them again.
	 * 
	 */
	private void doRecheckConnectionProblems(NetworkInterfaceManager manager) {
		Project project = manager.getEnclosingProject();
		Area[] areas = Queries.getAllAreas(project);
		clearProblems(areas);
		reportConnectionProblems(areas);
	}

	private void reportConnectionProblems(IGateway protocol) {
		ValidatorManager manager = getValidatorManager();
		Project project = manager.getParentProject();
		Area[] areas = Queries.getAreasUsingInterface(project, protocol);
		reportConnectionProblems(areas);
	}

	private void reportConnectionLostProblem(IGateway protocol) {
		ValidatorManager manager = getValidatorManager();
		Project project = manager.getParentProject();
		Area[] areas = Queries.getAreasUsingInterface(project, protocol);
		clearProblems(areas);
		reportConnectionProblems(areas);
	}

	/**
	 * Builds at most one problem per area: a gateway still validating its connection gives a
	 * searching problem, and a status with no transport connection gives a disconnected problem.
	 * Areas without a gateway, or with any other status, get no entry, so after a prior clear they
	 * end up with no network problem.
	 */
	private void reportConnectionProblems(Area[] areas) {
		ValidatorManager manager = getValidatorManager();
		HashMap<ModelItem, ValidationProblem[]> networkProblems = new HashMap<ModelItem, ValidationProblem[]>();
		for (Area area : areas) {
			IGateway gateway = area.getAreaInterface();
			if (gateway != null) {
				if (gateway.getConnectionStatus() == GatewayConnectionStatus.VALIDATING_GATEWAY_CONNECTION) {
					NetworkProblem netProblem = new NetworkConnectionSearchingProblem(area, gateway);
					networkProblems.put(area, new ValidationProblem[] { netProblem });
				}
				else if (GatewayConnectionStatus.isNoTransportConnection(gateway.getConnectionStatus())) {
					DisconnectedNetworkProblem netProblem = new DisconnectedNetworkProblem(area, gateway);
					networkProblems.put(area, new ValidationProblem[] { netProblem });
				}
			}
		}
		// An empty map is still passed on; the manager then adds nothing.
		manager.reportProblems(networkProblems);
	}
	@Override
	protected ProblemTypeChecker getClearer() {
		return new ProblemTypeChecker() {
			
			@Override
			public boolean isProblemType(ValidationProblem problem) {
				// Selects any NetworkProblem instance, such as the searching problem, while
				// problems of other types stay untouched when this checker drives a clear.
				return problem instanceof NetworkProblem;
			}
		};
	}
	@Override
	public synchronized void gatewaySearching(IGateway protocol) {
		GatewayConnectionStatus status = protocol.getConnectionStatus();
		// Skips all work when the status matches the one last acted upon, for example a second
		// searching callback while the gateway is still validating.
		if (lastSeenStatus.getLastSeenStatus(protocol)!=status) {
			ValidatorManager manager = getValidatorManager();
			Project project = manager.getParentProject();
			Area[] areas = Queries.getAreasUsingInterface(project, protocol);
			clearProblems(areas);
			reportConnectionProblems(areas);
			// Recorded only after the recheck, so the stored status matches what the areas now
			// show.
			lastSeenStatus.setLastSeenStatus(protocol,status);
		}
	}
	@Override
	public synchronized void gatewayConnectionClosed(IGateway protocol) {
		GatewayConnectionStatus status = protocol.getConnectionStatus();
		if (lastSeenStatus.getLastSeenStatus(protocol)!=status) {
			clearProblems(protocol);
			reportConnectionProblems(protocol);
			lastSeenStatus.setLastSeenStatus(protocol,status);
		}
	}
	@Override
	public synchronized void gatewayFound(IGateway protocol) {
		GatewayConnectionStatus status = protocol.getConnectionStatus();
		if (lastSeenStatus.getLastSeenStatus(protocol)!=status) {
			// Only clears: a found gateway gets no fresh problems reported here.
			clearProblems(protocol);
			lastSeenStatus.setLastSeenStatus(protocol,status);
		}
	}
	@Override
	public synchronized void transportPortAbsent(IGateway protocol) {	
		GatewayConnectionStatus status = protocol.getConnectionStatus();
		if (lastSeenStatus.getLastSeenStatus(protocol)!=status) {
			// The absent and lost cases both clear and re-report, so any disconnected problem is
			// rebuilt from the status the gateway has now.
			reportConnectionLostProblem(protocol);
			lastSeenStatus.setLastSeenStatus(protocol,status);
		}
	}
	@Override
	public synchronized void gatewayConnectionLost(IGateway protocol) {
		GatewayConnectionStatus status = protocol.getConnectionStatus();
		if (lastSeenStatus.getLastSeenStatus(protocol)!=status) {
			reportConnectionLostProblem(protocol);
			lastSeenStatus.setLastSeenStatus(protocol,status);
		}
	}
	@Override
	public synchronized void propertyChange(PropertyChangeEvent event) {
		String changedProperty = event.getProperty();
		Object subject = event.getSource();
		if (PropertyChangeNames.isMetadataChange(changedProperty)) {
			if (subject instanceof Area) {
				Area area = (Area)subject;
				clearProblems(new Area[] { area });
				reportConnectionProblems(new Area[] { area });
			}
			else if (subject instanceof Project) {
				Project project = (Project)subject;
				Area[] areas = Queries.getAllAreas(project);
				clearProblems(areas);
				reportConnectionProblems(areas);
			}
			else if (changedProperty.equals("interface.data.changed")) {
				IGateway protocol = (IGateway)subject;
				clearProblems(protocol);
				reportConnectionProblems(protocol);
			}
		}
		else if (PropertyChangeNames.isAreaAdd(changedProperty)) {
			// The event's new value carries the added areas as an array.
			Area[] areas = (Area[]) event.getNewValue();
			clearProblems(areas);
			reportConnectionProblems(areas);
		}
		else if (PropertyChangeNames.isInterfaceAdd(changedProperty)) {
			// Here the source is the interface manager rather than a gateway, so every area of its
			// enclosing project is rechecked.
			NetworkInterfaceManager manager = (NetworkInterfaceManager)event.getSource();
			doRecheckConnectionProblems(manager);
		}
		else if (PropertyChangeNames.isInterfaceRemove(changedProperty)) {
			NetworkInterfaceManager manager = (NetworkInterfaceManager)event.getSource();
			doRecheckConnectionProblems(manager);
			// Forgetting the removed gateway means that, if it returns, its first callback is
			// compared with the default status rather than a stale one.
			if (event.getOldValue() instanceof AbstractGateway) {
				IGateway removedProtocol = (IGateway)event.getOldValue();
				lastSeenStatus.deleteProtocolStatus(removedProtocol);
			}
		}
	}

}
