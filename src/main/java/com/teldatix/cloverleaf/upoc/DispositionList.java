package com.teldatix.cloverleaf.upoc;

import java.util.Vector;

/**
    The DispositionList class provides methods to create a list of Message 
    objects to which a specific constant has been applied (e.g. send, kill, over). 
**/
public final class DispositionList {

	/**
	 * These three vectors run in parallel. Index i of each describes the same message.
	 */
	private Vector dispList;
	private Vector msgList;
	private Vector errorContextList; 

	/** The "continue" disposition. */
	public static final int   CONTINUE =    0;
	
	/** The "error" disposition. */
	public static final int   ERROR =       1;
	
	/** The "kill" disposition. */
	public static final int   KILL =        2;
		
	/** The "over" disposition. */
	public static final int   OVER =        3;
	
	/** The "proto" disposition. */
	public static final int   PROTO =       4;
	
	/** The "send" disposition. */
	public static final int   SEND =        5;
	
	/** The "killreply" disposition. */
	public static final int   KILLREPLY =   6;

	/** The "retry" disposition. */
	public static final int   RETRY =       7;

	/**
	 * The index is the disposition constant. Each string ends in a space because toString joins it
	 * directly to the handle.
	 */
	private static final String[] dispositionStrings = {
		 "CONTINUE ", "ERROR ", "KILL ", "OVER ", "PROTO ", "SEND ", "KILLREPLY ", "RETRY "
	};

	/** 
	* Creates a new, empty DispositionList object.
	*/
	public DispositionList() {
		dispList =     new Vector();
		msgList =      new Vector();
		errorContextList =  new Vector();
	}

	/** 
	* Adds the specified Message object, and disposition value to the end 
	* of this DispositionList object.   
	* @param disposition int value of disposition, such as KILL or CONTINUE to 
	* apply to the specified Message.
	*/
	public void add(int disposition, Message handle)
	throws CloverleafException {

		if (handle == null) {
			return;
		}

		// Only the upper bound is checked here.
		if (disposition >= dispositionStrings.length) {
			throw new InvalidDispositionException("Invalid disposition: " + disposition);
		}

		// Equal messages are rejected, so each message appears at most once.
		if (msgList.contains(handle)) {
			throw new InvalidDispositionException("Message handle is already in the list.");
		}
		
		dispList.add(dispositionStrings[disposition]);
		msgList.add(handle);
		// An empty error text makes toString use the short form with no error part.
		errorContextList.add("");
	}

	/**
	 * Adds the specified Message object, disposition value and additional text to the end 
	 * of this DispositionList object.   
	 * @param disposition int value of disposition, such as KILL or CONTINUE to 
	 * apply to the specified Message.
	 * @param handle The Message object.
	 * @param errorText The error text to include with the {message error msg} part of the
	 * disposition,
	 */
	public void add(int disposition, Message handle, String errorText)
	throws CloverleafException {

		if (handle == null) {
			return;
		}

		if (disposition >= dispositionStrings.length) {
			throw new InvalidDispositionException("Invalid disposition: " + disposition);
		}
		
		if (msgList.contains(handle)) {
			throw new InvalidDispositionException("Message handle is already in the list.");
		}

		dispList.add(dispositionStrings[disposition]);
		msgList.add(handle);
		// A null error text is kept as empty, so toString uses the short form.
		errorContextList.add(errorText == null ? "" : errorText);
	}

	/**
	 * Searches for the first occurrence of the given argument, testing for equality using 
	 * the equals method.
	 * @param handle The Message object to look for.
	 * @return boolean - True if the specified object is in the DispositionList, otherwise false.
	 * @see java.util.Vector#contains(java.lang.Object) 
	 */
	public boolean contains(Message handle) {
		return msgList.contains(handle);
	}

	/**
	 * Returns the disposition value of the given Message object.
	 * @param handle The handle of a Message object whose disposition should be returned.
	 * @return String - The disposition value of the Message, such as "KILL " or "SEND ", or null if not in the list.
	 */
	public String getDisposition(Message handle) {

		String retval = null;
		
		int i = msgList.indexOf(handle);

		if (i != -1) {
			retval = (String) dispList.elementAt(i);
		}

		return retval;
	}

	/**
	 * Removes a disposition/message pair from the DispositionList object.  This method removes 
	 * the first occurrence of the specified Message object from the DispositionList.
	 * @param handle The Message object to remove.
	 */
	public void remove(Message handle) {
		// All three vectors must lose the same index to stay aligned.
		int i = msgList.indexOf(handle);
		
		if (i != -1) {
			msgList.removeElementAt(i);
			dispList.removeElementAt(i);
			errorContextList.removeElementAt(i);
		}
	}

	/**
	 * Returns the number of disposition/Message pairs in the DispositionList object.
	 * @return int - The number of disposition message pairs in the object. 
	 */
	public int length() {
		return msgList.size();
	}
	
	/**
	 * Returns an array of the Message objects.
	 * @return Object[] - The message objects.
	 */
	public Object[] getMessages() {
		return msgList.toArray();
	}

	/**
	 * Returns a String description of the DispositionList object.
	 * @return String - Description of the DispositionList object.
	 */
	public String toString() {
		String retval = "";

		for (int i = 0; i < dispList.size(); i++) {
			// A non-empty error text gives the nested form "{DISP  {{handle text}}} ".
			if (((String)errorContextList.elementAt(i)).equalsIgnoreCase("")) {
				retval += 
					"{" +
					dispList.elementAt(i) +
					((Message)msgList.elementAt(i)).getHandle() +
					"} ";
			} else {
				retval += 
					"{" +
					dispList.elementAt(i) + 
					" {{" +
					((Message)msgList.elementAt(i)).getHandle() + 
					" " + 
					errorContextList.elementAt(i) +
					"}}} ";
			}
		}

		return retval;
	}
	
	/**
	 * This is an inner class, not a static one, so each instance is bound to a DispositionList.
	 */
	public class InvalidDispositionException extends CloverleafException {
		public InvalidDispositionException(String s) {
			super(s);
		}
	}
}
