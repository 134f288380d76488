package lumina.network;

import java.util.HashMap;
import java.util.Map;

import lumina.kernel.Logger;

/**
 * Collection of static methods used for selectively issuing diagnostic
 * messages for individual sub-systems. Each sub-system declares its static
 * message identifier in a DIAG_ID string; messages for that identifier are
 * only logged when it is enabled in this class.
 * 
 * Diagnostic output should be issued with:
 * <code>
 * Diagnostic.diagnostic(DIAG_ID, "Meter count " + meterData[0]);
 * </code>
 *  
 */
public final class Diagnostic {

	private Diagnostic() {
	}

	/**
	 * Maps a diagnostic id to its enabled flag. Ids missing from the map are never logged.
	 */
	private static final Map<String, Boolean> SHOULD_DISPLAY_MESSAGES;

	@SuppressWarnings({ "nls", "unqualified-field-access" })
	private static final void initDiagnosticIds() {
		SHOULD_DISPLAY_MESSAGES.put("lumina.network.MessageScheduler", false);
		SHOULD_DISPLAY_MESSAGES.put("lumina.PowerConsumptionEventLogger", false);
		SHOULD_DISPLAY_MESSAGES.put("lumina.network.BaseCircuitInfoTable",
				false);
		SHOULD_DISPLAY_MESSAGES.put("lumina.network.MessageScheduler", false);
		SHOULD_DISPLAY_MESSAGES.put("lumina.network.NetworkActivityLogger", false);
		SHOULD_DISPLAY_MESSAGES.put("lumina.network.DeviceStatusScanner", false);
		SHOULD_DISPLAY_MESSAGES.put(
				"lumina.network.ilight.CircuitTimeoutDetector", false);
		
		SHOULD_DISPLAY_MESSAGES.put(
				"lumina.network.IlightProtocol", false);
	}

	static {
		// The map must be created before initDiagnosticIds() fills it; both steps run once, when
		// the class is loaded.
		SHOULD_DISPLAY_MESSAGES = new HashMap<String, Boolean>();
		initDiagnosticIds();
	}

	/**
	 * Looks up whether diagnostic messages are enabled for the given module
	 * and, if so, sends the message to the logger.
	 * 
	 * @param modules -
	 *            the diagnostic id of the sub-system.
	 * @param message -
	 *            the data to log.
	 */
	public static void diagnostic(String modules, String message) {
		Boolean shouldDisplay = SHOULD_DISPLAY_MESSAGES.get(modules);
		// The null check covers unregistered ids, which would otherwise throw NullPointerException
		// when the Boolean is unboxed.
		if (shouldDisplay != null && shouldDisplay) {
			// Enabled diagnostics are logged at level 4.
			Logger.getInstance().log(4, message);
		}
		return;
	}

}
