package win.any.securityoptions;

import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Represents option value obtained from Windows Registry.
 * 
 *
 */
public abstract class BuiltInSecurityOption extends SecurityOption {
	
	/** resource ID of the localisable display name */
	protected String resourceId = null;	
	
	/**
	 * Constructs instance of the object.
	 *  
	 * @param aKey registry key which this security option is based on 
	 * @param aResourceId local resourceId localisable display name 
	 */
	public BuiltInSecurityOption(final RegistryKey aKey, final String aResourceId) {
		super(aKey);
		resourceId = aResourceId;
	}
	
	/**
	 * Reads raw bytes rather than getData. TARGET_VALUE therefore holds a byte[], or null when the
	 * read fails, until postProcessTargetValue converts it.
	 */
	@Override
	protected void readTargetValue() {
		final String propName = (String) valMap
				.get(SecurityOption.TARGET_PROPERTY);
		try {
			RegistryKey key = new RegistryKey((String) valMap
					.get(SecurityOption.TARGET_KEY));
			byte [] byteData = null;
			// "(default)" selects the key's unnamed default value instead of a value literally
			// named so.
			if ("(default)".equals(propName)) {
				byteData = key.getDefaultValue().getByteData();
			} else {
				byteData = key.getValue(propName).getByteData();
			}
			addValueToMap(SecurityOption.TARGET_VALUE,
							byteData);
		} catch (final RegistryException re) {
			log.error(re);
			log.debug("Error reading target value, seems to be undefined"); //$NON-NLS-N$
			addValueToMap(SecurityOption.TARGET_VALUE, null);
		}
		
		// This runs even after a failed read, so implementations must accept a null TARGET_VALUE.
		// They must leave a String or null there, because convertTargetValue casts it to String.
		postProcessTargetValue();
	}

	/**
	 * A post-process of target value; Use in order to pre-process a target value, 
	 * as it is read 'as byte []'; Useful for boolean options which use some binary registry value
	 * (instead of integer equivalent)
	 */
	abstract protected void postProcessTargetValue();
	
	/**
	 * Subclasses here store fixed value and display types instead of reading them from aKey as
	 * SecurityOption.setupProperties does.
	 */
	protected abstract void setupProperties(final RegistryKey aKey)
	throws RegistryException, SecurityOptionException;

	
}
