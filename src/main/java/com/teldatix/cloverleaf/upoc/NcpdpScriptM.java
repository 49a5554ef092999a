package com.teldatix.cloverleaf.upoc;

/**
 A class which extends Grm but for the NCPDP Prescription messages.
 <p>
 <b>See Also:</b> <a href=Grm.html>Grm</a>, <a href=Grm.html#package_description>Grm package description</a>
*/

public class NcpdpScriptM extends Grm {

  /**
   * Package-private, so instances are made only within this package.
   */
  NcpdpScriptM(CloverEnv ce) {
    this.cloverEnv = ce;
  }

  /**
   * Copies one NcpdpScriptM to another using Grm.bulkcopy.
   * <p>
   * See Also the Grm package overview and the Msg package overview for more details.
   * @param from     The NcpdpScriptM to be copied from
   * @param to       The NcpdpScriptM to be copied to
   */
  public static void bulkcopy(NcpdpScriptM from, NcpdpScriptM to) throws CloverleafException {
     // Delegates to Grm.bulkcopy; the parameter types only allow copying between NcpdpScriptM
     // objects.
     Grm.bulkcopy(from, to);
  }
}
