/*
 * Warning-level network problem whose description names the item whose network connection was
 * lost. Details and resolution come from the gateway.
 */
package lumina.base.model.validators;

import lumina.base.model.ModelItem;
import lumina.network.gateways.api.IGateway;

public final class NetworkConnectionSearchingProblem extends NetworkProblem {

	public NetworkConnectionSearchingProblem(ModelItem item,IGateway connection) {
		super(item,connection, ValidationProblem.Severity.WARNING);
	}

	@Override
	public String getDescription() {
		return Messages.getString("NetworkProblem.networkConnectionLost", getProblematicItem().getName());
	}
}
