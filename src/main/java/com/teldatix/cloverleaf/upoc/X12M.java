package com.teldatix.cloverleaf.upoc;

/**
 * Convenience class to provide more readable classnames for generated GRM classes.
 * This class is simply a wrapper for the Grm class, and is not meant to be instantiated
 * by itself.  It exists solely to allow generated classnames to end in "M"
 * rather than in "Grm".  The developer should treat this just like a Grm object.
 */

public class X12M extends Grm {


  X12M(CloverEnv cloverEnv) {
    super();
    // Set after the no-argument super call, so the environment comes from here.
    this.cloverEnv = cloverEnv;
  }


  public static void bulkcopy( X12M  srcGrm, X12M  destGrm ) throws CloverleafException
  {
    // Plain pass-through with narrower argument types.
    Grm.bulkcopy( srcGrm, destGrm );
  }

}
