package lumina.license;

/**
 * What the licence in force allows. Asked of the licence on every call.
 */
public final class Capabilities {

	public enum Capability {
		DEVICE_EDIT_PROPERTIES,
		DEVICE_EDIT_TREE,
		DEVICE_EDIT_PROP_TIMER,
		DEVICE_EDIT_PROP_SCENARIO,
		DEVICE_EDIT_PROP_POWER,
		NETWORK_EDIT,
		PROJECT_EDIT_PROPERTIES,
		TIMER_EDIT_TREE,
		TIMER_EDIT_PROPERTIES,
		ITEM_EDIT_NAME
	}

	private Capabilities() {
	}

	public static boolean canDo(Capability c) {
		return License.getInstance().grants(c);
	}

	public static boolean canDoAny(Capability[] cs) {
		for (Capability c : cs) {
			if (canDo(c)) {
				return true;
			}
		}
		return false;
	}
}
