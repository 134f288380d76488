/*
 * Error-level problem for a device found offline. The device is its own single affected item, and
 * the details report when the status was recorded.
 */
package lumina.base.model.validators;

import lumina.base.model.ModelItem;
import lumina.network.TimestampedConnectivityStatus;

public class DeviceConnectivityProblem extends ValidationProblem {

	private final TimestampedConnectivityStatus onlineStatus;

	public DeviceConnectivityProblem(ModelItem item,TimestampedConnectivityStatus onlineStatus) {
		super(item, new ModelItem[]{item}, ValidationProblem.Severity.ERROR);
		this.onlineStatus = onlineStatus;
	}

	/**
	 * Formats the timestamp with the status class's shared format and inserts it into the
	 * localized details message. Being static, it needs no problem instance.
	 */
	public static String getOfflineProblemDetails(long timestamp)
	{
		String timestampBinding = 
			TimestampedConnectivityStatus.getTimestampFormat().format(timestamp);
		return Messages.getString("ConnectivityProblem.details", timestampBinding);

	}
	@Override
	public String getProblemDetails() {
		return getOfflineProblemDetails(onlineStatus.getTimestamp());
	}

	@Override
	public String getResolution() {
		return Messages.getString("ConnectivityProblem.resolution");
	}

	@Override
	public String getDescription() {
		return Messages.getString("ConnectivityProblem.description");
	}
}
