package com.teldatix.cloverleaf.upoc;

/**
 * Starts the library the way the engine does, on the stand-in engine: it makes one TPS instance,
 * hands it a message made from the command-line arguments and prints what the TPS returned.
 */
public class Example
{
    /** A small TPS: upper-cases the message and passes it on with CONTINUE. */
    public static class UpperCaseTps extends TPS
    {
        public UpperCaseTps(CloverEnv cloverEnv, PropertyTree userArgs)
        {
            super(cloverEnv, userArgs);
        }

        public DispositionList process(CloverEnv cloverEnv, String hsp, String handlerKey, Message inMsg)
            throws CloverleafException
        {
            inMsg.setContent(inMsg.getContent().toUpperCase());
            DispositionList dispositions = new DispositionList();
            dispositions.add(DispositionList.CONTINUE, inMsg);
            return dispositions;
        }
    }

    public static void main(String[] args) throws Exception
    {
        Engine engine = new Engine();
        // makeUpocInstance returns the key of the new TPS instance, and processTPS expects that
        // key as the first word of its argument string.
        String key = engine.cloverEnv.makeUpocInstance(UpperCaseTps.class.getName(), "TPS", "");
        String text = args.length > 0 ? String.join(" ", args) : "hello from the example";
        // Quoting keeps a text with spaces or braces as one Tcl word; msgcreate returns the handle
        // used below.
        String handle = engine.eval("msgcreate -- " + TclList.Tcl_ConvertCountedElement(text));
        // The argument string is the key, hsp, the handler key and the message handle, separated
        // by spaces.
        System.out.println(engine.cloverEnv.processTPS(key + " hsp handlerKey " + handle));
        System.out.println(engine.eval("msgget " + handle));
        engine.cloverEnv.destroy();
    }
}
