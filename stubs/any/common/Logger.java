package any.common;

/**
 * Stand-in for the agent's logger, which is not to be had here. It hands each message on to
 * java.util.logging: debug as FINE, warn as WARNING and error as SEVERE, so a run shows warnings
 * and errors and hides debug.
 */
public class Logger {

	private static final Logger INSTANCE = new Logger();

	private final java.util.logging.Logger delegate = java.util.logging.Logger
			.getLogger("any.common"); //$NON-NLS-N$

	/**
	 * Returns the one logger shared by all callers.
	 * 
	 * @return the shared logger
	 */
	public static Logger getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param aMessage
	 *            the message
	 */
	public void debug(final String aMessage) {
		delegate.fine(aMessage);
	}

	/**
	 * Logs a warning.
	 * 
	 * @param aMessage
	 *            the message
	 */
	public void warn(final String aMessage) {
		delegate.warning(aMessage);
	}

	/**
	 * Logs an error.
	 * 
	 * @param aMessage
	 *            the message, or the exception that tells of the error
	 */
	public void error(final Object aMessage) {
		delegate.severe(String.valueOf(aMessage));
	}
}
