package com.teldatix.cloverleaf.upoc;

import java.io.IOException;
import java.io.InputStream;

/**
 * MsgDataInputStream will read message data from either an underlying InputStream or
 * a Message and return the message data to the caller as a byte array. The caller of readData() should
 * supply the MsgDataInputStream with format information. The format may be:
 * <ul>
 *  <li>0 = Raw: in this format the length must be provided by the caller; the data ends
 *      after that many bytes or at an EOF. If no length is provided a CloverleafException
 *      is thrown. The length is provided by using the
 *      MsgDataInputStream.setBytesExpected(int charsExpected) method prior to calling
 *      readData();
 *  <li>1 = New Line: in this format the data must end at an EOF or in a newline.
 *      A carriage return directly before the newline is dropped.
 *  <li>2 = EOF: in this format the data must end at an EOF.
 *  <li>3 = LEN10: in this format the data must have the first 10 bytes
 *      be a length encoded string that consists of the length of the
 *      data as a right justified integer in 10 bytes. This length
 *      encoded length does not include the length of itself.
 *      For example if a piece of data has 1234567 bytes then
 *      this field would be represented as 0001234567. If the
 *      data is less than 10 bytes in length then this field will still
 *      consist of 10 bytes and the length should be right justified and
 *      the length encode field should be pre-padded with ASCII zeros.
 *      An InvalidDataException is thrown if the length field is incomplete or not numeric.
 *
 *  @see MsgDataOutputStream documentation of input Message for an explanation of the difference between using
 *   a Message or an InputStream.
 */
public class MsgDataInputStream extends InputStream {
    /**
     * When this is null, reads come from msgData, which the Message constructor fills.
     */
    private InputStream underlyingInputStream = null;
    private int format;
    private byte [] msgData = null;
    /**
     * head is the read position in msgData; bytesRead and bytesExpected are reset or overwritten
     * by each readData().
     */
    private int head = 0, bytesRead = 0, bytesExpected = 0;

    public static final int RAW = 0, NL = 1, EOF = 2, LEN10 = 3;

    /**
     * If an MsgDataInputStream is used to read data from an InputStream the caller  then
     * they must  provide a format that the data should be in. The parameter is an integer
     * that must be one of the constants defined in the class. These constants are RAW,NL,EOF,....
     */
     public MsgDataInputStream(InputStream myIn, int myFormat) {
        this.underlyingInputStream = myIn;
        format = myFormat;
        // With RAW, this zero makes readData() throw until setBytesExpected() is called.
        this.bytesExpected =0;
     }
     public MsgDataInputStream(InputStream myIn, int myFormat, int bytesToRead) {
        this.underlyingInputStream = myIn;
        format = myFormat;
        this.bytesExpected =bytesToRead;
     }
     /**
      * The constructor that includes just the Message object will auto set the format to
      * MsgDataInputStream.EOF.
      */
    public MsgDataInputStream(Message myMsg) throws CloverleafException {
        this.msgData = myMsg.getCachedBytes();
        this.format = MsgDataInputStream.EOF;
        head=0;
    }

    public int read() throws java.io.IOException {
        if (underlyingInputStream !=null) {
            return underlyingInputStream.read();
        }
        else {
            // Returns -1 at the end of the cached bytes, as an InputStream does at EOF.
            if ( head>= msgData.length ) return -1;
            // Masking with 0xFF gives 0..255, so a 0xFF byte is not mistaken for -1 (EOF).
            return msgData[head++] & 0xFF;
        }
    }

    public byte [] readData() throws  CloverleafException, InvalidDataException, IOException {
        DynamicByteArray buf=null;
        bytesRead = 0;
        int numRead = 0;

        // RAW has no terminator, so without a positive count the loop would have no way to stop.
        if (format==MsgDataInputStream.RAW && bytesExpected <=0)
            throw new CloverleafException("non zero length must be provided with format == RAW");
        if (format == MsgDataInputStream.LEN10) {
            byte [] lenEncoded = new byte[10];
            String numChars="0123456789";
            do {
              numRead=this.read();
              if (numRead==-1) {
                 // oh oh we have less than 10 bytes to read from
                  // then throw an exception because the data format is bad !
                  if (bytesRead==0) return null;
                  else throw new InvalidDataException("incomplete record read");
              }
              // Only ASCII digits are accepted, so a sign or a space is rejected before parsing;
              // for example "0000000042" gives 42.
              if (numChars.indexOf((char)numRead)==-1) throw new InvalidDataException("non-numeric length-encode string");
              lenEncoded[bytesRead++] = (byte)numRead;
            } while (bytesRead < 10);

            try {
                // Ten digits can exceed Integer.MAX_VALUE, and the (int) cast then keeps only the
                // low 32 bits.
                bytesExpected = (int)Long.parseLong(new String(lenEncoded));
            } catch (NumberFormatException nfe) {
                  throw new InvalidDataException("non-numeric length-encode string");
              }
            // The reset makes the loop below count payload bytes only, not the 10 header bytes.
            bytesRead = 0;
        }
         // NL and EOF loop until a newline or EOF; RAW and LEN10 stop once bytesExpected bytes
         // have been read.
         while (( format!=MsgDataInputStream.RAW && format !=MsgDataInputStream.LEN10) || bytesRead < bytesExpected) {
             numRead = this.read();
            if (numRead==-1) {
                  break;
            }

            if (format==MsgDataInputStream.NL && (byte)numRead == (byte)'\n'){

                // For "ab\r\n" this returns "ab" with bytesRead 2. The buf.get() call is reached
                // only when bytesRead > 0, so buf has already been created.
                if (bytesRead>0 && buf.get(bytesRead-1) ==(byte)'\r') {
                    buf.remove(bytesRead-1);
                    bytesRead--;
                }

                break;
            }

            else  {
                if (buf==null) buf = new DynamicByteArray();
                buf.add((byte)numRead);
                bytesRead++;
            }
        }
        // Empty input, or a line that holds only a newline, returns null rather than an empty
        // array.
        return (buf==null||buf.size()==0 ? null: buf.toByteArray());
    }

    public void close() throws java.io.IOException {
        if (underlyingInputStream !=null) underlyingInputStream.close();
    }
     /**
     * returns the number of bytes read in the most recent readData().
     * If format = MsgDataInputStream.NL then the new line character will not be counted
     * when determining the bytes read.
     */

    public int getBytesRead() {
        return bytesRead;
    }
/**
     * returns the number of bytes that are expected to be read in the
     * RAW and LEN10 formats.
     *
     */
    public int getBytesExpected() {
        return bytesExpected;
    }

    public void setBytesExpected(int charsExpected) {
        this.bytesExpected = charsExpected;
    }
};
