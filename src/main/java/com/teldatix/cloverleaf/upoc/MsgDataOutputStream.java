package com.teldatix.cloverleaf.upoc;

import java.io.IOException;
import java.io.OutputStream;

/**MsgDataOutputStream will allow a user to write to an OutputStream or a Message without
* the user having to know how to read/set the content.
* This class provides two constructors. The first takes an OutputStream as its input.
* In this case a Message doesn't need to be provided and the user just writes data to
* the object, like normal with the writeData method.
*
* The next constructor only requires a Message. In this case, data is written
* to an internal byte array and when flush() is called the content of the Message is set to the
* contents of this internal byte array. Calls to flush() will be made by close() method when it is called. This is
* the behavior of the close() method for OutputStream classes in Java.
* */
public class MsgDataOutputStream extends OutputStream {
    private OutputStream underlyingOutputStream = null;

    private int  format=RAW;
    private Message message = null;
    private DynamicByteArray dBuf = null;

    public static final int RAW = 0, NL = 1, EOF = 2, LEN10 = 3;
    /**
     * This is the platform line separator, so the NL output ends in "\r\n" on Windows;
     * MsgDataInputStream drops the '\r' when reading it back.
     */
    public static byte[] NEWLINE = System.getProperty("line.separator").getBytes();


    /**
     * When this constructor is used an underlying OutputStream is used. The OutputStream
     * object is given as an argument to the constructor. Also the caller must specify the format
     * of the data to be written. The format are the constants defined in this class. For Example
     * RAW, NL, EOF...
     */
    public MsgDataOutputStream(OutputStream myOut, int myFormat) {
        this.underlyingOutputStream = myOut;
        this.format = myFormat;
    }

    /**
     * When this constructor is used, data is actually written to an internal byte array
     * which is converted to a string and set in the Message when flush() is called.
     */
    public MsgDataOutputStream(Message myMsg) {
        this.message = myMsg;
        this.dBuf=new DynamicByteArray();
    }

    public void write (int b) throws java.io.IOException {
    if (underlyingOutputStream!=null) { // we've been given an OutputStream
        underlyingOutputStream.write(b);
    }
    else { //need to write to a byte array
           dBuf.add( (byte) b);
    }
    }

    public void writeData(byte [] data) throws java.io.IOException, InvalidDataException {
         // Null or empty data writes nothing, not even a LEN10 header or a newline.
         if (data == null || data.length == 0) return;
         if (underlyingOutputStream!=null) {
               if ( format == MsgDataOutputStream.LEN10) {
                     String lenEncodedStr = Long.toString(data.length);

                     // The length field is exactly 10 digits, so a length that needs more digits
                     // cannot be encoded.
                     if (lenEncodedStr.length() > 10) {
                         throw new InvalidDataException("Data is too long");
                     }
                     byte[] encodedByteBuf = new byte[10];
                     int x;

                     // fill the 10 byte length field from the right, then pad with '0'
                     for (x=0; x< 10 && x < lenEncodedStr.length(); x++) {
                         // Digits are copied from the right. For a length of 42, positions 9 and 8
                         // get '2' and '4', and positions 0 to 7 are padded with '0', giving
                         // "0000000042".
                         encodedByteBuf[9-x] =(byte) lenEncodedStr.charAt(lenEncodedStr.length() - (x + 1));
                     }
                     for (; x < 10; x++) {
                         encodedByteBuf[9-x] =(byte)'0';
                      }
                     this.write(encodedByteBuf);

               }

               this.write(data);
               if (format == MsgDataOutputStream.NL) {
                 this.write(NEWLINE);
               }
         }
         else {
             // In Message mode the data is only buffered; the format is never applied, since the
             // constructor leaves format at RAW.
             this.write(data);
         }

    }
    public void flush() throws java.io.IOException {
        if (underlyingOutputStream!=null) underlyingOutputStream.flush();
        else {
           // Converts with the platform default charset and replaces the message content with the
           // whole buffer. The buffer is never cleared, so a later flush() writes everything
           // again.
           try { message.setContent(new String(dBuf.toByteArray())); }
           catch (CloverleafException ce) {
               // Wrapped because flush() may only throw IOException.
               throw new java.io.IOException("Error writing to message object: "+ce);
           }
           }

    }
    public void close() throws java.io.IOException {
        // Flushing first makes the buffered Message content get set before the stream is closed.
        this.flush();
        if (underlyingOutputStream!=null) underlyingOutputStream.close();
    }

}
