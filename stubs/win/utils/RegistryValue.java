package win.utils;

import java.util.List;

import org.ini4j.Registry;

/**
 * Stand-in for a value of the agent's Windows registry access, as read by RegistryKey.
 */
public class RegistryValue {

	/** Type of the value, null for a plain string */
	private final Registry.Type type;

	/** The value's strings as ini4j decoded them: one, or several for REG_MULTI_SZ */
	private final List<String> data;

	RegistryValue(final Registry.Type aType, final List<String> theData) {
		type = aType;
		data = theData;
	}

	/**
	 * Returns the value as text.
	 * 
	 * @return REG_DWORD as "0x" and its hex digits, REG_MULTI_SZ as its strings joined by ";",
	 *         any other type as its text
	 */
	public String getData() {
		if (type == Registry.Type.REG_DWORD) {
			return "0x" + Long.toHexString(Long.parseLong(data.get(0))); //$NON-NLS-N$
		}
		return String.join(";", data); //$NON-NLS-N$
	}

	/**
	 * Returns the digits of a binary value.
	 * 
	 * @return one element per hex digit, high digit of each byte first, each 0..15
	 */
	public byte[] getByteData() {
		final String digits = data.get(0).replace(",", ""); //$NON-NLS-N$ //$NON-NLS-N$
		final byte[] bytes = new byte[digits.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Character.digit(digits.charAt(i), 16);
		}
		return bytes;
	}
}
