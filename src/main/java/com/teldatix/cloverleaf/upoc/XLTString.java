/*
 * Base for translations that turn one input string into one output value. processXLT builds an Xpm
 * for the xlate id, parses the incoming Tcl list, and hands only its first element to the
 * subclass's xlateString. The XLT_STYLE user argument, read from userArgs held by XLT, decides
 * whether that call happens at all.
 */
package com.teldatix.cloverleaf.upoc;

public abstract class XLTString extends XLT {
    /**
     * Constructor
     **/
    protected XLTString(CloverEnv cloverEnv, PropertyTree userArgs) {
        super(cloverEnv,userArgs);
    }
    /**
     * Constructor
     **/
    protected XLTString() {
    }
    
    /**
    * Run translation
    **/
    public abstract Object xlateString(CloverEnv cloverEnv, Xpm xpm, String inVal) 
          throws CloverleafException;

    /**
    * Run translation
    **/
    void  processXLT(CloverEnv ce, String xlateId, String inList) 
          throws CloverleafException {
    	
        String xltStyle = userArgs.getString("XLT_STYLE");

    	Xpm xpm = new Xpm(ce, xlateId);
        TclList inValList = new TclList(inList);
        // Otherwise nothing is set and the address ends up empty
        if (inValList.elems.size()> 0 && (xltStyle.equals("SINGLE") || 
              xltStyle.equals("NOT_EMPTY") && !Datum.isEmpty(inValList.elems.elementAt(0))) ) {
    	     // The output is set only for style SINGLE, or for NOT_EMPTY with a non-empty first
    	     // element; any other style never sets it, and elements after the first are ignored.
    	     xpm.setOutVal(xlateString(ce,xpm,(String) inValList.elems.elementAt(0)));
        }
    }                     
}
