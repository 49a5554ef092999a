package com.teldatix.cloverleaf.upoc;

import java.io.CharArrayWriter;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A CloverleafException is an Exception which is thrown by the UPoC
 * support classes or by the user's code. It keeps a consolidated
 * stack trace captured at construction time.
 *
 */
public class CloverleafException extends Exception
	{
	boolean exceptionIsTclError = false;
	String consolidatedStackTrace = null;
	/**
	 * User code who wish to return errors via with a specific errorCode can do so, but if 
	 * errorCode is not specified then the class name of the exception is used.
	 */
	String errorCode = null;

	/**
	 *	Constructs a CloverleafException with a specified message
	 */
	public CloverleafException(String message)
		{
		super(message);
		this.consolidatedStackTrace = getStackTrace(this);
		}

	/**
	 *	Constructs a CloverleafException with a specified message and an underlying cause
	 */
	public CloverleafException(String message, Throwable cause)
		{
		super(message, cause);
		this.consolidatedStackTrace = getStackTrace(this);
		}

	/**
	 *	Constructs a CloverleafException with an underlying cause
	 */
	public CloverleafException(Throwable cause)
		{
		super(cause);
		this.consolidatedStackTrace = getStackTrace(this);
		}

	/**
	 * Prints the consolidated stack trace of the exception to the error stream <tt>System.err</tt>.
	 */
	public void printConsolidatedStackTrace()
		{
		printConsolidatedStackTrace(System.err);
		}

	/**
	 * Prints the consolidated stack trace of the exception to the stream specified by out
	 */
	public void printConsolidatedStackTrace(PrintStream out)
		{
		// Locking the stream keeps the lines of one trace together when other threads print at the
		// same time.
		synchronized (out)
			{
			Object[] errorAndStackElems =
			StringUtil.split(consolidatedStackTrace, "\n");
			for (int i = 0; i < errorAndStackElems.length; ++i)
				{
				out.println(errorAndStackElems[i]);
				}
			}
		}

	static String getStackTrace(Exception m)
		{
		CharArrayWriter cw = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(cw);
		m.printStackTrace(pw);

		// Lines are split on the platform separator and rejoined with '\n', with no trailing
		// separator, so later splits on "\n" work on every platform.
		Object[] stackTraceElems =
		StringUtil.split(cw.toString(), System.getProperty("line.separator"));

		// rejoin the lines with '\n' separators
		StringBuffer consolidatedStackTrace = new StringBuffer();

		int stackTraceElemsLen = stackTraceElems.length;

		for (int i = 0; i < stackTraceElemsLen; i++)
			{
			consolidatedStackTrace.append(stackTraceElems[i]);
			if (i < stackTraceElemsLen - 1)
				{
				consolidatedStackTrace.append('\n');
				}
			}
		return consolidatedStackTrace.toString();
		}

	/**
	 * A CloverleafException reuses the trace captured at construction; any other exception has its
	 * trace captured now.
	 */
	static String getConsolidatedStackTrace(Exception e)
		{
		if (e instanceof CloverleafException)
			{
			 return ((CloverleafException)e).consolidatedStackTrace;
			}
		return getStackTrace(e);
		}

	private static String getConsolidatedStackTraceElement(Exception e, int index)
		{
		// Splits into at most two parts: the first line, which is the error value, and the rest,
		// which is the error info; a missing part gives an empty string.
		Object[] errorElems = StringUtil.split(getConsolidatedStackTrace(e), "\n", 2);
		if (errorElems.length <= index)
			{
			return "";
			}
		return (String)errorElems[index];
		}

	static String getErrorValue(Exception e)
		{
		return getConsolidatedStackTraceElement(e, 0);
		}

	static String getErrorInfo(Exception e)
		{
		return getConsolidatedStackTraceElement(e, 1);
		}

	static String getErrorCode(Exception ce)
		{
		 if (ce instanceof CloverleafException)
			{
			CloverleafException ce2 = (CloverleafException)ce;
			 if (ce2.errorCode != null)
				return ce2.errorCode;
			}
		// Without an explicit code, the exception's fully qualified class name is used as the
		// code.
		return ce.getClass().getName();
		}
}
