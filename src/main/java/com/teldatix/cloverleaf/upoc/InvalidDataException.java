/*
 * A checked exception whose four constructors pass a message and cause straight to Exception.
 */
package com.teldatix.cloverleaf.upoc;

public class
InvalidDataException extends Exception{
    public InvalidDataException (){ super (); }
    public InvalidDataException (String s){ super(s); }
    public InvalidDataException (String message, Throwable cause){ super(message, cause); }
    public InvalidDataException (Throwable cause){ super(cause); }
}
