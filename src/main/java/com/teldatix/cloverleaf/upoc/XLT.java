package com.teldatix.cloverleaf.upoc;

/**
 * This is the base class for UPOC types that transform data element values.  
 * It should not be directly subclassed by the developer; it is subclassed by 
 * the XLTCall, XLTObject and XLTObjects classes.
 */

abstract class XLT extends Upoc {

  // ---------- Constructors ----------

  protected XLT(CloverEnv cloverEnv, PropertyTree userArgs) {
      // Passes the user arguments to Upoc for storage.
      super(cloverEnv, userArgs);
  }

  protected XLT() {
  }


  // ---------- Public Methods ----------

  abstract void processXLT(CloverEnv cloverEnv, String xpmHandle, String dataElemValue) throws CloverleafException;


}
