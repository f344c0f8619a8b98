package win.utils;

/**
 * Stand-in for the agent's registry exception: thrown when the registry file, a key or a value
 * cannot be read.
 */
public class RegistryException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Create an instance of RegistryException
	 * 
	 * @param theMessage
	 *            exception message
	 */
	public RegistryException(String theMessage) {
		super(theMessage);
	}
}
