package com.teldatix.cloverleaf.upoc;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CloverEnv is the java-binding to the Tcl interpreter in whose
 * environment a UPoC is being called.
 *
 */
public class CloverEnv
	{
	/**
	 * Each name gets its own key generator, and only these base names are accepted by
	 * makeUpocInstance, since the base class is loaded from this package by that name.
	 */
	private static final String[] userTypes =
	{
	"TPS",
	"Trxid",
	"XLTCall",
	"XLTString",
	"XLTStrings",
	"XLTObject",
	"XLTObjects"
	};

	/**
	 * Shared static SimpleDateFormat instances are not thread-safe, so any use must stay on one
	 * thread or be synchronized.
	 */
	private static final SimpleDateFormat logFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

	private long cInterpPtr;
	private int activated = 0;
	private Interp interp;
	private Hashtable instanceKeyGenerators = new Hashtable(userTypes.length);
	private Hashtable instanceTable = new Hashtable();
	/**
	 * Every activate call is checked against this thread, so the environment is bound to the
	 * thread that constructed it.
	 */
	private Thread ownerThread = Thread.currentThread();
	/**
	 * Messages are logged only when their level is at most this value; the default of 2 suppresses
	 * the level-12 msiAttach message.
	 */
	private int logLevel = 2;
	private boolean msiAttachInvoked = false;
	/** "opening" - a value for use with {@link #setProtocolDriverStatus(String)} */
	public static final String PDSTATUS_OPENING = "opening";
	/** "up" - a value for use with {@link #setProtocolDriverStatus(String)} */
	public static final String PDSTATUS_UP = "up";
	/** "error" - a value for use with {@link #setProtocolDriverStatus(String)} */
	public static final String PDSTATUS_ERROR = "error";

	/**
	 * @param cInterpPtr is the pointer to the native interpreter
	 */
	CloverEnv(long cInterpPtr)
		{
		this.interp = new Interp();
		this.cInterpPtr = cInterpPtr;
		for (int i = 0; i < userTypes.length; ++i)
			{
			instanceKeyGenerators.put(userTypes[i], new InstanceKeyGenerator(userTypes[i]));
			}
		}

	/**
	 * Destroys all UPoC instances created in this environment.
	 * @throws CloverleafException
	 */
	synchronized void destroy() throws CloverleafException
		{
		// Activation comes before any UPoC destroy call so that callbacks into this environment
		// from destroy can reach the interpreter.
		activate();
		try
			{
			for (Enumeration e = instanceTable.elements(); e.hasMoreElements();)
				{
				Upoc upoc = (Upoc)e.nextElement();
				try
					{
					upoc.destroy(this);
					}
				catch (Exception ex)
					{
					// A failing UPoC is reported and skipped so that the remaining instances are
					// still destroyed.
					System.err.println("Error in Upoc destroy() during shutdown");
					ex.printStackTrace();
					}
				}
			// The table is replaced rather than cleared while it is being enumerated; it is reset
			// only after every destroy has been attempted.
			instanceTable = new Hashtable();
			}
		finally
			{
			deactivate();
			}
		}

	/**
	 * The counter nests, so public methods that activate can call other activating methods; each
	 * activate must be paired with a deactivate, normally in a finally block.
	 */
	private void activate() throws CloverleafException
		{
		if (Thread.currentThread() != ownerThread)
			{
			throw new CloverleafException("CloverEnv can only be accessed by the thread which created it: '"
				+ ownerThread + "'not thread '" + Thread.currentThread() + "'");
			}

		++activated;
		}

	private void deactivate()
		{
		--activated;
		}

	/**
	 * Every interpreter access passes through here, so a call made outside an activate/deactivate
	 * bracket fails rather than touching the native interpreter.
	 */
	private long cInterpPtr() throws CloverleafException
		{
		if (activated == 0)
			throw new CloverleafException("CloverEnv can only be accessed when activated by the owning application");

		return cInterpPtr;
		}

	/**
	 * Causes a TCL script to be evaluated, and returns the result as a String.
	 * @param words are the words of the script
	 * @return the resulting TCL string 
	 * @throws CloverleafException  
	 * @see #evalV(String[])
	 */
	String evalR(String[] words) throws CloverleafException
		{
		return eval(words, true);
		}

	/**
     * Causes a TCL script to be evaluated, with no result being returned.
     * @param words are the words of the script
 	 * @throws CloverleafException 
     * @see #evalR(String[])
     */
	void evalV(String[] words) throws CloverleafException
		{
		eval(words, false);
		}

	/**
	 * Causes a TCL script to be evaluated, and returns the result as a String.
	 * @param script is the script
	 * @return the resulting TCL string 
	 * @throws CloverleafException 
	 * @see #evalR(byte[][])
	 */
	String evalR(String script) throws CloverleafException
		{
		return interp.eval(cInterpPtr(), true, Interp.EVAL_SIMPLE, 1, script, null, null, null, null, 0);
		}

	/**
     * Causes a TCL script to be evaluated, with no result being returned.
	 * @param script the script
	 * @throws CloverleafException 
     * @see #evalR(byte[][])
     */
	void evalV(String script) throws CloverleafException
		{
		interp.eval(cInterpPtr(), false, Interp.EVAL_SIMPLE, 1, script, null, null, null, null, 0);
		}

	private String eval(String[] words, boolean returnResult) throws CloverleafException
		{
		int scriptStyle;
		String scriptWord0;
		String[] scriptWords = new String[Interp.MAX_SCRIPT_WORDS];

		// Up to five words go to the interpreter as separate arguments; any unused slots stay null.
		// For example, {"tbllookup", t, k} uses three slots.
		if (words.length <= Interp.MAX_SCRIPT_WORDS)
			{
			System.arraycopy(words, 0, scriptWords, 0, words.length);
			scriptWord0 = scriptWords[0];
			scriptStyle = Interp.EVAL_WORDS;
			}
		else
			{
			// too many words to pass separately: pass them as a single Tcl list
			TclList list = new TclList(words.length);
			for (int i = 0; i < words.length; ++i)
				list.addElement(words[i]);
			scriptWord0 = list.toString();
			// In list style the whole script travels in scriptWord0, so the first slot is cleared
			// and only the word count records the original length.
			scriptWords[0] = null;
			scriptStyle = Interp.EVAL_LIST;
			}
		return interp.eval(
				cInterpPtr(),
				returnResult,
				scriptStyle,
				words.length,
				scriptWord0,
				scriptWords[1],
				scriptWords[2],
				scriptWords[3],
				scriptWords[4],
				0);
		}

  	/**
	 * Causes a TCL script to be evaluated, and returns the result as a byte array.
	 * @param words the words of the script, at most five
	 * @return the resulting TCL string
	 * @throws CloverleafException 
     * @see #evalV(byte[][])
	 * @see #evalR(String)
	 */
	byte[] evalR(byte[][] words) throws CloverleafException
		{
		return eval(words, true);
		}

  	/**
   	 * Causes a TCL script to be evaluated, with no result being returned.
   	 * @param words the words of the script, at most five
  	 * @throws CloverleafException 
     * @see #evalR(byte[][])
   	 */
	void evalV(byte[][] words) throws CloverleafException
		{
		eval(words, false);
		}

   	/**
   	 * Causes a TCL script to be evaluated, and returns the result as a byte array.
   	 * @param script the script
  	 * @return the resulting TCL string
  	 * @throws CloverleafException 
     * @see #evalV(String)
     * @see #evalR(byte[][])
   	 */
	byte[] evalR(byte[] script) throws CloverleafException
		{
		return interp.eval(cInterpPtr(), true, Interp.EVAL_SIMPLE, 1, script, null, null, null, null, 0);
		}

   	/**
     * Causes a TCL script to be evaluated, with no result being returned.
   	 * @param script the script
     * @see #evalR(byte[][])
     */
	void evalV(byte[] script) throws CloverleafException
		{
		interp.eval(cInterpPtr(), false, Interp.EVAL_SIMPLE, 1, script, null, null, null, null, 0);
		}

	private byte[] eval(byte[][] words, boolean returnResult) throws CloverleafException
		{
		byte[][] scriptWords = new byte[Interp.MAX_SCRIPT_WORDS][];
		// The byte form has no list fallback, so a script of more than five words is rejected
		// instead of being joined.
		if (words.length <= Interp.MAX_SCRIPT_WORDS)
			{
			System.arraycopy(words, 0, scriptWords, 0, words.length);
			}
		else
			{
			throw new CloverleafException("evalBytes more scriptwords than MAXSCRIPTWORDS not supported");
			}
		return interp.eval(
				cInterpPtr(),
				returnResult,
				Interp.EVAL_WORDS,
				words.length,
				scriptWords[0],
				scriptWords[1],
				scriptWords[2],
				scriptWords[3],
				scriptWords[4],
				0);
		}

	/** 
	* Returns the value of a Tcl array variable
	* @param arrayName The name of the array to retrieve the value of 
	* @param elementName The name of the element in the array
	* @return elementName value 
	* @throws CloverleafException if the variable cannot be read
	* @see #getVar
	**/
	String getArrayVar(String arrayName, String elementName) throws CloverleafException
		{
		return interp.getVar(cInterpPtr(), arrayName, elementName, 512);
		}

	/**
	* Returns the value of a Tcl scalar variable
	* @param varName The name of the scalar variable to retrieve the value of 
	* @return varName value
	* @throws CloverleafException if the variable cannot be read
	* @see #getArrayVar
	**/
	String getVar(String varName) throws CloverleafException
		{
		return interp.getVar(cInterpPtr(), varName, null, 1536);
		}

	/**
	 * Returns the Vector resulting from the interpretation of the value of a Tcl array variable 
	 * as a TclList 
	 * @param arrayName The name of the array variable to retrieve the value of
	 * @param indexName The name of the array index to retrieve the value of
	 * @return The value of <i>indexName</i>, taken from the array <i>arrayName</i> as a TclList
	 * @throws CloverleafException if <i>arrayName(indexName)</i> cannot be read
	 * @see #vectorFromList(String)
	 */
	Vector vectorFromArrayList(String arrayName, String indexName) throws CloverleafException
		{
		int flags = 512;
		if (indexName == null)
			{
			// A null index adds this flag to the array-read flags, so vectorFromList reads a
			// scalar through the same path.
			flags |= 0x400;
			}
		return new TclList(interp.getVar(cInterpPtr(), arrayName, indexName, flags)).elems;
		}

	/**
	 * Returns the vector resulting from the interpretation of the value of the Tcl scalar variable <i>listName</i> 
	 * as a TclList 
	 * @param listName The name of the scalar variable to retrieve the value of
	 * @return The value of the scalar variable <i>listName</i> interpreted as a TclList
	 * @throws CloverleafException if <i>listName</i> cannot be read
	 * @see #vectorFromArrayList(String, String)
	 */
	Vector vectorFromList(String listName) throws CloverleafException
		{
		return vectorFromArrayList(listName, null);
		}

	/**
	* Sets the value of the Tcl variable <i>varName</i>
	* @param varName The name of the Tcl variable to set the value of
	* @param value The value to give to the Tcl variable identified by <i>varName</i>
	* @throws CloverleafException 
	**/
	void setVar(String varName, String value) throws CloverleafException
		{
		interp.setVar(
			cInterpPtr(),
			varName,
			null,
			value,
			1536);
		}

	/**
	* Appends to the value of the Tcl list variable <i>varName</i>
	* @param varName The name of the Tcl variable to append to the value of
	* @param value The TCL list item to append to the Tcl variable identified by <i>varName</i>
	* @throws CloverleafException 
	**/
	void appendToListVar(String varName, String value) throws CloverleafException
		{
		// Shares setVar's flags plus extra bits (1536 + 12 = 1548) that make the call append a
		// list element instead of replacing the value.
		interp.setVar(
			cInterpPtr(),
			varName,
			null,
			value,
			1548);
		}

	/**
	 * Deletes a variable in the TCL environment
	 * @param varName is the Tcl variable to have the value unset.
	 * @throws CloverleafException  if the variable cannot be unset.
	 */
	void unsetVar(String varName) throws CloverleafException
		{
		interp.unsetVar(cInterpPtr(), varName, null, 1536);
		}

	/**
	 * Deletes a variable in the TCL environment 
	 * @param varName is the Tcl variable to have the value unset.
	 * Unlike {@link #unsetVar(String)}, no exception will result if the variable is absent. 
	 */
	void catchUnsetVar(String varName) throws CloverleafException
		{
		// Any failure to unset is swallowed, including failure to activate, so this never reports
		// an error.
		try
			{
			interp.unsetVar(cInterpPtr(), varName, null, 1536);
			}
		catch (CloverleafException ce)
			{
			}
		} 

	/**
	 * Creates a Message object wrapping a Cloverleaf message created with msgcreate.
	 * @throws CloverleafException if anything goes wrong
	 */
	public Message makeMessage(String msg) throws CloverleafException
		{
		Message message = new Message(this);
		// The handle returned by msgcreate is what the Message wraps; the message body is passed
		// as a separate word so it is not parsed as script.
		message.setHandle(evalR(new String[] { "msgcreate --", msg }));
		return message;
		}

	public Message makeMessage(String msg, String type, String encoding, boolean recover) throws CloverleafException
		{
		Message message = new Message(this);
		String cmd = buildMessageCreateStatement(type, encoding, recover);
		message.setHandle(evalR(new String[]{cmd, msg}));
		return message;
		}

	public Message makeMessage(byte[] msg, String type, String encoding, boolean recover) throws CloverleafException
		{
		Message message = new Message(this);
		String cmd = buildMessageCreateStatement(type, encoding, recover);
		// The command uses the platform default charset, while the message bytes are passed
		// through unchanged.
		byte[] handleBytes = evalR(new byte[][]{cmd.getBytes(), msg});
		message.setHandle(new String(handleBytes));
		return message;
		}

	public FrlM makeFrlM(String specification) throws CloverleafException
		{
		FrlM frlm = new FrlM(this);
		frlm.initialiseTclHelpers(evalR("grmcreate frl " + specification));
		return frlm;
		}

	public HrlM makeHrlM(String specification) throws CloverleafException
		{
		HrlM hrlm = new HrlM(this);
		hrlm.initialiseTclHelpers(evalR("grmcreate hrl " + specification));
		return hrlm;
		}

	public VrlM makeVrlM(String specification) throws CloverleafException
		{
		VrlM vrlm = new VrlM(this);
		vrlm.initialiseTclHelpers(evalR("grmcreate vrl " + specification));
		return vrlm;
		}

	public Hl7M makeHl7M(String specification, String parseOptions, String msgBody)
		throws CloverleafException
		{
		Hl7M hl7m = new Hl7M(this);
		// A null parse option becomes an empty word so that the word count and positions seen by
		// grmcreate stay the same.
		if (parseOptions == null)
			{
			parseOptions = "";
			}
		hl7m.initialiseTclHelpers(evalR(new String[]{"grmcreate hl7 " + specification, parseOptions, msgBody}));
		return hl7m;
		}

	public X12M makeX12M(String specification, String parseOptions, String msgBody)
		throws CloverleafException
		{
		X12M x12m = new X12M(this);
		if (parseOptions == null)
			{
			parseOptions = "";
			}
		x12m.initialiseTclHelpers(evalR(new String[]{"grmcreate x12 " + specification, parseOptions, msgBody}));
		return x12m;
		}

	public NcpdpM makeNcpdpM(String specification, String parseOptions, String msgBody)
		throws CloverleafException
		{
		NcpdpM ncpdpm = new NcpdpM(this);
		if (parseOptions == null)
			{
			parseOptions = "";
			}
		ncpdpm.initialiseTclHelpers(evalR(new String[]{"grmcreate ncpdp " + specification, parseOptions, msgBody}));
		return ncpdpm;
		}

	public NcpdpScriptM makeNcpdpScriptM(String specification, String parseOptions, String msgBody)
		throws CloverleafException
		{
		NcpdpScriptM ncpdpscriptm = new NcpdpScriptM(this);
		if (parseOptions == null)
			{
			parseOptions = "";
			}
		ncpdpscriptm
			.initialiseTclHelpers(evalR(new String[]{"grmcreate ncpdpscript " + specification, parseOptions, msgBody}));
		return ncpdpscriptm;
		}

	public NcpdpFabM makeNcpdpFabM(String specification, String parseOptions, String msgBody)
		throws CloverleafException
		{
		NcpdpFabM ncpdpfabm = new NcpdpFabM(this);
		if (parseOptions == null)
			{
			parseOptions = "";
			}
		ncpdpfabm.initialiseTclHelpers(evalR(new String[]{"grmcreate ncpdpfab " + specification, parseOptions, msgBody}));
		return ncpdpfabm;
		}

	public HprimM makeHprimM(String specification, String parseOptions, String msgBody)
		throws CloverleafException
		{
		HprimM hprimm = new HprimM(this);
		if (parseOptions == null)
			{
			parseOptions = "";
			}
		hprimm.initialiseTclHelpers(evalR(new String[]{"grmcreate hprim " + specification, parseOptions, msgBody}));
		return hprimm;
		}

	public XmlM makeXmlM(String specification, String msgBody)
		throws CloverleafException
		{
		XmlM xmlm = new XmlM(this);
		xmlm.initialiseTclHelpers(evalR(new String[]{"grmcreate xml " + specification, msgBody}));
		return xmlm;
		}

	public JsonM makeJsonM(String specification, String msgBody)
		throws CloverleafException
		{
		JsonM jsonm = new JsonM(this);
		jsonm.initialiseTclHelpers(evalR(new String[]{"grmcreate json " + specification, msgBody}));
		return jsonm;
		}

	public EdifactM makeEdifactM(String specification, String parseOptions, String msgBody)
		throws CloverleafException
		{
		EdifactM edifactm = new EdifactM(this);
		if (parseOptions == null)
			{
			parseOptions = "";
			}
		edifactm
			.initialiseTclHelpers(evalR(new String[]{"grmcreate edifact " + specification, parseOptions, msgBody}));
		return edifactm;
		}

	/**
	 * Writes <i>msg</i> via <tt>logger</tt> if the current log level is at least <i>msgLevel</i>.
	 * @param msgLevel the level of the message to be logged
	 * @param msg the message to be logged
	 */
	public void log(int msgLevel, String msg)
	{
		// Level check happens before any Tcl call, so suppressed messages cost no interpreter
		// round trip. Failures are printed, not thrown, so logging never breaks the caller.
		if (logLevel >= msgLevel)
		{
			try
			{
				evalV(new String[] {"logger " + msgLevel, msg});
			}
			catch (CloverleafException ce)
			{
				ce.printConsolidatedStackTrace();
			}
		}
	}

	/**
	 * Invokes Cloverleaf's NotifyWarning statement with the warning code and warning.
	 * @param warning Is the warning to be included in the NotifyWarning statement
	 */
	public void notifyWarning(int warningCode, String warning)
	        throws CloverleafException
	{
		evalV(new String[] {"NotifyWarning " + warningCode, warning});
	}

	public void throwException(int errorCode, String errorInfo)
		throws CloverleafException
	{
		evalV(new String[] {"ErrorException " + errorCode, errorInfo});
	}

	/**
	 * Invokes Cloverleaf's NotifyWarningFromCatch statement with the warning code, the warning
	 * and the consolidated stack trace of <i>ex</i>.
	 * This method is typically used by code in an java-catch statement to notify the warning from a caught
	 * exception.
	 * @param warning Is the warning to be included in the NotifyWarning statement
	 */
	public void notifyWarning(int warningCode, String warning, Exception ex)
		throws CloverleafException
	{
		// The stack trace is sent as a third word so that Tcl receives the Java failure details
		// together with the warning.
		evalV(new String[] {"NotifyWarningFromCatch " + warningCode, warning, CloverleafException.getConsolidatedStackTrace(ex)});
	}

	/**
	 * Invokes Cloverleaf's ErrorExceptionFromCatch statement with the error code, the error info
	 * and the consolidated stack trace of <i>ex</i>.
	 * This method is typically used by code in an java-catch statement to turn a caught
	 * exception into a Cloverleaf exception.
	 * @param errorInfo Is the error description to be included in the ErrorException statement
	 */
	public void throwException(int errorCode, String errorInfo, Exception ex)
		throws CloverleafException
	{
		evalV(new String[] {"ErrorExceptionFromCatch " + errorCode, errorInfo, CloverleafException.getConsolidatedStackTrace(ex)});
	}

	/**
	 * Invokes evalR.
	 */
	public String tclEval(String[] words) throws CloverleafException
	{
		return evalR(words);
	}

	/**
	 * Returns <tt>env(&lt;var&gt;)</tt>, or <tt>null</tt> if the variable cannot be read. 
	 */
	public String getEnvVar(String var)
		{
		try
			{
			// Returns null both for an unset variable and for an inactive environment, since every
			// exception is swallowed.
			return interp.getVar(cInterpPtr(), "env", var, 513);
			}
		catch (CloverleafException ce)
			{
			return null;
			}
		}

	/**
	 * Invokes <tt>msiGetStatSample &lt;instance&gt;</tt>, and returns the result as a PropertyTree.
	 * <tt>msiAttach</tt> is attempted first if it has not yet succeeded.
	 * @param instance the argument passed to msiGetStatSample.
	 */
	public PropertyTree getMsiSample(String instance) throws CloverleafException
		{
		// The flag is set only after msiAttach succeeds, so a failed attach is retried on every
		// later call; attach failure is only logged and the sample is still requested.
		if (msiAttachInvoked == false)
			{
			try
				{
				evalR("msiAttach");
				msiAttachInvoked = true;
				}
			catch (Exception ce)
				{
				log(12, "msiAttach exception: " + ce);
				}
			}
		return PropertyTree.PropertyTreeFromKeyedList(evalR("msiGetStatSample " + instance));
		}

	/**
	 * Reads the Tcl variable <tt>HciConnName</tt>.
	 * @return this thread's name
	 * @throws CloverleafException
	 */
	public String getThreadName() throws CloverleafException
		{
		return interp.getVar(cInterpPtr(), "HciConnName", null, 513);
		}

	/**
	 * Executes the TCL command <tt>WhatProcess &lt;thread&gt;</tt>
	 * @param threadName the name of the thread for which process information required
	 * @return The process name for the specified thread
 	 * @see #getProcessName
	 * @throws CloverleafException
	 */
	public String getProcessName(String threadName) throws CloverleafException
		{
		return evalR("WhatProcess " + threadName);
		}

	/**
	 * Retrieves the process name for the current thread 
	 * @return The process name for the current thread
	 * @see #getProcessName(String)
	 * @throws CloverleafException
	 */
	public String getProcessName() throws CloverleafException
		{
		return getProcessName(getThreadName());
		}

	/**
	 *
	 * @return the value of env(HCIMASTERSITE)
	 * @throws CloverleafException
	 */
	public String getMasteSiteName() throws CloverleafException
		{
		return getEnvVar("HCIMASTERSITE");
		}

	/**
	 *
	 * @return the value of env(HCIMASTERSITEDIR)
	 * @throws CloverleafException
	 */
	public String getMasterSiteDirName() throws CloverleafException
		{
		return getEnvVar("HCIMASTERSITEDIR");
		}

	/**
	 *
	 * @return the site name, from env(HCISITE)
	 * @throws CloverleafException
	 */
	public String getSiteName() throws CloverleafException
		{
		return getEnvVar("HCISITE");
		}

	/**
	 *
	 * @return the site directory, from env(HCISITEDIR)
	 * @throws CloverleafException
	 */
	public String getSiteDirName() throws CloverleafException
		{
		return getEnvVar("HCISITEDIR");
		}

	/**
	 *
	 * @return the Cloverleaf install directory, from env(HCIROOT)
	 * @throws CloverleafException
	 */
	public String getRootName() throws CloverleafException
		{
		return getEnvVar("HCIROOT");
		}

	/**
	 * This method constructs the full pathname to a file which resides in the
	 * directory <i>subDirName</i>. It will resolve the filename for the first
	 * instance of the filename based on the following rules :
	 * <LI>
	 * Search through SITE, MASTERSITE, and ROOT
	 * </LI>
	 * <LI>
	 * In each instance the pathname constructed using the site, the subDirName, and the filename.
	 *  If this location exists and is not a directory, the name is returned.
	 * </LI>
	 * <LI>
	 * If not, then null is returned
	 * </LI>
	 *
	 * @param subDirName is the name of the datafiles directory
	 * @param fileName is the name of the file to be resolved --- no path information
	 * @return the fully-qualified name of the file if it exists, or null
	 * @throws CloverleafException
	 */
	public String getFullName(String subDirName, String fileName) throws CloverleafException
		{
		// normalise subDirName so that it is guaranteed to have its name start with and
		// end with a "/"
		if (subDirName == null)
			subDirName = "";

		// Normalisation gives a path like "/data/", with backslashes turned into slashes; an empty
		// subdirectory stays empty so the file name follows the base directory directly.
		if (subDirName.length() > 0)
			{
			subDirName = subDirName.replace('\\', '/');
			if (!subDirName.startsWith("/"))
				subDirName = "/" + subDirName;
			if (!subDirName.endsWith("/"))
				subDirName = subDirName + "/";
			}

		// Activates once for the whole search; every return path below deactivates before leaving,
		// including the final null.
		activate();
		String site = this.getSiteDirName();
		if (site != null)
			{
			String siteLocation = site + subDirName + fileName;
			File siteLocationFile = new File(siteLocation);
			// Non-short-circuit & still evaluates both checks; a directory with the requested name
			// is skipped and the search falls through to the next location.
			if (siteLocationFile.exists() & !siteLocationFile.isDirectory())
				{
				deactivate();
				return siteLocation;
				}
			}
		String mastersite = this.getMasterSiteDirName();
		if (mastersite != null)
			{
			String mastersiteLocation = mastersite + subDirName + fileName;
			File mastersiteLocationFile = new File(mastersiteLocation);
			if (mastersiteLocationFile.exists() & !mastersiteLocationFile.isDirectory())
				{
				deactivate();
				return mastersiteLocation;
				}
			}
		String root = this.getRootName();
		if (root != null)
			{
			String rootLocation = root + subDirName + fileName;
			File rootLocationFile = new File(rootLocation);
			if (rootLocationFile.exists() & !rootLocationFile.isDirectory())
				{
				deactivate();
				return rootLocation;
				}
			}
		deactivate();
		return null;
		}

	/**
	 * Executes <tt>"ThreadTryRequest " + threadName + " stop &"</tt>
	 * @param threadName
	 * @throws CloverleafException
	 * @see #requestThreadStart
	 */
	public void requestThreadStop(String threadName) throws CloverleafException
		{
		evalV("ThreadTryRequest " + threadName + " stop &");
		}

	/**
	 * Executes <tt>"ThreadTryRequest " + threadName + " start &"</tt>
	 * @param threadName
	 * @throws CloverleafException
	 * @see #requestThreadStop
	 */
	public void requestThreadStart(String threadName) throws CloverleafException
		{
		evalV("ThreadTryRequest " + threadName + " start &");
		}

	/**
	 * Executes <tt>"ProcessTryRequest " + processName + " stop &"</tt>
	 * @param processName
	 * @throws CloverleafException
	 */
	public void requestProcessStop(String processName) throws CloverleafException
		{
		evalV("ProcessTryRequest " + processName + " stop &");
		}

	/**
	 * Executes <tt>"ProcessTryRequest " + processName + " start &"</tt>
	 * @param processName
	 * @throws CloverleafException
	 */
	public void requestProcessStart(String processName) throws CloverleafException
		{
		evalV("ProcessTryRequest " + processName + " start &");
		}

	/**
	 * Executes <tt>"SiteTryRequest " + siteDirName + " stop &"</tt>
	 * @param siteDirName
	 * @throws CloverleafException
	 */
	public void requestSiteStop(String siteDirName) throws CloverleafException
		{
		evalV("SiteTryRequest " + siteDirName + " stop &");
		}

	/**
	 * Executes <tt>"SiteTryRequest " + siteDirName + " start &"</tt>
	 * @param siteDirName
	 * @throws CloverleafException
	 */
	public void requestSiteStart(String siteDirName) throws CloverleafException
		{
		evalV("SiteTryRequest " + siteDirName + " start &");
		}

	/**
	 * Executes <tt>engpswthrow</tt>
	 * @throws CloverleafException
	 */
	public void throwProtocolStartupSwitch() throws CloverleafException
		{
		evalV("engpswthrow");
		}

	/**
	 * Executes <tt>pdsetstatus &lt;status&gt;</tt>
	 * @param status is the value to be set for this protocol-driver
	 * @see #PDSTATUS_OPENING
	 * @see #PDSTATUS_UP
	 * @see #PDSTATUS_ERROR
	 * @throws CloverleafException
	 */
	public void setProtocolDriverStatus(String status) throws CloverleafException
		{
		evalV("pdsetstatus " + status);
		}

	/**
	 * Executes <tt>pdsetstatus &lt;stream&gt; &lt;status&gt;</tt>
	 * @param stream is the first argument passed to pdsetstatus
	 * @param status is the value to be set for this protocol-driver
	 * @see #PDSTATUS_OPENING
	 * @see #PDSTATUS_UP
	 * @see #PDSTATUS_ERROR
	 * @throws CloverleafException
	 */
	public void setProtocolDriverStatus(String stream, String status) throws CloverleafException
		{
		evalV(new String[]{"pdsetstatus", stream, status});
		}

	/**
	 * Executes <tt>tbllookup &lt;table&gt; &lt;key&gt;</tt>
	 * @param table the table to look up in
	 * @param key the key to look up
	 * @throws CloverleafException
	 */
	public String tableLookup(String table, String key)
		throws CloverleafException
	{
		return evalR(new String[] {"tbllookup", table, key});
	}

	/**
	 * Executes <tt>tbllookup -side &lt;side&gt; &lt;table&gt; &lt;key&gt;</tt>
	 * @param table the table to look up in
	 * @param side the side of the table to look up
	 * @param key the key to look up
	 * @throws CloverleafException
	 */
	public String tableLookup(String table, String side, String key)
		throws CloverleafException
	{
		return evalR(new String[] {"tbllookup -side", side, table, key});
	}

	/**
	 * Loads the class named <i>className</i> and creates an instance of it, provided that
	 * <i>baseName</i> is one of the supported UPoC types and is a superclass of <i>className</i>.
	 * The constructor (CloverEnv, PropertyTree) is used if present, otherwise the no-arg
	 * constructor, in which case the PropertyTree is stored in the instance's userArgs.
	 * @param className is the fully-qualified name of the class to be instantiated.
	 * @param baseName is the name of the required base class, one of TPS, Trxid, XLTCall, 
	 * XLTString, XLTStrings, XLTObject or XLTObjects.
	 * @param keyedList is a keyed list from which the PropertyTree of the UPoC arguments is built.
	 * @return the unique handle now assigned to the newly-instantiated object of class <i>className</i>
	 */
	synchronized String makeUpocInstance(String className, String baseName, String keyedList)
		throws CloverleafException
		{
		// The base name is validated before activation, so an unsupported type fails without
		// touching the activation counter.
		InstanceKeyGenerator keyGen = (InstanceKeyGenerator)instanceKeyGenerators.get(baseName);
		if (keyGen == null)
			{
			throw new CloverleafException("Subclasses of '" + baseName + "' are not supported");
			}
		activate();
		try
			{
			Class userClass = Class.forName(className);
			Class superClass = userClass.getSuperclass();
			Class requiredSuperClass = Class.forName("com.teldatix.cloverleaf.upoc." + baseName);
			boolean foundRequiredSuperClass = false;
			// Walks the whole superclass chain, so indirect subclasses are accepted; the class
			// itself equal to the base does not qualify.
			for (;superClass != null;superClass = superClass.getSuperclass())
				{
				if (superClass == requiredSuperClass)
					{
					foundRequiredSuperClass = true;
					break;
					}
				}
			if (!foundRequiredSuperClass)
				{
				throw new CloverleafException(className + " is not a subclass of '" + baseName + "'");
				}
			Class[] constructor1Types = new Class[]{getClass(), PropertyTree.class};
			PropertyTree ptree = PropertyTree.PropertyTreeFromKeyedList(keyedList);
			Object[] constructor1Args = new Object[]{this, ptree};
			Constructor c;
			Object newInstance;
			try
				{
				// The (CloverEnv, PropertyTree) constructor is preferred; the no-arg constructor
				// is tried only when that one is absent, and then the arguments are stored in
				// userArgs afterwards.
				c = userClass.getConstructor(constructor1Types);
				newInstance = c.newInstance(constructor1Args);
				}
			catch (NoSuchMethodException e)
				{
				try
					{
					c = userClass.getConstructor(null);
					newInstance = c.newInstance(null);
					}
				catch (NoSuchMethodException f)
					{
					throw new CloverleafException(
						className + " has none of the allowable UPoC constructors");
					}
				((Upoc)newInstance).userArgs = ptree;
				}
			((Upoc)newInstance).extractAndValidateUserArguments(this, ptree);
			// Keys are the type name plus a per-type hex counter, for example "cljavaTPS1",
			// "cljavaTPS2" and so on up to "cljavaTPSa", so keys never repeat within one
			// environment.
			String instanceKey = keyGen.newInstance();
			instanceTable.put(instanceKey, newInstance);
			return instanceKey;
			}
		catch (ClassNotFoundException e)
			{
			throw new CloverleafException(
				"Could not instantiate user-defined class " + className + " : class unknown");
			}
		catch (InvocationTargetException e)
			{
			Throwable exceptionBeingThrown = e.getTargetException();
			if (exceptionBeingThrown instanceof CloverleafException)
				{
				// A CloverleafException thrown by the user's constructor is rethrown as is,
				// keeping its own message and error code.
				throw (CloverleafException)exceptionBeingThrown;
				}
			throw new CloverleafException(
				"Could not instantiate user-defined class "
					+ className
					+ " InvocationTargetException: "
					+ e.getMessage());
			}
		catch (IllegalAccessException e)
			{
			throw new CloverleafException(
				"Could not instantiate user-defined class "
					+ className
					+ " IllegalAccessException: "
					+ e.getMessage());
			}
		catch (InstantiationException e)
			{
			throw new CloverleafException(
				"Could not instantiate user-defined class "
					+ className
					+ " InstantiationException: "
					+ e.getMessage());
			}
		finally
			{
			deactivate();
			}
	  }

	/**
	 * Finds the Upoc object whose key is <i>key</i>, calls its destroy method and removes it.
	 * @param  key is the unique handle assigned to the object by makeUpocInstance
	 */
	synchronized void destroyUpocInstance(String key) throws CloverleafException
		{
		Upoc targetObject = (Upoc)instanceTable.get(key);
		if (targetObject == null)
			{
			throw new CloverleafException("no such key - '" + key + "'");
			}

		// If destroy throws, the key stays in the table; it is removed only after a successful
		// destroy.
		activate();
		try
			{
			targetObject.destroy(this);
			}
		finally
			{
			deactivate();
			}
		instanceTable.remove(key);
		}

	/** Calls the process method of the TPS instance named in the request.
	 * @param  request is a String consisting of key, and other arguments from TCL
	 * @return the string form of whatever was returned by the TPS process method
	 */
	synchronized String processTPS(String request) throws CloverleafException
		{
		activate();
		try
			{
			// The request must have exactly four space-separated parts: key, error name, exception
			// info and message handle; the limit keeps any remaining spaces within the last part.
			Object[] args = StringUtil.split(request, " ", 4);
			String tpsKey = (String)args[0];
			String errorName = (String)args[1];
			String exceptionInfo = (String)args[2];
			String msgHandle = (String)args[3];
			TPS tps = (TPS)instanceTable.get(tpsKey);
			Message msg = null;
			// The literal handle NULL, in any case, means no message, and the TPS then receives
			// null.
			if (msgHandle.compareToIgnoreCase("NULL") != 0)
				{
				msg = new Message(this);
				msg.setHandle(msgHandle);
				}
			return tps.process(this, errorName, exceptionInfo, msg).toString();
			}
		finally
			{
			deactivate();
			}
		}

	/** Calls the processXLT method of the XLT instance named in the request.
	 * @param  request is a String consisting of key, and other arguments from TCL
	 */
	synchronized void processXLT(String request) throws CloverleafException
		{
		activate();
		try
			{
			Object[] args = StringUtil.split(request, " ", 3);
			String xltKey = (String)args[0];
			String objectName = (String)args[1];
			String id = null;
			// The id is optional; with only two words it stays null.
			if (args.length > 2)
				id = (String)args[2];
			XLT xlt = (XLT)instanceTable.get(xltKey);
			xlt.processXLT(this, objectName, id);
			}
		finally
			{
			deactivate();
			}
		}

	/** Calls the process method of the Trxid instance named in the request.
	 * @param  request is a String consisting of key, message handle and optionally a keyed list from TCL
	 * @return the result of the Trxid process method
	 */
	synchronized String processTrxid(String request) throws CloverleafException
		{
		activate();
		try
			{
			String key;
			String handle;
			PropertyTree ptree;

			// Fewer than three fields select the form without a keyed list; otherwise the third
			// part, spaces included, is the keyed list.
			Object[] args = StringUtil.split(request, " ", 3);
			if (args.length < 3)
				{
				args = StringUtil.split(request, " ", 2);
				key = (String)args[0];
				handle = (String)args[1];
				ptree = null;
				}
			else
				{
				key = (String)args[0];
				handle = (String)args[1];
				ptree = PropertyTree.PropertyTreeFromKeyedList((String)args[2]);
				}
			Trxid trxid = (Trxid)instanceTable.get(key);
			Message msg = new Message(this);
			msg.setHandle(handle);
			return trxid.process(this, msg, ptree);
			}
		finally
			{
			deactivate();
			}
		}

	/**
	 * Sets the level up to which messages passed to {@link #log(int, String)} are written.
	 * @param level the level at which the log to be set 
	 * @see #log(int, String)
	 */
	public synchronized void setLogLevel(int level)
		{
		// Pending standard output is flushed before the level changes.
		System.out.flush();
		logLevel = level;
		}

	private class InstanceKeyGenerator
	{
		private String type;
		private long count = 0;

		InstanceKeyGenerator(String type)
		{
			this.type = type;
		}

		String newInstance()
		{
			return "cljava" + type + Long.toHexString(++count);
		}
	}

	private String buildMessageCreateStatement(String type, String encoding, boolean recover)
		{
		StringBuffer sb = new StringBuffer();
		sb.append("msgcreate -type ");
		sb.append(type);
		sb.append(" -class ");
		sb.append(encoding);
		if (recover == true)
			{
			sb.append(" -recover");
			}
		// The trailing "--" ends the options so that the message body that follows is never taken
		// as an option.
		sb.append(" --");
		return sb.toString();
		}

    /**
     * Returns a Vector of Message objects wrapping all the messages listed by <tt>msglist</tt>.
     * @throws CloverleafException if anything goes wrong
     */
	public Vector getAllMessages() throws CloverleafException
		{
		Vector allMessages = new Vector();
		String allMessageHandles = evalR("msglist");
		TclList allHandles = new TclList(allMessageHandles);
		for (int i = 0; i < allHandles.size(); i++)
			{
			Message msg = new Message(this);
			msg.setHandle(allHandles.elementAt(i));
			allMessages.add(msg);
			}
		return allMessages;
		}

}
