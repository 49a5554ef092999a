package com.teldatix.cloverleaf.upoc;

import java.io.IOException;
import java.io.Reader;

/**
 * MsgDataReader will read message data from either an underlying Reader or
 * a Message and return the message data to the caller. The caller of readData() should
 * supply the MsgDataReader with format information. The format may be:
 * <ul>
 *  <li>0 = Raw: in this format the length must be provided by the caller; the data ends
 *      after that many characters or at an EOF. If no length is provided a CloverleafException
 *      is thrown. The length is provided by using the
 *      MsgDataReader.setCharsExpected(int charsExpected) method prior to calling
 *      readData();
 *  <li>1 = New Line: in this format the data must end at an EOF or in a newline.
 *      A carriage return directly before the newline is dropped.
 *  <li>2 = EOF: in this format the data must end at an EOF.
 *  <li>3 = LEN10: in this format the data must have the first 10 characters
 *      be a length encoded string that consists of the length of the
 *      data as a right justified integer in 10 characters. This length
 *      encoded length does not include the length of itself.
 *      For example if a piece of data has 1234567 characters then
 *      this field would be represented as 0001234567. If the
 *      data is less than 10 characters in length then this field will still
 *      consist of 10 characters and the length should be right justified and
 *      the length encode field should be pre-padded with ASCII zeros.
 *      An InvalidDataException is thrown if the length field is incomplete or not numeric.
 *
 *  @see MsgDataWriter documentation of input Message for an explanation of the difference between using
 *   a Message or a Reader.
 */
public class MsgDataReader extends java.io.Reader {
    /**
     * When this is null, reads come from msgData, which is cached from the Message.
     */
    private Reader underlyingReader = null;
    private int format;
    private String msgData;
    /**
     * head is the read position in msgData; charsRead and charsExpected are reset or overwritten
     * by each readData().
     */
    private int head = 0, charsRead=0, charsExpected=0;

    public final static int RAW = 0, NL = 1, EOF = 2, LEN10 = 3;

    /**
     * If a MsgDataReader is used to read data from a Reader the caller  then
     * they must  provide a format that the data should be in. The parameter is an integer
     * that must be one of the constants defined in the class. These constants are RAW,NL,EOF,....
     */
     public MsgDataReader(Reader myIn, int myFormat) {
        this.underlyingReader = myIn;
        this.format = myFormat;
        // With RAW, this zero makes readData() throw until setCharsExpected() is called.
        this.charsExpected =0;
     }

    public MsgDataReader(Reader myIn, int myFormat, int charsToRead) {
        this.underlyingReader = myIn;
        this.format = myFormat;
        this.charsExpected =charsToRead;
     }

     /**
      * The constructor that includes just the Message object will auto set the format to
      * MsgDataReader.EOF.
      */
    public MsgDataReader(Message myMsg) throws CloverleafException {
        this.msgData = myMsg.getCachedContent();
        this.format = MsgDataReader.EOF;
        head=0;
    }

    /**
     * Reader.read() with no arguments passes through this method, so readData() one character at a
     * time works in both modes.
     */
    public int read(char [] cbuf, int off, int len) throws  java.io.IOException {
        if (underlyingReader !=null) {
            return underlyingReader.read(cbuf, off, len);
        }
        else {
            if ( head>= msgData.length() ) return -1;
            int charsLeft = msgData.length()-head;

            // Copies at most len characters and moves head forward. Only the remaining characters
            // are copied when fewer than len are left.
            if (charsLeft > len) {
                System.arraycopy(msgData.substring(head, head+len).toCharArray(), 0, cbuf, off, len);
                head+=len;
                return len;
            }
            System.arraycopy(msgData.substring(head, head+charsLeft).toCharArray(), 0, cbuf, off, charsLeft);
            head+=charsLeft;
            return charsLeft;
        }
    }

    public String readData() throws  CloverleafException, InvalidDataException, IOException {
        DynamicCharArray buf=null;
        charsRead = 0;
        int numRead = 0;

        // RAW has no terminator, so without a positive count the loop would have no way to stop.
        if (format==MsgDataReader.RAW && charsExpected <=0)
            throw new CloverleafException("non zero length must be provided with format == RAW");
        if (format == MsgDataReader.LEN10) {
            char [] lenEncoded = new char[10];
            String numChars="0123456789";
            do {
              numRead=this.read();
              if (numRead==-1) {
                 // oh oh we have less than 10 bytes to read from
                  // then throw an exception because the data format is bad !
                  if (charsRead==0) return null;
                  else throw new InvalidDataException("incomplete record read");
              }
              // Only the digits 0-9 are accepted; "0000000042" gives a payload of 42 characters.
              if (numChars.indexOf((char)numRead)==-1) throw new InvalidDataException("non-numeric length-encode string");
              lenEncoded[charsRead++] = (char)numRead;
            } while (charsRead < 10);

            try {
                // Ten digits can exceed Integer.MAX_VALUE, and the (int) cast then keeps only the
                // low 32 bits.
                charsExpected = (int)Long.parseLong(new String(lenEncoded));
            } catch (NumberFormatException nfe) {
                  throw new InvalidDataException("non-numeric length-encode string");
              }
            // The reset makes the loop below count payload characters only, not the 10 header
            // characters.
            charsRead = 0;
        }
         // NL and EOF run until a terminator is found; RAW and LEN10 stop once charsExpected
         // characters have been read.
         while (( format!=MsgDataReader.RAW && format !=MsgDataReader.LEN10) || charsRead < charsExpected) {
             numRead = this.read();
            if (numRead==-1) {
                  break;
            }

            if (format==MsgDataReader.NL && (char)numRead == '\n'){

                // A trailing '\r' is dropped, so "ab\r\n" gives "ab" with charsRead 2. buf is not
                // null here because charsRead > 0.
                if (charsRead>0 && buf.get(charsRead-1) =='\r') {
                    buf.remove(charsRead-1);
                    charsRead--;
                }

                break;
            }

            else  {
                if (buf==null) buf = new DynamicCharArray();
                buf.add((char)numRead);
                charsRead++;
            }
        }
        // Empty input or a bare newline gives null, not "".
        return (buf==null||buf.size()==0 ? null: new String(buf.toCharArray()));
    }

    public void close() throws java.io.IOException {
        if (underlyingReader !=null) underlyingReader.close();
    }
     /**
     * returns the number of characters read in the most recent readData().
     * If format = MsgDataReader.NL then the new line character will not be counted
     * when determining the characters read.
     */

    public int getCharsRead() {
        return charsRead;
    }
/**
     * returns the number of chars that are expected to be read in the
     * RAW and LEN10 formats.
     *
     */
    public int getCharsExpected() {
        return charsExpected;
    }

    public void setCharsExpected(int charsExpected) {
        this.charsExpected = charsExpected;
    }
};
