package win.any.securityoptions;

import java.util.StringTokenizer;

/**
 * Type is one of the SecurityOption DISPLAY_* constants. Value may be null: removeOptionValues
 * clears it, and empty or unmatched target values keep it null. Only the translated description
 * can change after construction.
 */
public class OptionValue {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp" + "\n\n" //$NON-NLS-N$ //$NON-NLS-N$
	+ "Copyright Example Corp. All Rights Reserved" + "\n\n" //$NON-NLS-N$ //$NON-NLS-N$
	+ "Restricted Rights - Use, duplication or disclosure" + "\n" //$NON-NLS-N$ //$NON-NLS-N$
	+ "restricted by contract with Example Corp." + "\n"; //$NON-NLS-N$ //$NON-NLS-N$

	private static final String revision = " @(#)64  1.1  src/hc/client/collectors/win/any/securityoptions/OptionValue.java, hc.collectors.win, scmweb, 090310a  3/3/09  06:36:41 "; //$NON-NLS-N$

	private final String description;

	private String translatedDescription;

	private final String value;

	private final int type;

	/**
	 * Creates an instance of OptionValue
	 * 
	 * @param theType
	 *            the type of this option
	 * @param theValue
	 *            the value for this option
	 * @param theDescription
	 *            the description of this option
	 */
	public OptionValue(final int theType, final String theValue,
			final String theDescription) {
		// The translated description starts out equal to the untranslated one.
		this(theType, theValue, theDescription, theDescription);
	}

	/**
	 * Creates an instance of OptionValue
	 * 
	 * @param theType
	 *            the type of this option
	 * @param theValue
	 *            the value for this option
	 * @param theDescription
	 *            the description of this option
	 * @param theTranslatedDescription
	 *            the translated description of this option
	 */
	public OptionValue(final int theType, final String theValue,
			final String theDescription, final String theTranslatedDescription) {
		type = theType;
		value = theValue;
		description = theDescription;
		translatedDescription = theTranslatedDescription;
	}

	public void setTranslatedDescription(String translatedDescription) {
		this.translatedDescription = translatedDescription;
	}

	public String getDescription() {
		return description;
	}

	public String getTranslatedDescription() {
		return translatedDescription;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns a string describing this object at a reasonable level of detail
	 * for debugging purposes.
	 * 
	 * @return a String describing the state of the object.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Null fields print as "null".
		buffer.append("[").append("Type=").append(type).append(", ").append("Value=").append(value).append(", ") //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
				.append("Desc=").append(description).append(", ") //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
				.append("TrDes=").append(translatedDescription).append("]"); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		return buffer.toString();
	}

	/**
	 * Splits a string into separate strings where a specific substring occurs.
	 * 
	 * @param in
	 *            the string to split.
	 * @param delimiter
	 *            the delimiter string to break at.
	 * 
	 * @return an array of strings
	 */
	public static String[] splitString(final String in, final String delimiter) {
		// StringTokenizer treats each character of delimiter as a separator and drops empty
		// tokens. For example, "a;;b" gives ["a","b"] and "" gives an empty array. A null in
		// throws NullPointerException.
		StringTokenizer tokenizer = new StringTokenizer(in, delimiter);
		String arr[] = new String[tokenizer.countTokens()];

		for (int i = 0; i < arr.length; i++)
			arr[i] = tokenizer.nextToken();

		return arr;
	}
}
