package com.ibm.jac;

import java.text.MessageFormat;

/**
 * Plain stand-in for the base class of the agent's collector framework: it writes the stack
 * traces and messages that the library reports to standard error.
 */
public abstract class Collector {

	/**
	 * Reports an exception caught in the given method.
	 * 
	 * @param aThrowable
	 *            the exception
	 * @param aClassName
	 *            name of the class that caught it
	 * @param aMethodName
	 *            name of the method that caught it
	 */
	public void stackTrace(final Throwable aThrowable, final String aClassName,
			final String aMethodName) {
		System.err.println(aClassName + "." + aMethodName + ":"); //$NON-NLS-N$ //$NON-NLS-N$
		aThrowable.printStackTrace();
	}

	/**
	 * Reports a message as its id and its default text formatted with its arguments.
	 * 
	 * @param aMessageId
	 *            id of the message
	 * @param aBundleName
	 *            name of the bundle that holds the message's translations
	 * @param aDefaultText
	 *            the message's text in java.text.MessageFormat form
	 * @param anArgs
	 *            arguments of the text
	 */
	public void logMessage(final String aMessageId, final String aBundleName,
			final String aDefaultText, final Object[] anArgs) {
		System.err.println(aMessageId + " " + MessageFormat.format(aDefaultText, anArgs)); //$NON-NLS-N$
	}
}
