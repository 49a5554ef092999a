/*
 * Base for translations that map a whole list of input strings to a list of outputs. processXLT
 * parses the Tcl input list and passes every element to the subclass's xlateStrings, with no style
 * check.
 */
package com.teldatix.cloverleaf.upoc;

import java.util.Vector;

public abstract class XLTStrings extends XLT {
    /**
     * Constructor
     **/
    protected XLTStrings(CloverEnv cloverEnv, PropertyTree userArgs) {
        super(cloverEnv,userArgs);
    }
    /**
     * Constructor
     **/
    protected XLTStrings() {
    }
    
    /**
    * Run translation
    **/
    public abstract Vector xlateStrings(CloverEnv cloverEnv, Xpm xpm, Vector inVals) 
          throws CloverleafException;

    /**
    * Run translation
    **/
    void  processXLT(CloverEnv ce, String xlateId, String inList) 
          throws CloverleafException {
    	
  	   Xpm xpm = new Xpm(ce, xlateId);
       TclList inValList = new TclList(inList);
       // setOutVals writes the returned vector back as a single Tcl list, keeping its order.
       xpm.setOutVals(xlateStrings(ce,xpm,inValList.elems));
    }                     
}
