package com.teldatix.cloverleaf.upoc;

/**
 * An instance of this class enables Java code to work with a SMATDB
 * database through the SMATDB Tcl commands of a Cloverleaf environment.
 */
public class SMATDB
{
    private CloverEnv cloverEnv;
    private String DBName;
    private String DBhandle;
    /**
     * Used as the -e argument to smatdbopen when no encoding is given.
     */
    private String msgEncoding = "utf-8";

    /**
     * Constructor
     *
     * @param env The Java Cloverleaf Instance from which this
     * SMATDB is instantiated.
     * @param dbname The SMATDB filename
     */
    public SMATDB(CloverEnv env, String dbname)
    {
        cloverEnv = env;
        DBName = dbname;
    }

    /**
     * Constructor
     *
     * @param env The Java Cloverleaf Instance from which this
     * SMATDB is instantiated.
     * @param dbname The SMATDB filename
     * @param encoding the desired return encoding
     */
    public SMATDB(CloverEnv env, String dbname, String encoding )
    {
        cloverEnv = env;
        DBName = dbname;
        msgEncoding = encoding;
    }

    /**
     * This method can be used to establish a <CODE>DBhandle</CODE> (bind a UPOC SMATDB
     * instance to an actual SMATDB database).
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error opening the database
     */
    public void open() throws CloverleafException
    {
        // Every other operation appends DBhandle, so open() must be called first; until then the
        // handle is null.
        DBhandle = cloverEnv.evalR(new String[] {"smatdbopen", DBName, "-e", msgEncoding});
    }


    /**
     * This method can be used to insert a Message into the database.
     * @param msg - the Message to insert into the database
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error inserting the Message.
     */
    public void insert(Message msg) throws CloverleafException
    {
        // options and options2 in the other overloads are spliced into the command text unquoted,
        // so they are read as separate Tcl words.
        cloverEnv.evalR("smatdbinsert " + DBhandle + " " + msg.getHandle());
    }

    /**
     * This method can be used to insert a Message into the database using the specified options.
     * @param msg - the Message to insert into the database
     * @param options - the options to use (must have preceding dash)
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error inserting the Message.
     */
    public void insert(Message msg, String options) throws CloverleafException
    {
        cloverEnv.evalR("smatdbinsert " + DBhandle + " " + msg.getHandle() + " " + options);
    }

    /**
     * This method can be used to count the number of messages in the database.
     * @return - an integer representing the numner of messages in the database.
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error counting messages.
     */
    public int count() throws CloverleafException
    {
        // A reply that is not a decimal integer makes parseInt throw NumberFormatException, which
        // is not a CloverleafException.
        return Integer.parseInt(cloverEnv.evalR("smatdbcount " + DBhandle));
    }


   /**
    * This method can be used to count the number of messages in the database.
    * using the specified options.
    * @param options - the options to use (must have preceding dash)
    * @return - an integer representing the number of messages in the database.
    * @throws com.teldatix.cloverleaf.upoc.CloverleafException
    * Throws CloverleafException if there is an error counting messages.
    */
    public int count(String options) throws CloverleafException
    {
        return Integer.parseInt(cloverEnv.evalR("smatdbcount " + DBhandle + " " + options));
    }


    /**
     * This method can be used to search for messages and return an array containing them
     * @return - a Message array constaing all the messages found.
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error searching for the messages.
     */
    public Message[] search() throws CloverleafException
    {
        String msg_handles = cloverEnv.evalR("smatdbsearch " + DBhandle);

        return getMessages(msg_handles);
    }


    /**
     * This method can be used to search for messages and return an array containing them
     * using specific options.
     * @param options - the options to use (must have preceding dash)
     * @return - a Message array constaing all the messages found.
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error searching for the messages.
     */
    public Message[] search(String options) throws CloverleafException
    {
        String msg_handles = cloverEnv.evalR("smatdbsearch " + DBhandle + " " + options);
        System.out.println("++++msghanldes are <" + msg_handles + ">");
        return getMessages(msg_handles);
    }


    /**
     * This method can be used to search for messages using two sets of parameters and
     * return an array containing them
     * @param options - the options to use (must have preceding dash)
     * @param options2 - additional parameters appended to the search command
     * @return - a Message array constaing all the messages found.
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error searching for the messages.
     */
    public Message[] search(String options, String options2) throws CloverleafException
    {
        String msg_handles = cloverEnv.evalR("smatdbsearch " + DBhandle + " " + options + " " + options2);

        return getMessages(msg_handles);
    }


    /**
     * This method can be used to delete messages from the database.
     * @return - an integer containing the number of messages deleted from the database.
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error deleting the messages.
     */
    public int delete() throws CloverleafException
    {
        return Integer.parseInt(cloverEnv.evalR("smatdbdelete " + DBhandle));
    }

    /**
     * This method can be used to delete messages from the database using
     * the options specified.
     * @param options - the options to use (must have preceding dash)
     * @return - an integer containing the number of messages deleted from the database.
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error deleting the messages.
     */
    public int delete(String options) throws CloverleafException
    {
        return Integer.parseInt(cloverEnv.evalR("smatdbdelete " + DBhandle + " " + options));
    }


    /**
     * This method runs the cycle operation on the database.
     * @return - the integer result reported by the cycle command.
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error running the cycle.
     */
    public int cycle() throws CloverleafException
    {
        return Integer.parseInt(cloverEnv.evalR("smatdbcycle " + DBhandle));
    }


    /**
     * This method performs the close operation, closing the SMATDB database.
     * @return - the integer result reported by the close command.
     * @throws com.teldatix.cloverleaf.upoc.CloverleafException
     * Throws CloverleafException if there is an error closing the database.
     */
    public int close() throws CloverleafException
    {
        return Integer.parseInt(cloverEnv.evalR("smatdbclose " + DBhandle));
    }



    /*******************************
     * Utility Functions
     ******************************/


    /**
     * Accepts a list of Message handles and returns a Message[], where the contents of the Messages are the same.
     * @param msg_handles - A space separated list of message handles
     * @return A Message[] object containing copies of all the messages pointed to by the Tcl message handles,
     * or null if there are none.
     */
    private Message[] getMessages(String msg_handles) throws CloverleafException
    {
        // An empty result gives null, not a zero-length array, so callers must check for null.
        if(msg_handles == null || msg_handles.equalsIgnoreCase(""))
            return null;

        // A single space is the separator, so repeated spaces would produce empty handle strings.
        String[] messages = msg_handles.split(" ");

        Message[] retval = new Message[messages.length];

        for(int i=0; i < messages.length; i++)
        {
            retval[i] = new Message(cloverEnv);
            // Each result is msgcopy'd into a new handle, so the returned Messages do not share
            // handles with the search result.
            retval[i].setHandle(cloverEnv.evalR("msgcopy " + messages[i]));
        }

        return retval;
    }

}
