package com.teldatix.cloverleaf.upoc;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**MsgDataWriter will allow a user to write to a Writer or a Message without
* the user having to know how to read/set the content.
* This class provides two constructors. The first takes a Writer as its input.
* In this case a Message doesn't need to be provided and the user just writes data to
* the object, like normal with the writeData method.
*
* The next constructor only requires a Message. In this case, data is written
* to an internal char array and when flush() is called the contents of this internal
* char array are appended to the Message. Calls to flush() will be made by close() method when it is called. This is
* the behavior of the close() method for Writer classes in Java.
* */
public class MsgDataWriter extends Writer {
    /**
     * When this is null, output goes into dBuf and reaches the Message only on flush().
     */
    private Writer underlyingWriter = null;

    private int  format=RAW;
    private Message message = null;
    private DynamicCharArray dBuf = null;

    public static final int RAW = 0, NL = 1, EOF = 2, LEN10 = 3;
    /**
     * This is the platform line separator, written after each NL record.
     */
    public static String NEWLINE=System.getProperty("line.separator");


    /**
     * When this constructor is used an underlying Writer is used. The Writer
     * object is given as an argument to the constructor. Also the caller must specify the format
     * of the data to be written. The format are the constants defined in this class. For Example
     * RAW, NL, EOF...
     */
    public MsgDataWriter(Writer myOut, int myFormat) {
        this.underlyingWriter = myOut;
        this.format = myFormat;
    }

    /**
     * When this constructor is used, data is actually written to an internal char array
     * which is converted to a string and appended to the Message when flush() is called.
     */
    public MsgDataWriter(Message myMsg) {
        this.message = myMsg;
        this.dBuf=new DynamicCharArray();
    }

    /**
     * Every Writer.write overload, including write(String) used by writeData, passes through here.
     */
    public void write (char [] cbuf, int off, int len) throws IOException {
    if (underlyingWriter!=null) { // we've been given an Writer object
        underlyingWriter.write(cbuf, off, len);
    }
    else { //need to write to a char array
           dBuf.add(cbuf, off, len);
    }
    }

    public void writeData(String data) throws IOException, InvalidDataException {
         // Null or empty data writes nothing, not even a LEN10 header or a newline.
         if (data == null || data.length() == 0) return;
         if (underlyingWriter!=null) {
               if ( format == MsgDataWriter.LEN10) {
                     String lenEncodedStr = Long.toString(data.length());

                     // The header is exactly 10 digits, so a length needing more digits is
                     // refused.
                     if (lenEncodedStr.length() > 10) {
                         throw new InvalidDataException("Data is too long");
                     }

                 StringBuffer encodedBuf = new StringBuffer(lenEncodedStr);

                 // Left-pads with '0' to 10 digits; for example, 7 becomes "0000000007".
                 while (encodedBuf.length() <10) {
                       encodedBuf.insert(0, '0');
                  }

                 this.write(encodedBuf.toString());
               }

               // The length is counted in chars (UTF-16 units), which the underlying Writer may
               // encode as a different number of bytes.
               this.write(data);

               if (format == MsgDataWriter.NL) {
                 this.write(NEWLINE);
               }
         }
         else {
             // In Message mode the format is ignored and no header or newline is added.
             this.write(data);
         }
    }

    public void flush() throws IOException {
        if (underlyingWriter!=null) underlyingWriter.flush();
        else {
           // The buffer is appended and then emptied, so a second flush appends only newer text.
           try { message.append(new String(dBuf.toCharArray())); dBuf = new DynamicCharArray(); }
           catch (CloverleafException ce) {
               throw new IOException("Error writing to message object: "+ce);
           }
           }

    }

    public void close() throws IOException {
        // Flushing first makes the buffered text reach the Message before close.
        this.flush();
        if (underlyingWriter!=null) underlyingWriter.close();
    }

    /**
     * Writes sample LEN10, NL and RAW output to fixed local files; any exception is only printed.
     */
    public static void main(String [] args) {
        try {
            MsgDataWriter myWrite = new MsgDataWriter(new FileWriter("C:\\quovadx_dev\\qdx5.5P\\integrator\\javaupoc\\test\\len10_out.txt"),
                                                      MsgDataWriter.LEN10);
            myWrite.writeData("abcedfg");
            myWrite.writeData("qwertyuiopasdfghjklzxcvbnm");
            myWrite.writeData("abcedfg");
            myWrite.writeData("asdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfdasdfsafsafdasfasfdsfd");
            myWrite.close();
            MsgDataWriter myWrite2 = new MsgDataWriter(new FileWriter("C:\\quovadx_dev\\qdx5.5P\\integrator\\javaupoc\\test\\nl_out.txt"),
                                                      MsgDataWriter.NL);
            myWrite2.writeData("abcedfg");
            myWrite2.writeData("qwertyuiopasdfghjklzxcvbnm");
            myWrite2.close();

            MsgDataWriter myWrite3 = new MsgDataWriter(new FileWriter("C:\\quovadx_dev\\qdx5.5P\\integrator\\javaupoc\\test\\raw_out.txt"),
                                                      MsgDataWriter.RAW);
            myWrite3.writeData("abcedfg");
            myWrite3.writeData("qwertyuiopasdfghjklzxcvbnm");
            myWrite3.close();


        }
        catch(Exception e) {
            System.out.println(e);
        }

    }

}
