package lumina.kernel;

/**
 * Writes log messages to standard error. Never throws; safe to call from any thread.
 * Levels: 1 errors, 3 warnings, 4 tracing.
 */
public final class Logger {

	private static final Logger INSTANCE = new Logger();

	private Logger() {
	}

	public static Logger getInstance() {
		return INSTANCE;
	}

	public void log(int level, String msg) {
		log(level, msg, null);
	}

	public synchronized void log(int level, String msg, Throwable t) {
		try {
			System.err.println("[" + level + "] " + msg);
			if (t != null) {
				t.printStackTrace(System.err);
			}
		} catch (RuntimeException e) {
			// A throwable whose toString fails must not break the caller.
		}
	}
}
