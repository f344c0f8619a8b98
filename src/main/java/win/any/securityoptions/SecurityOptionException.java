package win.any.securityoptions;

/**
 * Checked exception for malformed option definitions. getBuiltInOptions turns it into an
 * InvalidSecurityOption entry.
 */
public class SecurityOptionException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Create an instance of SecurityOptionException
     * 
     * @param theMessage
     *            exception message
     */
    public SecurityOptionException(String theMessage) {
        super(theMessage);
    }
}
