package win.any.securityoptions;

import any.common.Logger;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Handles the list of security options to be obtained from Windows Registry
 * 
 */
public class BuiltInOptions {

	/**
	 * Each key name is a '/' path starting with MACHINE. setupName splits it at the last '/': the
	 * part before becomes the HKEY_LOCAL_MACHINE key and the last segment becomes the value name.
	 * For example, ".../Account/F" reads value "F" under
	 * HKEY_LOCAL_MACHINE\SAM\SAM\Domains\Account.
	 */
	public static final String FORCE_LOGOFF_REGKEY = "MACHINE/SAM/SAM/Domains/Account/F"; //$NON-NLS-N$
	/**
	 * A last segment of "(default)" makes BuiltInSecurityOption read the key's default value
	 * rather than a value with that name.
	 */
	public static final String SID_TRANSLATION_REGKEY = "MACHINE/SECURITY/Policy/SecDesc/(default)"; //$NON-NLS-N$
	public static final String ADMIN_STATUS_REGKEY = "MACHINE/SAM/SAM/Domains/Account/Users/000001F4/F"; //$NON-NLS-N$
	public static final String GUEST_STATUS_REGKEY = "MACHINE/SAM/SAM/Domains/Account/Users/000001F5/F"; //$NON-NLS-N$

	public static final String ADMIN_RENAME_REGKEY = "MACHINE/SAM/SAM/Domains/Account/Users/000001F4/V"; //$NON-NLS-N$
	public static final String GUEST_RENAME_REGKEY = "MACHINE/SAM/SAM/Domains/Account/Users/000001F5/V"; //$NON-NLS-N$

	/**
	 * getBuiltInOptions casts this to Collector, so the object passed in must also be a Collector.
	 */
	protected final CollectorV2 ownerCollector;

	private static Logger log = Logger.getInstance();

	/**
	 * Constructs instance of the object.
	 * 
	 * @param aCollector
	 *            the collector object, used only to log messages to which the
	 *            local procedures are not aware of
	 */
	public BuiltInOptions(final CollectorV2 aCollector) {
		ownerCollector = aCollector;
	}

	/**
	 * A boolean option derived from a binary registry value. Its properties are fixed in code
	 * instead of being read from aKey.
	 */
	class SidTranslationOption extends BuiltInSecurityOption {

		/**
		 * Constructs instance of the object.
		 * 
		 * @param aKey
		 *            registry key which this security option is based on
		 * @param aResourceId
		 *            local resourceId localisable display name
		 */
		public SidTranslationOption(final RegistryKey aKey,
				final String aResourceId) {
			super(aKey, aResourceId);
		}

		@Override
		protected void setupProperties(final RegistryKey aKey)
				throws RegistryException, SecurityOptionException {
			// Value type "3" and display type 0x0 (DISPLAY_BOOLEAN) are fixed here. The display
			// name becomes "@wsecedit.dll,-" plus the resource id, for example
			// "@wsecedit.dll,-57458".
			addValueToMap(SecurityOption.SRCVAL_VALUE_TYPE, "3"); //$NON-NLS-N$
			addValueToMap(SecurityOption.SRCVAL_DISPLAY_TYPE, "0x0"); //$NON-NLS-N$
			addValueToMap(SecurityOption.SRCVAL_DISPLAY_NAME, "@wsecedit.dll,-" + resourceId); //$NON-NLS-N$
		}

		@Override
		protected void postProcessTargetValue() {
			byte[] bytes = (byte[]) valMap
					.get(SecurityOption.TARGET_VALUE);
			// "1" when byte 57 is zero, "0" otherwise
			if (bytes != null) {
				// The value must have at least 58 bytes. A shorter one throws
				// ArrayIndexOutOfBoundsException, which getBuiltInOptions does not catch.
				// The byte[] is replaced by a String because convertTargetValue casts TARGET_VALUE
				// to String. When the read failed, TARGET_VALUE stays null and a single
				// empty-valued entry results.
				addValueToMap(SecurityOption.TARGET_VALUE,
						bytes[57] == 0 ? "1" : "0"); //$NON-NLS-N$//$NON-NLS-N$
			}
		}
	}

	class ForceLogoffOnExpireOption extends BuiltInSecurityOption {

		/**
		 * Constructs instance of the object.
		 * 
		 * @param aKey
		 *            registry key which this security option is based on
		 * @param aResourceId
		 *            local resourceId localisable display name
		 */
		public ForceLogoffOnExpireOption(final RegistryKey aKey,
				final String aResourceId) {
			super(aKey, aResourceId);
		}

		@Override
		protected void setupProperties(final RegistryKey aKey)
				throws RegistryException, SecurityOptionException {
			addValueToMap(SecurityOption.SRCVAL_VALUE_TYPE, "3"); //$NON-NLS-N$
			addValueToMap(SecurityOption.SRCVAL_DISPLAY_TYPE, "0x0"); //$NON-NLS-N$
			addValueToMap(SecurityOption.SRCVAL_DISPLAY_NAME, "@wsecedit.dll,-" + resourceId); //$NON-NLS-N$
		}

		@Override
		protected void postProcessTargetValue() {
			byte[] bytes = (byte[]) valMap
					.get(SecurityOption.TARGET_VALUE);
			// "1" when bit 0x8 of byte 94 is not set, "0" otherwise
			if (bytes != null) {
				// For example, byte 0x0C gives 0x0C & 8 = 8, so "0". Byte 0x04 gives 0, so "1".
				// The value must have at least 95 bytes.
				addValueToMap(SecurityOption.TARGET_VALUE,
						(bytes[94] & 8) != 8 ? "1" : "0"); //$NON-NLS-N$//$NON-NLS-N$
			}
		}
	}
	
	class AccountStatusOption extends BuiltInSecurityOption {

		/**
		 * Constructs instance of the object.
		 * 
		 * @param aKey
		 *            registry key which this security option is based on
		 * @param aResourceId
		 *            local resourceId localisable display name
		 */
		public AccountStatusOption(final RegistryKey aKey,
				final String aResourceId) {
			super(aKey, aResourceId);
		}

		@Override
		protected void setupProperties(final RegistryKey aKey)
				throws RegistryException, SecurityOptionException {
			addValueToMap(SecurityOption.SRCVAL_VALUE_TYPE, "3"); //$NON-NLS-N$
			addValueToMap(SecurityOption.SRCVAL_DISPLAY_TYPE, "0x0"); //$NON-NLS-N$
			addValueToMap(SecurityOption.SRCVAL_DISPLAY_NAME, "@wsecedit.dll,-" + resourceId); //$NON-NLS-N$
		}

		@Override
		protected void postProcessTargetValue() {
			byte[] bytes = (byte[]) valMap
					.get(SecurityOption.TARGET_VALUE);
			// "1" when byte 113 is even, "0" otherwise
			if (bytes != null) {
				// Java bytes are signed, and an odd negative byte gives -1 here, never 0, so it
				// still yields "0". For example, 0x14 gives "1" and 0x15 gives "0". The value must
				// have at least 114 bytes.
				addValueToMap(SecurityOption.TARGET_VALUE,
						bytes[113] % 2 == 0 ? "1" : "0"); //$NON-NLS-N$//$NON-NLS-N$
			}
		}
	}

	/**
	 * Display type 0x2 (DISPLAY_STRING) passes the decoded name through convertTargetValue
	 * unchanged.
	 */
	class AccountNameOption extends BuiltInSecurityOption {

		/**
		 * Constructs instance of the object.
		 * 
		 * @param aKey
		 *            registry key which this security option is based on
		 * @param aResourceId
		 *            local resourceId localisable display name
		 */
		public AccountNameOption(final RegistryKey aKey,
				final String aResourceId) {
			super(aKey, aResourceId);
		}

		@Override
		protected void setupProperties(final RegistryKey aKey)
				throws RegistryException, SecurityOptionException {
			addValueToMap(SecurityOption.SRCVAL_VALUE_TYPE, "3"); //$NON-NLS-N$
			addValueToMap(SecurityOption.SRCVAL_DISPLAY_TYPE, "0x2"); //$NON-NLS-N$
			addValueToMap(SecurityOption.SRCVAL_DISPLAY_NAME, "@wsecedit.dll,-" + resourceId); //$NON-NLS-N$
		}

		@Override
		protected void postProcessTargetValue() {
			byte[] bytes = (byte[]) valMap
					.get(SecurityOption.TARGET_VALUE);
			if (bytes != null) {			
				// Each element of the input array holds a single hex digit.
				// OFFSET - digits 24..31 (little endian), added to base 204
				// LENGTH - digits 32..39 (little endian)
				// The name data (UTF-16LE) starts at digit (offset * 2)
				long offset, length;
				offset = 204;
				// Each pair is combined as high*16+low and scaled by 256^i, so pair i=0 is least
				// significant. Every element must be 0..15 for a pair to form one byte. For
				// example, digits 24..31 = 3,C,0,0,0,0,0,0 give 0x3C = 60, so offset = 204 + 60 =
				// 264.
				for (int i=3; i>=0;i--){
					long tmpLong = bytes[24+(2*i)]*16 + bytes[24+(2*i)+1];
					for (int j=0; j < i; j++){
						tmpLong = tmpLong * 256;
					}
					offset += tmpLong;
				}
				length = 0;
				for (int i=3; i>=0;i--){
					long tmpLong = bytes[32+(2*i)]*16 + bytes[32+(2*i)+1];
					for (int j=0; j < i; j++){
						tmpLong = tmpLong * 256;
					}
					length += tmpLong;
				}
				// Constructing the byte array - 2 hexa digits of elementary input array
				// make a single character/byte  
				byte[] accountNameBytes = new byte[(int)length];
				for (int i=0; i<accountNameBytes.length; i++){
					accountNameBytes[i] = (byte)(bytes[(int)(offset*2)+(2*i)]*16 
							+ bytes[(int)(offset*2)+(2*i)+1]); 
				}
				// The name stays empty only if the encoding lookup fails. UTF-16LE is a charset
				// every Java platform must support.
				String accountName="";
				try {
					accountName = new String(accountNameBytes, "UTF-16LE"); //$NON-NLS-N$					
				} catch (UnsupportedEncodingException e) {
					log.error("Error parsing account name: " //$NON-NLS-N$
							+ e.getMessage());
				}
				addValueToMap(SecurityOption.TARGET_VALUE,
						accountName);
			}
		}
	}
	
	/**
	 * Returns all the BuiltIn security options configured for this platform
	 * 
	 * @return list of SecurityOption objects
	 */
	public List getBuiltInOptions() {
		// The // N markers are array indexes and matter. Indexes below begIdx are skipped, so
		// inserting an entry ahead of the two account name options changes what Windows 2000
		// collects.
		BuiltInSecurityOption[] opts = {
				// 0
				new ForceLogoffOnExpireOption(new RegistryKey(
						FORCE_LOGOFF_REGKEY), "65599"), //$NON-NLS-N$
				// 1
				new SidTranslationOption(new RegistryKey(
						SID_TRANSLATION_REGKEY), "57458"), //$NON-NLS-N$
				// 2
				new AccountStatusOption(new RegistryKey(
						ADMIN_STATUS_REGKEY), "65968"), //$NON-NLS-N$
				// 3
				new AccountStatusOption(new RegistryKey(
						GUEST_STATUS_REGKEY), "65969"), //$NON-NLS-N$
				// 4
				new AccountNameOption(new RegistryKey(
						ADMIN_RENAME_REGKEY), "65"), //$NON-NLS-N$
				// 5
				new AccountNameOption(new RegistryKey(
						GUEST_RENAME_REGKEY), "67") //$NON-NLS-N$
				};
		ArrayList optList = new ArrayList();

		// If os.name is null, begIdx stays 4 and only the account name options are collected.
		int begIdx = 4;
		// on Windows 2000 (or an unknown OS) only the account name options are collected
		final String osName = System.getProperty("os.name"); //$NON-NLS-N$
		if (osName != null && ! osName.equalsIgnoreCase("Windows 2000")) { //$NON-NLS-N$
			begIdx = 0;
		}
		for (int i = begIdx; i < opts.length; i++) {
			BuiltInSecurityOption newOpt = null;
			// newOpt is set only when init completes. On either checked exception it stays null.
			// Runtime exceptions propagate out of this method and end the whole listing.
			try {
				opts[i].init();
				newOpt = opts[i];
			} catch (final SecurityOptionException soe) {
				((Collector) ownerCollector)
						.stackTrace(
								soe,
								"win.any.SecurityOptionsV1", "getBuiltInOptions()"); //$NON-NLS-N$ //$NON-NLS-N$
				log
						.warn("Error while configuring security option from key: " //$NON-NLS-N$
								+ opts[i].getKeyName()
								+ ". The message was: " //$NON-NLS-N$
								+ soe.getMessage());
			} catch (final RegistryException re) {
				((Collector) ownerCollector)
						.stackTrace(
								re,
								"win.any.SecurityOptionsV1", "getBuiltInOptions()"); //$NON-NLS-N$ //$NON-NLS-N$				
				log
						.warn("Error while configuring security option from key: " //$NON-NLS-N$
								+ opts[i].getKeyName());
				((Collector) ownerCollector)
						.logMessage(
								"HCVHC0054W", "com.ibm.jac.msg.CollectorMessages", "An error occurred while obtaining the {0} information from the registry.", new Object[] //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
								{ opts[i].getKeyName() });
			}
			if (newOpt != null) {
				optList.add(newOpt);
			} else { // add an empty option just to have visible the invalid entry
				try {
					// The placeholder keeps the failed key visible in the list. It is built with
					// valid=false, so it never reads the registry. If building it throws, the
					// entry is simply left out.
					optList.add(new InvalidSecurityOption(new RegistryKey(opts[i].getKeyName())));
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
		// The list holds SecurityOption objects. getValues and getProperty return null on the
		// InvalidSecurityOption placeholders.
		return optList;
	}

}
