package com.teldatix.cloverleaf.upoc;

/**
    The HprimM class represents a scriptable interface to HPRIM data.
**/
public class
HprimM extends Grm {
    /**
     * Only this package can create instances.
     */
    HprimM (CloverEnv ce){
        cloverEnv = ce;
    }


    /**
        Copies all fields from one module to the other
    **/
    public static void bulkcopy(HprimM src, HprimM dest) throws CloverleafException {
        // Delegates to Grm, with the arguments in src, dest order.
        Grm.bulkcopy (src, dest);
    }
}
