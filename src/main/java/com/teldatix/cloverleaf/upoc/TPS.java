package com.teldatix.cloverleaf.upoc;

/**
 * This is the base class for Third Party Services (TPS) implemented as Java classes.  
 * It should be subclassed by all Java TPS classes.
 */

public abstract class TPS extends Upoc {

  // ---------- Constructors ----------

  protected TPS(CloverEnv cloverEnv, PropertyTree userArgs) {
      // Passes the user arguments to Upoc for storage.
      super(cloverEnv, userArgs);
  }

  /**
   * Leaves userArgs null for subclasses built without arguments.
   */
  protected TPS() {
  }


  // ---------- Public Methods ----------

  /**
   * The HCISIS infrastructure will call this method
   * on each message/handler pair.
   * 
   * @param cloverEnv the environment connecting HCISIS with the TPS
   * @param hsp the high speed parameter
   * @param handlerKey the handler key
   * @param inMsg the input message
   * @return a list of modified, deleted, or added copies of the input message
   * @throws CloverleafException if processing failed
   */
  public abstract DispositionList process(CloverEnv cloverEnv, String hsp, String handlerKey, Message inMsg) throws CloverleafException;



}
