/*
 * Base for network problems. The item is its own single affected item, and both details and
 * resolution are taken from the gateway held in the protocol field.
 */
package lumina.base.model.validators;

import lumina.base.model.ModelItem;
import lumina.network.gateways.api.IGateway;

public abstract class NetworkProblem extends ValidationProblem {
	
	private final IGateway protocol;

	public NetworkProblem(ModelItem item,IGateway invalidProtocol,Severity severity) {
		super(item,new ModelItem[]{item}, severity);
		this.protocol = invalidProtocol;		
	}
	
	@Override
	public String getProblemDetails() {
		return protocol.getProblemDetails();
	}

	@Override
	public String getResolution() {
		return protocol.getProblemResolution();
	}
}
