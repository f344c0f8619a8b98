/*
 * Checks what BuiltInOptions returns for two .reg files: six options in a fixed order from the
 * sample file, each with one expected value, and six options whose single value is null from the
 * test resources file. A faked os.name of Windows 2000 must cut the list to the administrator and
 * guest rename options.
 */
package win.any.securityoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;

import win.utils.RegistryKey;

/**
 * Lists the built-in options as a collector does, from the sample registry of stubs/.
 */
public class BuiltInOptionsTest {

	/** The collector handed to BuiltInOptions */
	static class TestCollector extends Collector implements CollectorV2 {
	}

	/**
	 * The property is set before BuiltInOptions is built, and it stays set after the call returns.
	 */
	private static List list(final String aRegistryFile) {
		System.setProperty(RegistryKey.REGISTRY_FILE, aRegistryFile);
		return new BuiltInOptions(new TestCollector()).getBuiltInOptions();
	}

	/**
	 * Fails unless the option has exactly one value, then returns that value's text, which may be
	 * null; a null values list ends in a NullPointerException rather than a failed assertion.
	 */
	private static String value(final Object anOption) {
		List values = ((SecurityOption) anOption).getValues();
		assertEquals(1, values.size());
		return ((OptionValue) values.get(0)).getValue();
	}

	@Test
	public void testDecodesAllSix() {
		List options = list("stubs/registry.reg"); //$NON-NLS-N$
		assertEquals(6, options.size());
		assertEquals(BuiltInOptions.FORCE_LOGOFF_REGKEY, ((SecurityOption) options.get(0)).getKeyName());
		String[] expected = { "0", "1", "1", "0", "LocalAdmin", "G\u00e4st" }; //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		// Element i of expected is compared with option i, so the order of getBuiltInOptions is
		// part of what is tested.
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], value(options.get(i)));
		}
	}

	@Test
	public void testWindows2000ListsOnlyAccountNames() {
		String osName = System.getProperty("os.name"); //$NON-NLS-N$
		// The swap sits inside try so that finally restores os.name even when an assertion fails,
		// and later tests in the same JVM do not see Windows 2000.
		System.setProperty("os.name", "Windows 2000"); //$NON-NLS-N$ //$NON-NLS-N$
		try {
			List options = list("stubs/registry.reg"); //$NON-NLS-N$
			assertEquals(2, options.size());
			assertEquals(BuiltInOptions.ADMIN_RENAME_REGKEY, ((SecurityOption) options.get(0)).getKeyName());
			assertEquals(BuiltInOptions.GUEST_RENAME_REGKEY, ((SecurityOption) options.get(1)).getKeyName());
		} finally {
			System.setProperty("os.name", osName); //$NON-NLS-N$
		}
	}

	@Test
	public void testMissingValueGivesNullValue() {
		List options = list("src/test/resources/test.reg"); //$NON-NLS-N$
		assertEquals(6, options.size());
		for (Object option : options) {
			assertNull(value(option));
		}
	}
}
