package com.teldatix.cloverleaf.upoc;

/**
 A class which extends Grm but for the NCPDP Telecom messages.
 <p>
 <b>See Also:</b> <a href=Grm.html>Grm</a>, <a href=Grm.html#package_description>Grm package description</a>
*/

public class NcpdpM extends Grm {

  /**
   * Package-private, so instances are made only within this package.
   */
  NcpdpM(CloverEnv ce) {
    this.cloverEnv = ce;
  }

  /**
   * Copies one NcpdpM to another using Grm.bulkcopy.
   * <p>
   * See Also the Grm package overview and the Msg package overview for more details.
   * @param from     The NcpdpM to be copied from
   * @param to       The NcpdpM to be copied to
   */
  public static void bulkcopy(NcpdpM from, NcpdpM to) throws CloverleafException {
     // Delegates to Grm.bulkcopy; the parameter types only allow copying NcpdpM to NcpdpM.
     Grm.bulkcopy(from, to);
  }
}
