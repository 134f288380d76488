package lumina.network;

/**
 * Enumeration type that holds statuses associated by a communication gateway
 * to a transport device.
 * 
 * <p>Possible status:
 * <ul>
 * <li> UNKNOWN: the associated device has not been communicated to by the gateway.
 * <li> PROBED: request sent to the device but no reply received.
 * <li> ONLINE: request sent and a reply received.
 * <li> OFFLINE: couldn't find the associated device.
 * </ul>
 *
 */
public enum ConnectivityStatus {
	
	UNKNOWN,
	PROBED,
	ONLINE,
	OFFLINE;
	
	/**
	 * Display texts are resolved once, at class initialisation, and shared by every toString()
	 * call.
	 */
	private static final String ONLINE_MSG = Messages.getString("ConnectivityStatus.Online"); //$NON-NLS-1$
	private static final String OFFLINE_MSG = Messages.getString("ConnectivityStatus.Offline"); //$NON-NLS-1$
	private static final String PROBED_MSG = Messages.getString("ConnectivityStatus.Probed"); //$NON-NLS-1$
	private static final String UNKNOWN_MSG = Messages.getString("ConnectivityStatus.Unknown"); //$NON-NLS-1$
	
	public boolean isOnline() {
		return this == ONLINE ? true : false;
	}
	
	public boolean isOffline() {
		return this == OFFLINE ? true : false;
	}
	
	@Override
	public String toString() {
		String str = ""; //$NON-NLS-1$
		switch (this) {
		case PROBED:
			str = PROBED_MSG;
			break;
		case ONLINE:
			str = ONLINE_MSG;
			break;
		case OFFLINE:
			str = OFFLINE_MSG;
			break;
		// UNKNOWN falls to default, as would any constant added later without its own case.
		default:
			str = UNKNOWN_MSG;
			break;
		}
		return str;
	}

}
