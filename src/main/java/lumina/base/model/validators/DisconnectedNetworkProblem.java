/*
 * Error-level network problem whose description names the disconnected item. Details and
 * resolution come from the gateway given at construction.
 */
package lumina.base.model.validators;

import lumina.base.model.ModelItem;
import lumina.network.gateways.api.IGateway;

public final class DisconnectedNetworkProblem extends NetworkProblem {

	public DisconnectedNetworkProblem(ModelItem item,IGateway invalidProtocol) {
		super(item,invalidProtocol, ValidationProblem.Severity.ERROR);
	}
			
	@Override
	public String getDescription() {
		return Messages.getString("DisconnectedNetworkProblem.areaDisconnected", getProblematicItem().getName());
	}
}
