package com.teldatix.cloverleaf.upoc;

/**
 * This is the base class for Transaction State ID functions (TRXID) implemented as Java classes.  
 * It should be subclassed by all Java TRXID classes.
 */

public abstract class Trxid extends Upoc {

  // ---------- Constructors ----------

  protected Trxid(CloverEnv cloverEnv, PropertyTree userArgs) {
      // Passes the user arguments to Upoc for storage.
      super(cloverEnv, userArgs);
  }

  /**
   * Leaves userArgs null for subclasses built without arguments.
   */
  protected Trxid() {
  }


  // ---------- Public Methods ----------

  /**
   * The HCISIS infrastructure will call this method
   * on each message.
   * 
   * @param cloverEnv the environment connecting HCISIS with the UPOC processor
   * @param inMsg the input message
   * @param inPt a set of properties whose values may be indexed using Xpath
   * @return the transaction ID to be associated with this message
   * @throws CloverleafException if processing failed
   */
  public abstract String process(CloverEnv cloverEnv, Message inMsg, PropertyTree inPt) throws CloverleafException;

}
