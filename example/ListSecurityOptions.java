/*
 * Prints every built-in security option and then every option named on the command line, each read
 * from its definition key below REG_VALUES_KEY. Each option prints as its key name followed by one
 * tab-indented line per value. A named option whose init fails prints its name and the exception
 * message instead, and the remaining arguments are still handled.
 */
import java.util.List;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;

import win.any.securityoptions.BuiltInOptions;
import win.any.securityoptions.SecurityOption;
import win.any.securityoptions.SecurityOptionException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Does a collector's part: lists the built-in security options, then each option named in the
 * arguments as it is defined under SeCEdit Reg Values. The registry is the .reg file named by the
 * system property registry.file.
 */
public class ListSecurityOptions {

	/** Key that holds one key per option definition, named by the option */
	public static final String REG_VALUES_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\SeCEdit\\Reg Values"; //$NON-NLS-N$

	/** The collector handed to BuiltInOptions */
	static class ExampleCollector extends Collector implements CollectorV2 {
	}

	/**
	 * Prints the built-in options and the defined options named.
	 * 
	 * @param args
	 *            option names, such as
	 *            MACHINE/System/CurrentControlSet/Control/Lsa/LmCompatibilityLevel
	 */
	public static void main(final String[] args) {
		for (Object option : new BuiltInOptions(new ExampleCollector()).getBuiltInOptions()) {
			print((SecurityOption) option);
		}
		for (int i = 0; i < args.length; i++) {
			// The argument is appended after one backslash with its slashes kept as typed.
			SecurityOption option = new SecurityOption(new RegistryKey(REG_VALUES_KEY + "\\" + args[i])); //$NON-NLS-N$
			try {
				option.init();
				print(option);
			} catch (final RegistryException | SecurityOptionException e) {
				System.out.println(args[i] + ": " + e.getMessage()); //$NON-NLS-N$
			}
		}
	}

	/**
	 * A null values list prints the single line invalid, and an empty list prints only the key
	 * name.
	 */
	private static void print(final SecurityOption anOption) {
		System.out.println(anOption.getKeyName());
		List values = anOption.getValues();
		if (values == null) {
			System.out.println("\tinvalid"); //$NON-NLS-N$
			return;
		}
		for (Object value : values) {
			System.out.println("\t" + value); //$NON-NLS-N$
		}
	}
}
