package com.teldatix.cloverleaf.upoc;

/**
 * This is the base class for an XLT UPOC type that works directly on the Xpm object.
 * User classes subclassing directly from XLTCall use the Xpm class to retrieve and
 * set data.
 */

public abstract class XLTCall extends XLT {

  // ---------- Constructors ----------

  protected XLTCall(CloverEnv cloverEnv, PropertyTree userArgs) {
      super(cloverEnv, userArgs);
  }

  protected XLTCall() {}


  // ---------- Public Methods ----------

  public abstract void process(CloverEnv cloverEnv, Xpm xpm) throws CloverleafException;


  // ---------- Protected Methods ----------

  void processXLT(CloverEnv cloverEnv, String xpmHandle, String dataElemValue) throws CloverleafException {
    // The data value is ignored; the user reads and writes through the Xpm.
    process(cloverEnv, new Xpm(cloverEnv, xpmHandle));
  }

}
