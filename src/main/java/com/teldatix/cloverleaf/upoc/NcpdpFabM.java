package com.teldatix.cloverleaf.upoc;

/**
 A class which extends Grm but for the NCPDP Fab.
 <p>
 <b>See Also:</b> <a href=Grm.html>Grm</a>, <a href=Grm.html#package_description>Grm package description</a>
*/

public class NcpdpFabM extends Grm {

  /**
   * Package-private, so instances are made only within this package.
   */
  NcpdpFabM(CloverEnv ce) {
    this.cloverEnv = ce;
  }

  /**
   * Copies one NcpdpFabM to another using Grm.bulkcopy.
   * <p>
   * See Also the Grm package overview and the Msg package overview for more details.
   * @param from     The NcpdpFabM to be copied from
   * @param to       The NcpdpFabM to be copied to
   */
  public static void bulkcopy(NcpdpFabM from, NcpdpFabM to) throws CloverleafException {
     // Delegates to Grm.bulkcopy; the narrower parameter types only allow copies between NcpdpFabM
     // objects.
     Grm.bulkcopy(from, to);
  }
}
