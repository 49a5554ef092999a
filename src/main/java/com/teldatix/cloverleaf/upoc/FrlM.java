package com.teldatix.cloverleaf.upoc;

/**
    The FrlM class represents an interface to the FRL message module.
**/
public class FrlM extends Grm {
	/**
	 * Only this package can create instances.
	 */
	FrlM (CloverEnv ce){
		cloverEnv = ce;
	}
	/**
		Copies all fields from one module to the other
	**/
	public static void bulkcopy(FrlM src, FrlM dest) throws CloverleafException {
		// Delegates to Grm, with the arguments in src, dest order.
		Grm.bulkcopy (src, dest);
	}
}
