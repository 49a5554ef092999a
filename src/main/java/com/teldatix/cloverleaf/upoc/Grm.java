/*
 * Base for message modules whose operations run as interpreter commands built from the module's
 * rmHandle and evaluated through cloverEnv, which subclass constructors set.
 */
package com.teldatix.cloverleaf.upoc;

abstract public class
Grm extends Rm {

    Grm(){}

    void initialiseTclHelpers(String in) {
        initialiseTclHelpers(in, "grm");
    }
    
    public Message
    makeMessage() throws CloverleafException {
        Message m = new Message(cloverEnv);
        // The command's result becomes the new Message's handle.
        m.setHandle (cloverEnv.evalR (new StringBuffer ("grmencode ").append (rmHandle).toString ()));
        return m;
    }

    public void
    destroy() throws CloverleafException {
        cloverEnv.evalV (new StringBuffer ("grmdestroy ").append (rmHandle).toString ());
    }

    static void bulkcopy(Grm src, Grm dest) throws CloverleafException {
        // The destination handle goes first, then the source.
        src.cloverEnv.evalV (new StringBuffer ("grmbulkcopy ").append(dest.rmHandle).append (" ").append (src.rmHandle).toString ());
    }
}
