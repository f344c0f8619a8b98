package win.any.securityoptions;

import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Created in order to display invalid collected security option 
 * (e.g. not having the required properties)
 *
 */
public class InvalidSecurityOption extends SecurityOption {

	/**
	 * Constructs instance of the object.
	 * 
	 * @param aKey
	 *            registry key which this security option was/should have been
	 *            based on
	 * @throws RegistryException
	 *             if reading some registry value failed
	 * @throws SecurityOptionException
	 *             if building local data structure failed
	 */
	public InvalidSecurityOption(final RegistryKey aKey)
			throws RegistryException, SecurityOptionException {
		// With valid=false, init returns at once and getProperty/getValues return null. Only the
		// key name is carried. aKey must not be null, since the superclass calls getName on it.
		super(aKey, false);
	}

}
