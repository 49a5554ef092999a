package com.teldatix.cloverleaf.upoc;

import java.util.Vector;

/**
 * This is the abstract base class for a UPOC type that transforms a vector of 0 or more data element value into N data element values.
 * The result of xlateObjects(...) is set as the output values of the Xpm object.
 * 
 * UPOCs of this type should always be used in an XLTS context.
 * 
 */

public abstract class XLTObjects extends XLT {

  // ---------- Constructors ----------

  protected XLTObjects(CloverEnv cloverEnv, PropertyTree userArgs) {
      super(cloverEnv, userArgs);
  }

  protected XLTObjects() {}


  // ---------- Public Methods ----------

  public abstract Vector xlateObjects(CloverEnv cloverEnv, Xpm xpm, Vector dataElemValues) throws CloverleafException;


  // ---------- Protected Methods ----------

  void processXLT(CloverEnv cloverEnv, String xpmHandle, String dataElemValuesAsString) throws CloverleafException {
    Xpm       xpm;


    // Create the Xpm object on the fly

    xpm = new Xpm( cloverEnv, xpmHandle );
    // Always calls, even with an empty vector; the returned vector becomes the outputs.
    xpm.setOutValObjects(
      xlateObjects( cloverEnv, xpm, Datum.makeVector( new TclList( dataElemValuesAsString ).elems ) ) );
  }

}
