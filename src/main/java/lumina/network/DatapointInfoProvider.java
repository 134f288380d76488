package lumina.network;

import lumina.network.gateways.api.INetworkAddress;

/**
 * Generic interface that manages the data about the response times of known hosts
 * 
 * <p>For more documentation comments, refer to DatapointInfoTable class.
 * 
 *
 */
public interface DatapointInfoProvider {
	
	/**
	 * Returns the latest status for addr. DatapointInfoTable gives UNKNOWN when it has no record.
	 */
	TimestampedConnectivityStatus getDatapointStatus(INetworkAddress addr);

}
