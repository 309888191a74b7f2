package quicktime;

/**
 * Stand-in for QuickTime for Java's QTSession (QuickTime itself is not available).
 * It only keeps the "session open" flag that the program tests; no QuickTime is involved.
 */
public final class QTSession {

	private static boolean initialized = false;

	/**
	 * Opens the (stand-in) session.
	 */
	public static void open() throws QTException {
		initialized = true;
	}

	/**
	 * @return Whether the session is open.
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Closes the session.
	 */
	public static void close() {
		initialized = false;
	}
}
