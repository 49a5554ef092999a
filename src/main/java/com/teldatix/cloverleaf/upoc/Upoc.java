package com.teldatix.cloverleaf.upoc;

/**
 * This is the base class for user programmable components (UPOCs) implemented as Java classes.  
 * It should be subclassed by all Java UPOC classes of all types (XLTCALLs, TRXIDs, etc).
 */

public abstract class Upoc {

  /**
   * Parsed user arguments, null when the no-argument constructor is used.
   */
  protected PropertyTree userArgs;

  // ---------- Constructors ----------

  /**
   * Stores the user arguments for later use by the subclass.
   * @param cloverEnv the CloverEnv pointer
   * @param userArgs  the user args
   */
  protected Upoc(CloverEnv cloverEnv, PropertyTree userArgs) {
    // cloverEnv is not kept here; subclasses must take it from each call.
    this.userArgs = userArgs;
  }

  protected Upoc() {}


  // ---------- Public Methods ----------

  protected void extractAndValidateUserArguments(CloverEnv cloverEnv, PropertyTree pt) throws CloverleafException {
    // implement if desired
  }

  /**
   * Hook for cleanup; does nothing unless overridden.
   */
  protected void destroy(CloverEnv cloverEnv) throws CloverleafException {
    // implement if desired
  }

}
