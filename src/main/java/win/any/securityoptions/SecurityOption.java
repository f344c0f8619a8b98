package win.any.securityoptions;

import any.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Represents option value obtained from Windows Registry.
 * 
 */
public class SecurityOption {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp" + "\n\n" //$NON-NLS-N$ //$NON-NLS-N$
	+ "Copyright Example Corp. All Rights Reserved" + "\n\n" //$NON-NLS-N$ //$NON-NLS-N$
	+ "Restricted Rights - Use, duplication or disclosure" + "\n" //$NON-NLS-N$ //$NON-NLS-N$
	+ "restricted by contract with Example Corp." + "\n"; //$NON-NLS-N$ //$NON-NLS-N$

	private static final String revision = " @(#)65  1.5  src/hc/client/collectors/win/any/securityoptions/SecurityOption.java, hc.collectors.win, scmweb, 090511a  5/11/09  02:38:54 "; //$NON-NLS-N$

	/**
	 * setupName accepts only key names with this prefix and replaces it with
	 * PREFIX_HKEY_LOCAL_MACHINE.
	 */
	public static final String PREFIX_MACHINE = "MACHINE"; //$NON-NLS-N$

	public static final String PREFIX_HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE"; //$NON-NLS-N$

	/** Property name containing option origin (registry key name with values) */
	public static final String SOURCE_KEYNAME = "SourceKeyName"; //$NON-NLS-N$

	/** Target (windows) registry key (PREFIX_HKEY_LOCAL_MACHINE + ...) */
	public static final String TARGET_KEY = "TargetKey"; //$NON-NLS-N$

	/** Target (windows) property name, within TARGET_KEY, from which we read the value */
	public static final String TARGET_PROPERTY = "TargetProperty"; //$NON-NLS-N$

	/** Target value read (with raw data); require post-processing before it can be added */
	public static final String TARGET_VALUE = "TargetValue"; //$NON-NLS-N$

	/** Security option name, in given language */
	public static final String TRANSLATED_DISPLAY_NAME = "TranslatedDisplayName"; //$NON-NLS-N$

	public static final String SRCVAL_DISPLAY_NAME = "DisplayName"; //$NON-NLS-N$

	public static final String SRCVAL_DISPLAY_TYPE = "DisplayType"; //$NON-NLS-N$

	public static final String SRCVAL_DISPLAY_UNITS = "DisplayUnit"; //$NON-NLS-N$

	public static final String SRCVAL_DISPLAY_FLAGS = "DisplayFlags"; //$NON-NLS-N$

	public static final String SRCVAL_DISPLAY_CHOICES = "DisplayChoices"; //$NON-NLS-N$

	public static final String SRCVAL_VALUE_TYPE = "ValueType"; //$NON-NLS-N$

	public static final int DISPLAY_BOOLEAN = 0;

	public static final int DISPLAY_NUMERIC = 1;

	public static final int DISPLAY_STRING = 2;

	public static final int DISPLAY_LIST = 3;

	public static final int DISPLAY_MULTIVALUED = 4;

	public static final int DISPLAY_BITMASK = 5;

	private static final String MULTIVALUE_DELIMITER = ";"; //$NON-NLS-N$

	private static final String LIST_DELIMITER = "|"; //$NON-NLS-N$

	/**
	 * An invalid option is meant not to have its properties set by class
	 * instance. Otherwise it would try to read registry and fail.
	 */
	private final boolean valid;

	/** Name of the registry key which this object is based on */
	protected String regKeyName = null;

	/** Source registry key */
	protected final RegistryKey key;

	protected Logger log = null;
	
	/** Map where all values are stored */
	HashMap valMap = new HashMap();

	/**
	 * Holds one OptionValue per displayed value. init appends to it without clearing, so each
	 * further call adds more entries.
	 */
	List targetValues = new ArrayList();

	/**
	 * Constructs instance of the object.
	 * 
	 */
	public SecurityOption(final RegistryKey aKey) {
		this(aKey, true);
	}

	protected SecurityOption(final RegistryKey aKey, final boolean isValid) {
		valid = isValid;
		key = aKey;
		// aKey must not be null.
		regKeyName = key.getName();
		log = Logger.getInstance();
	}

	/**
	 * The order below is required. setupName fills TARGET_KEY and TARGET_PROPERTY, which
	 * readTargetValue uses. setupProperties stores the display type, which convertTargetValue
	 * needs. An exception from any step leaves valMap partly filled.
	 */
	public void init() throws RegistryException, SecurityOptionException {
		if (!valid) {
			log.debug("SecurityOption is not valid. Returning from init"); //$NON-NLS-N$
			return;
		}

		log.debug("Initializing security option for key: " + regKeyName); //$NON-NLS-N$
		setupName();

		// Target value must be obtained first
		readTargetValue();

		// Name may require information from obtained target value
		setupProperties(key);

		// Display value must be formated, depends on value type and for certain
		// display types; like bitmask, lists and so on
		convertTargetValue();
		log.debug("Initializing DONE key: " + regKeyName); //$NON-NLS-N$		
	}

	/**
	 * Verifies if a string is properly written HEX value (0xXXXX)
	 * 
	 * @param aValue
	 *            string to be analyzed
	 * @return <code>true</code> if <code>aValue</code> is properly
	 *         formatted HEX; <code>false</code> otherwise.
	 */
	static boolean isHex(final String aValue) throws NumberFormatException {
		boolean isHex;
		// Never throws despite its signature: any failure, including null, returns false. "0x"
		// alone is false because parseLong("") fails. So is "0xFFFFFFFFFFFFFFFF", which overflows
		// long.
		try {
			if (aValue.length() < 2
					|| !(aValue.startsWith("0x") || aValue.startsWith("0X"))) { //$NON-NLS-N$ //$NON-NLS-N$
				// Throws exception
				throw new NumberFormatException(
						"Given string seems to have wrong format: [" //$NON-NLS-N$
								+ aValue + "]"); //$NON-NLS-N$
			}
			Long.parseLong(aValue.substring(2), 16);
			isHex = true;
		} catch (final Exception ex) {
			// we must be safe because - it might be a number too!!
			isHex = false;
		}
		return isHex;
	}

	/**
	 * Converts a string with format 0xABCDEF to its long value.
	 * 
	 * @param aValue
	 *            string to be converted
	 * @return the value
	 * @throws NumberFormatException
	 *             if <code>aValue</code> has wrong format
	 */
	static long hexToLong(final String aValue) throws NumberFormatException {
		long longVal;
		if (aValue == null) {
			// Throws exception
			throw new NumberFormatException(
					"Cannot convert null value"); //$NON-NLS-N$
		}
		if (aValue.length() < 2
				|| !(aValue.startsWith("0x") || aValue.startsWith("0X"))) { //$NON-NLS-N$ //$NON-NLS-N$
			// Throws exception
			throw new NumberFormatException(
					"Given string seems to have wrong format: [" //$NON-NLS-N$
							+ aValue + "]"); //$NON-NLS-N$
		}
		// Only the text after the prefix is parsed as base 16. For example, "0x1F" gives 31 and
		// "0x-1" gives -1.
		longVal = Long.parseLong(aValue.substring(2), 16);
		return longVal;
	}

	protected void setupName() throws SecurityOptionException {
		// For example, "MACHINE/SAM/SAM/Domains/Account/F" gives TARGET_KEY
		// "HKEY_LOCAL_MACHINE\SAM\SAM\Domains\Account" and TARGET_PROPERTY "F". A trailing '/'
		// gives an empty property name.
		int idx = regKeyName.lastIndexOf('/');

		if (idx == -1 || regKeyName.length() < (idx + 1)) {
			throw new SecurityOptionException(
					"Incorrect name of security option registry key"); //$NON-NLS-N$
		}

		String targetKey = replaceAll(regKeyName.substring(0, idx), "/", "\\"); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		String targetProp = regKeyName.substring(idx + 1);

		if (targetKey.startsWith(PREFIX_MACHINE)) {
			// startsWith already ensured the first occurrence is at position 0, so only the prefix
			// is replaced.
			targetKey = replaceFirst(targetKey, PREFIX_MACHINE,
					PREFIX_HKEY_LOCAL_MACHINE);
			addValueToMap(SOURCE_KEYNAME, regKeyName);
			addValueToMap(TARGET_KEY, targetKey);
			addValueToMap(TARGET_PROPERTY, targetProp);
		} else {
			throw new SecurityOptionException(
					"Incorrect name - unknown prefix - of security option registry key: " //$NON-NLS-N$
							+ regKeyName);
		}

		return;
	}

	protected void setupProperties(final RegistryKey aKey)
			throws RegistryException, SecurityOptionException {
		// Possible exception must be propagated to upper layer as these values
		// are always expected
		try {
			readValue(aKey, SRCVAL_VALUE_TYPE);
			readValue(aKey, SRCVAL_DISPLAY_TYPE);
		} catch (RegistryException re) {
			log.error("Got exception while reading obligatory values:" //$NON-NLS-N$
					+ re.getMessage());
			// re-throwing the exception, as we really expected to read these
			// registries
			throw re;
		}

		try {
			// Even if there is no DisplayName, we can fallback to the original
			// display value
			readValue(aKey, SRCVAL_DISPLAY_NAME);
		} catch (RegistryException re) {
			log
					.debug("There was an execption while reading 'DisplayName' for key '" //$NON-NLS-N$	
							+ regKeyName
							+ "', fallback to 'TargetProperty'"); //$NON-NLS-N$
			// The display name then becomes the value name, for example "F".
			addValueToMap(SRCVAL_DISPLAY_NAME,
					valMap.get(TARGET_PROPERTY));
		}

		String displayType = (String) valMap.get(SRCVAL_DISPLAY_TYPE);

		// A missing DisplayType leaves -1, which the default branch below rejects.
		int displayTypeNum = -1;
		// expect valid displayTypes to be in the following
		// format 0x0, 0x1, 0x2 ...
		if (displayType != null) {
			try {
				displayTypeNum = (int) hexToLong(displayType);
			} catch (NumberFormatException nfe) {
				throw new SecurityOptionException(
						"Wrong security option 'Display Type' value: " //$NON-NLS-N$
								+ nfe.getMessage());
			}
		}
		log.debug("Evaluating DisplayType = " + displayTypeNum); //$NON-NLS-N$

		// take display type into account
		String additionalPropKey = null;
		boolean obligatory = false;
		// Units are optional for NUMERIC. LIST and BITMASK cannot be shown without their choices
		// or flags, so a failed read is rethrown for those.
		switch (displayTypeNum) {
		case DISPLAY_NUMERIC:
			additionalPropKey = SRCVAL_DISPLAY_UNITS;
			break;
		case DISPLAY_LIST:
			obligatory = true;
			additionalPropKey = SRCVAL_DISPLAY_CHOICES;
			break;
		case DISPLAY_BITMASK:
			obligatory = true;
			additionalPropKey = SRCVAL_DISPLAY_FLAGS;
			break;
		case DISPLAY_BOOLEAN:
		case DISPLAY_STRING:
		case DISPLAY_MULTIVALUED:
			break;
		default:
			// exceptional operation - throw exception
			throw new SecurityOptionException(
					"Unknown security option 'Display Type' value: " //$NON-NLS-N$
							+ displayTypeNum);
		}

		if (additionalPropKey != null) {
			try {
				readValue(aKey, additionalPropKey);
			} catch (RegistryException e) {
				log.debug("Error reading additional property: '" //$NON-NLS-N$
						+ additionalPropKey + "' [obligatory='" //$NON-NLS-N$
						+ obligatory + "'"); //$NON-NLS-N$
				if (obligatory) {
					throw e;
				}
			}
		}

	}

	protected void readValue(final RegistryKey aKey, final String aValueName)
			throws RegistryException {
		addValueToMap(aValueName, aKey.getValue(aValueName).getData());
	}

	protected void addValueToMap(final String aName, final Object anObj) {
		log.debug("Setting value to map: [" + aName //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
				+ "]->[" + anObj + "]"); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		valMap.put(aName, anObj);
	}

	protected void addOptionValue(final OptionValue anOV) {
		log.debug("Adding option value: " + anOV); //$NON-NLS-N$
		targetValues.add(anOV);
	}

	/**
	 * Removes values, keeping type and descriptions of each option value
	 */
	public void removeOptionValues() {
		log.debug("Removing all values of OptionValue"); //$NON-NLS-N$
		List newTargetValues = new ArrayList();
		// The list is rebuilt and then swapped in place, so a list already returned by getValues
		// sees the cleared values. Type and both descriptions are kept.
		for (Object valueObject : targetValues) {
			OptionValue option = (OptionValue) valueObject;
			OptionValue newOption = new OptionValue(
					option.getType(),
					null,
					option.getDescription(),
					option.getTranslatedDescription());
			newTargetValues.add(newOption);
		}
		//now replace them..
		targetValues.clear();
		targetValues.addAll(newTargetValues);
	}
	
	
	
	/**
	 * Reads target (windows) value
	 * 
	 */
	protected void readTargetValue() {
		try {
			RegistryKey key = new RegistryKey((String) valMap.get(TARGET_KEY));
			addValueToMap(TARGET_VALUE, key.getValue(
						(String) valMap.get(TARGET_PROPERTY)).getData());
		} catch (final RegistryException re) {
			log.error(re);
			log.debug("Error reading target value, seems to be undefined"); //$NON-NLS-N$
			addValueToMap(TARGET_VALUE, null);
		}
	}

	private void convertTargetValue() throws SecurityOptionException {
		// TARGET_VALUE must be a String or null here, otherwise this cast throws
		// ClassCastException.
		String targetVal = (String) valMap.get(TARGET_VALUE);
		final String dispType = (String) valMap
				.get(SRCVAL_DISPLAY_TYPE);
		final String defDisplayVal = (String) valMap.get(SRCVAL_DISPLAY_NAME);
		// An unparsable display type throws NumberFormatException here, a runtime exception rather
		// than SecurityOptionException.
		int dispTypeVal = (int) hexToLong(dispType);
		// A null or empty value is stored as is, with the display name and no parsing.
		if (targetVal == null || targetVal.length() == 0) {
			addOptionValue(new OptionValue(dispTypeVal, targetVal, defDisplayVal));
			return;
		}

		switch (dispTypeVal) {
		case DISPLAY_BITMASK:
			String flags = (String) valMap.get(SRCVAL_DISPLAY_FLAGS);
			List opts = prepareList(flags);
			processBitmaskValue(targetVal, opts);
			break;
		case DISPLAY_MULTIVALUED:
			String[] values = OptionValue.splitString(targetVal,
					MULTIVALUE_DELIMITER);
			for (int i = 0; i < values.length; i++) {
				addOptionValue(new OptionValue(dispTypeVal, values[i],
						defDisplayVal));
			}
			break;
		case DISPLAY_LIST:
			String choices = (String) valMap
					.get(SRCVAL_DISPLAY_CHOICES);
			opts = prepareList(choices);
			processListValue(targetVal, opts);
			break;
		case DISPLAY_BOOLEAN:
			long targetNum;
			// Normalised to decimal text: "0x1" and "01" both give "1". Non-numeric text throws
			// NumberFormatException.
			if (isHex(targetVal)) {
				targetNum = hexToLong(targetVal);
			} else {
				targetNum = Long.parseLong(targetVal);
			}
			targetVal = "" + targetNum; //$NON-NLS-N$
			addOptionValue(new OptionValue(dispTypeVal, targetVal, null));
			break;
		case DISPLAY_NUMERIC:
			String units = (String) valMap
					.get(SRCVAL_DISPLAY_UNITS);
			if (units == null) {
				// Without DisplayUnit, the display name serves as the description.
				units = defDisplayVal;
			}
			if (isHex(targetVal)) {
				targetNum = hexToLong(targetVal);
			} else {
				targetNum = Long.parseLong(targetVal);
			}
			targetVal = "" + targetNum; //$NON-NLS-N$
			addOptionValue(new OptionValue(dispTypeVal, targetVal, units));
			break;
		case DISPLAY_STRING:
		default:
			addOptionValue(new OptionValue(dispTypeVal, targetVal, defDisplayVal));
			break;
		}
	}

	/**
	 * Expects "key|text;key|text" with decimal keys. For example, "1|On;2|Off" gives
	 * [(1,"On"),(2,"Off")]. Only the first '|' splits, so the text may contain more. A null aValue
	 * throws NullPointerException.
	 */
	private List prepareList(final String aValue) throws SecurityOptionException {
		List opts = new ArrayList();
		String[] splitOpts = OptionValue.splitString(aValue,
				MULTIVALUE_DELIMITER);
		for (int i = 0; i < splitOpts.length; i++) {
			Object[] pair = new Object[2];
			int delimIdx = splitOpts[i].indexOf(LIST_DELIMITER);
			if (delimIdx == -1) {
				throw new SecurityOptionException("No list item delimiter: " //$NON-NLS-N$
						+ splitOpts[i]);
			}
			String strKey = splitOpts[i].substring(0, delimIdx);
			String strDesc = splitOpts[i].substring(delimIdx + 1);
			try {
				pair[0] = new Long(strKey);
			} catch (NumberFormatException nfe) {
				throw new SecurityOptionException(
						"List key is not a number: " + splitOpts[i]); //$NON-NLS-N$
			}
			if (strDesc.length() == 0) {
				throw new SecurityOptionException("List value is empty"); //$NON-NLS-N$
			}
			pair[1] = strDesc;
			opts.add(pair);
		}
		return opts;
	}

	private void processListValue(String aTargetVal, final List aOpts) {
		long targetNum;
		if (isHex(aTargetVal)) {
			targetNum = hexToLong(aTargetVal);
		} else {
			targetNum = Long.parseLong(aTargetVal);
		}
		// The first matching key wins. With no match, the value is null and the description is the
		// display name.
		for (int i = 0; i < aOpts.size(); i++) {
			// num in pair is an key/reference NUM; listed item in pair is
			// human readable text
			Object[] pair = (Object[]) aOpts.get(i);
			long num = ((Long) pair[0]).longValue();
			if (targetNum == num) {
				addOptionValue(new OptionValue(DISPLAY_MULTIVALUED, pair[0] + "", pair[1] + "")); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$				
				return;
			}
		}
		// no match found
		addOptionValue(new OptionValue(DISPLAY_MULTIVALUED, null, (String) valMap
				.get(SRCVAL_DISPLAY_NAME)));
	}

	private void processBitmaskValue(String aTargetVal, final List aOpts) {
		long targetNum;
		if (isHex(aTargetVal)) {
			targetNum = hexToLong(aTargetVal);
		} else {
			targetNum = Long.parseLong(aTargetVal);
		}
		boolean hasPairs = false;
		for (int i = 0; i < aOpts.size(); i++) {
			// num in pair is an pure bit value/mask
			// listed item in pair is human readable text
			Object[] pair = (Object[]) aOpts.get(i);
			long num = ((Long) pair[0]).longValue();
			// Every flag whose bits are all set in the value is reported, so a flag of 0 always
			// matches. For example, value 5 with flags 1, 2 and 4 reports 1 and 4. When nothing
			// matches, a single "0" entry is added.
			if ((targetNum & num) == num) {
				addOptionValue(new OptionValue(DISPLAY_BITMASK, pair[0] + "", pair[1] + "")); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$				
				hasPairs = true;
			}
		}
		if (!hasPairs) {
			addOptionValue(new OptionValue(DISPLAY_BITMASK, "0", null)); //$NON-NLS-N$
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (Iterator iter = valMap.keySet().iterator(); iter.hasNext();) {
			Object element = iter.next();
			buf.append(element + "=" + valMap.get(element) + "\n"); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		}
		return buf.toString();
	}

	public Object getProperty(final String aKey) {
		// Invalid options expose neither properties nor values.
		if (valid) {
			return valMap.get(aKey);
		} else {
			return null;
		}
	}

	public List getValues() {
		if (valid) {
			return targetValues;
		} else {
			return null;
		}
	}

	public String getKeyName() {
		return regKeyName;
	}

	/**
	 * Replaces one String with another in a String.
	 * 
	 * @param source
	 *            The String to convert.
	 * @param search
	 *            The String to replace.
	 * @param subst
	 *            The String to use in place of the search String.
	 * 
	 * @return source string with instances of search replaced by subst
	 */
	static String replaceAll(final String source, final String search,
			final String subst) {
		// An empty search would match at startIdx forever without advancing, so the source is
		// returned unchanged.
		if ("".equals(search)) { //$NON-NLS-N$
			return source;
		}
		StringBuffer buf = new StringBuffer();
		int startIdx = 0;
		int matchIdx;
		do {
			// Matches are replaced left to right without overlap. For example, "A/B/C" with "/"
			// and "\" gives "A\B\C".
			matchIdx = source.indexOf(search, startIdx);
			if (matchIdx == -1) {
				buf.append(source.substring(startIdx));
				return buf.toString();
			}
			buf.append(source.substring(startIdx, matchIdx));
			buf.append(subst);
			startIdx = matchIdx + search.length();
		} while (true);
	}

	/**
	 * Replaces the first occurrence of one String in another String with a new
	 * String.
	 * 
	 * @param source
	 *            the String to replace.
	 * @param search
	 *            the String to search for.
	 * @param subst
	 *            the String to replace it with.
	 * 
	 * @return the converted String.
	 */
	public static String replaceFirst(final String source, final String search,
			final String subst) {
		if ("".equals(search)) { //$NON-NLS-N$
			return source;
		}
		StringBuffer buf = new StringBuffer();
		int indexOfSearch = source.indexOf(search);
		if (indexOfSearch == -1) {
			return source;
		}
		buf.append(source.substring(0, indexOfSearch));
		buf.append(subst);
		int startIndex = indexOfSearch + search.length();
		// Skips the tail when the match ends the string.
		if (startIndex < source.length()) {
			buf.append(source.substring(startIndex));
		}
		return buf.toString();
	}
}
