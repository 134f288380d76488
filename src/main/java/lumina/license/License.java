package lumina.license;

/**
 * The licence in force. No licence can be installed in this code base, so it is always the
 * EXPRESS licence: at most {@link #EXPRESS_MAX_DEVICES} devices and no capabilities.
 */
public final class License {

	private static final int EXPRESS_MAX_DEVICES = 10;

	private static final License NO_LICENSE = new License();

	private License() {
	}

	public static License getInstance() {
		return NO_LICENSE;
	}

	public LicenseType getLicenseType() {
		return LicenseType.EXPRESS;
	}

	/** The device limit; a value <= 0 would mean no limit. */
	public int getMaxDevices() {
		return EXPRESS_MAX_DEVICES;
	}

	/** The EXPRESS licence grants no capability. */
	boolean grants(Capabilities.Capability c) {
		return false;
	}
}
