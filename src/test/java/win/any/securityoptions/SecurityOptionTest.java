/*
 * Tests SecurityOption and OptionValue against the definitions in src/test/resources/test.reg.
 * Each named definition is read through init, and its values are flattened to
 * type:value:description strings, so one assertion covers type code, value and label. Other tests
 * check which exception each malformed definition raises, what removeOptionValues leaves in place,
 * and the static string and hex helpers.
 */
package win.any.securityoptions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Reads options defined under SeCEdit Reg Values of the tests' registry file, as a collector does.
 */
public class SecurityOptionTest {

	private static final String REG_VALUES_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\SeCEdit\\Reg Values\\"; //$NON-NLS-N$

	@Before
	public void setUp() {
		// This runs before each test because RegistryKey reads the property at every lookup, and
		// BuiltInOptionsTest points it at other files.
		System.setProperty(RegistryKey.REGISTRY_FILE, "src/test/resources/test.reg"); //$NON-NLS-N$
	}

	private static SecurityOption init(final String aName) throws Exception {
		SecurityOption option = new SecurityOption(new RegistryKey(REG_VALUES_KEY + aName));
		option.init();
		return option;
	}

	/** Each value of the option as "type:value:description" */
	private static String values(final String aName) throws Exception {
		// Each value is appended with a trailing space, and trim drops the last one, so two
		// bitmask values give "5:1:A 5:4:C". A null value or description is appended as the text
		// null.
		StringBuffer buf = new StringBuffer();
		for (Object value : init(aName).getValues()) {
			OptionValue ov = (OptionValue) value;
			buf.append(ov.getType() + ":" + ov.getValue() + ":" + ov.getDescription() + " "); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		}
		return buf.toString().trim();
	}

	@Test
	public void testConversions() throws Exception {
		assertEquals("0:1:null", values("MACHINE/T/Bool")); //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("1:14:days", values("MACHINE/T/Num")); //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("1:7:Plain", values("MACHINE/T/NumNoUnit")); //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("4:a:Multi 4:b:Multi", values("MACHINE/T/Multi")); //$NON-NLS-N$ //$NON-NLS-N$
	}

	@Test
	public void testListAndBitmask() throws Exception {
		// A list definition yields one value even when that value is null (ListNone). Mask yields
		// two values, 1 with A and 4 with C, while MaskNone yields a single 0 with a null
		// description.
		assertEquals("4:2:Off", values("MACHINE/T/List")); //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("4:null:L", values("MACHINE/T/ListNone")); //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("5:1:A 5:4:C", values("MACHINE/T/Mask")); //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("5:0:null", values("MACHINE/T/MaskNone")); //$NON-NLS-N$ //$NON-NLS-N$
	}

	/**
	 * The check passes only when init throws exactly the given class. A normal return reaches
	 * fail, and a subclass counts as a mismatch because the classes are compared with equals.
	 */
	private static void assertInitFails(final String aName, final Class anException) throws Exception {
		try {
			init(aName);
			fail(aName);
		} catch (RegistryException | SecurityOptionException e) {
			assertEquals(aName, anException, e.getClass());
		}
	}

	@Test
	public void testInitErrors() throws Exception {
		assertInitFails("MACHINE/T/BadType", SecurityOptionException.class); //$NON-NLS-N$
		// RegistryKey throws RegistryException only for an unreadable file or a missing key or
		// value. Malformed definitions, and the USER prefix on a name that loads under MACHINE,
		// give SecurityOptionException.
		assertInitFails("MACHINE/T/NoChoices", RegistryException.class); //$NON-NLS-N$
		assertInitFails("MACHINE/T/BadChoice", SecurityOptionException.class); //$NON-NLS-N$
		assertInitFails("MACHINE/T/Missing", RegistryException.class); //$NON-NLS-N$
		assertInitFails("USER/T/Bool", SecurityOptionException.class); //$NON-NLS-N$
	}

	@Test
	public void testRemoveOptionValues() throws Exception {
		SecurityOption option = init("MACHINE/T/Mask"); //$NON-NLS-N$
		// The list is taken before removeOptionValues and still holds two entries after it. Only
		// each entry's value becomes null, and its type and its plain and translated descriptions
		// are kept.
		List values = option.getValues();
		option.removeOptionValues();
		assertEquals(2, values.size());
		OptionValue ov = (OptionValue) values.get(1);
		assertNull(ov.getValue());
		assertEquals(SecurityOption.DISPLAY_BITMASK, ov.getType());
		assertEquals("C", ov.getDescription()); //$NON-NLS-N$
		assertEquals("C", ov.getTranslatedDescription()); //$NON-NLS-N$
	}

	@Test
	public void testStaticRules() {
		// replaceAll with an empty search text returns the input unchanged. replaceFirst changes
		// only the first match, even when that match ends the text, and returns the input when
		// nothing matches.
		assertEquals("A\\B\\C", SecurityOption.replaceAll("A/B/C", "/", "\\")); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("A/B", SecurityOption.replaceAll("A/B", "", "x")); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("H/MACHINE", SecurityOption.replaceFirst("MACHINE/MACHINE", "MACHINE", "H")); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("aX", SecurityOption.replaceFirst("aMACHINE", "MACHINE", "X")); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals("abc", SecurityOption.replaceFirst("abc", "x", "y")); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$

		// A bare 0x, sixteen F digits, decimal text and null all give false.
		assertTrue(SecurityOption.isHex("0X1f")); //$NON-NLS-N$
		assertFalse(SecurityOption.isHex("0x")); //$NON-NLS-N$
		assertFalse(SecurityOption.isHex("0xFFFFFFFFFFFFFFFF")); //$NON-NLS-N$
		assertFalse(SecurityOption.isHex("12")); //$NON-NLS-N$
		assertFalse(SecurityOption.isHex(null));

		// Upper-case digits and a sign after the prefix are accepted, so 0x1F is 31 and 0x-1 is
		// -1. Null and text without the prefix throw NumberFormatException.
		assertEquals(31, SecurityOption.hexToLong("0x1F")); //$NON-NLS-N$
		assertEquals(-1, SecurityOption.hexToLong("0x-1")); //$NON-NLS-N$
		for (String wrong : new String[] { null, "12" }) { //$NON-NLS-N$
			try {
				SecurityOption.hexToLong(wrong);
				fail(wrong);
			} catch (NumberFormatException e) {
				// expected
			}
		}

		// Empty pieces are dropped, so a;;b gives two elements and the empty string gives none.
		assertArrayEquals(new String[] { "a", "b" }, OptionValue.splitString("a;;b", ";")); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		assertEquals(0, OptionValue.splitString("", ";").length); //$NON-NLS-N$ //$NON-NLS-N$
	}
}
