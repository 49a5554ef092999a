package com.teldatix.cloverleaf.upoc;

/**
    The EdifactM class represents a scriptable interface to Edifact data.
    <p>
    There is no public constructor for this object.
**/
public class EdifactM extends Grm {
    /**
     * The package-private constructor means instances come only from within this package.
     */
    EdifactM (CloverEnv ce){
        cloverEnv = ce;
    }


    /**
        Copies all fields from one module to the other
    **/
    public static void bulkcopy(EdifactM src, EdifactM dest) throws CloverleafException {
        // Each field of src is copied into dest.
        Grm.bulkcopy (src, dest);
    }
}
