package win.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.ini4j.Reg;
import org.ini4j.Registry;

/**
 * Stand-in for the agent's Windows registry access. Keys and values are read from a regedit
 * export (.reg text) named by the system property registry.file, read as UTF-8 at each lookup and
 * parsed by ini4j. Key paths and value names are matched as written.
 */
public class RegistryKey {

	/** System property naming the .reg file that holds the registry */
	public static final String REGISTRY_FILE = "registry.file"; //$NON-NLS-N$

	/** Path of the key, such as HKEY_LOCAL_MACHINE\SAM\SAM\Domains\Account */
	private final String path;

	/**
	 * Constructs instance of the object.
	 * 
	 * @param aPath
	 *            full path of the key, its parts separated by '\'
	 */
	public RegistryKey(final String aPath) {
		path = aPath;
	}

	/**
	 * Returns the last part of the key's path.
	 * 
	 * @return the part after the last '\', or the whole path when it has none
	 */
	public String getName() {
		return path.substring(path.lastIndexOf('\\') + 1);
	}

	/**
	 * Reads a value of this key.
	 * 
	 * @param aName
	 *            name of the value
	 * @return the value
	 * @throws RegistryException
	 *             if the registry file, this key or the value is missing
	 */
	public RegistryValue getValue(final String aName) throws RegistryException {
		final String file = System.getProperty(REGISTRY_FILE);
		if (file == null) {
			throw new RegistryException("System property " + REGISTRY_FILE + " is not set"); //$NON-NLS-N$ //$NON-NLS-N$
		}
		Registry.Key key;
		try (Reader reader = new InputStreamReader(new FileInputStream(file),
				StandardCharsets.UTF_8)) {
			key = new Reg(reader).get(path);
		} catch (IOException e) {
			throw new RegistryException("Cannot read registry file " + file + ": " //$NON-NLS-N$ //$NON-NLS-N$
					+ e.getMessage());
		}
		if (key == null || !key.containsKey(aName)) {
			throw new RegistryException("No value '" + aName + "' in key " + path); //$NON-NLS-N$ //$NON-NLS-N$
		}
		return new RegistryValue(key.getType(aName), key.getAll(aName));
	}

	/**
	 * Reads the unnamed default value of this key.
	 * 
	 * @return the value
	 * @throws RegistryException
	 *             if the registry file, this key or the value is missing
	 */
	public RegistryValue getDefaultValue() throws RegistryException {
		return getValue(Registry.Key.DEFAULT_NAME);
	}
}
