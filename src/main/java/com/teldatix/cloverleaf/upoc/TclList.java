package com.teldatix.cloverleaf.upoc;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.Vector;

/**
 * Handler class to process TCL lists consistently across the Java API and
 * between Java and Tcl UPOCs.
 */

class TclList implements Serializable, Cloneable
{
  // ---------- Protected Constants ----------

  protected static final int USE_BRACES       = 1;
  /**
   * Flags from the scan are ORed bit values, so these stay powers of two.
   */
  protected static final int DONT_USE_BRACES  = 2;
  protected static final int BRACES_UNMATCHED = 4;
  protected static final String HEX_CHARS     = "0123456789ABCDEFabcdef";



  // ---------- Public Members ----------

  public Vector  elems;


  // ---------- Constructors ----------

  public TclList()
  {
    // Grows ten slots at a time.
    elems = new Vector( 10, 10 );
  }



  public TclList( int  initialCapacity )
  {
    elems = new Vector( initialCapacity );
  }



  public TclList( int  initialCapacity, int  capacityIncrement )
  {
    elems = new Vector( initialCapacity, capacityIncrement );
  }



  public TclList( Vector  v )
  {
    // The given vector is shared, not copied, so changes show in both.
    elems = v;
  }



  public TclList( String  l )
  {
    elems = new Vector( 10, 10 );
    // A null string gives an empty list rather than an error.
    if ( l != null ) {
      add( l );
    }
  }



  public TclList( TclList  l )
  {
    // Copies the strings of l, so the two lists stay apart.
    elems = new Vector( l.size() );
    add( l );
  }


  // ---------- Public Methods ----------

  /**
   * Access the ith string in the list, converting it to a proper TCL list element.
   * 
   * @param  i  zero-based index of the desired element
   */

  public String elementAt( int i )
  {
    // Adds braces or backslashes as needed so the element reads back as one Tcl word.
    return( Tcl_ConvertCountedElement( ( String )elems.elementAt( i ) ) );
  }



  /**
   * Raw stored text without any Tcl quoting.
   */
  public String elementContentsAt( int i )
  {
    return( ( String )elems.elementAt( i ) );
  }



  /**
   * @return  the number of elements in the list
   */

  public int size()
  {
    return( elems.size() );
  }



  /**
   * Copy all elements from the list into an array, in order
   *
   * @param  a the array into which the components of the Object are to be
   * copied.
   *
   * @exception NullPointerException if the given array is null.
   *
   * @exception IndexOutOfBoundsException if this Object contains more
   * components that will fit in the array
   */

  public void copyInto( Object  a[] )
  {
    elems.copyInto( a );
  }



  /**
   * Add elements in a TCL list string to the list
   * 
   * @param   l_in  string to convert
   * @return        number of elements added
   * @see           TclList#TclList(String)
   */

  public int add( String  l_in )
  {
    StringBuffer  l_rw;
    int           n;


    l_rw = new StringBuffer( l_in );
    try {
      n = scanListElements( l_rw, null );
    } catch ( java.io.IOException e ) {
      // Without a reader, scanning never reads more input, so an IOException here is not expected.
      throw( new InternalError( "IOException in processListLines" ) );
    }
    return( n );
  }



  /**
   * Add all elements in another TclList to this list
   * 
   * @param   t    TclList object whose elements are to be copied
   * @return       number of elements added to the list
   */

  public int add( TclList t )
  {
    int           i;


    for ( i = 0; i < t.size(); i++ )
      elems.addElement( new String( t.elementContentsAt( i ) ) );
    return( t.size() );
  }



  /**
   * Read one TCL list from a stream into the list
   * <p>
   * This method is intended to be used with the LineNumberReader class.  It
   * handles TCL list data that contains newlines. 
   * 
   * @param  in  reader to read from
   * @return     -1 = end-of-file<br>
   *             otherwise the number of elements added
   * @exception  IOException if the stream could not be read from, or EOF
   *                         occurred before end of TCL list
   */

  public int read( LineNumberReader  in ) throws IOException
  {
    String        s;
    StringBuffer  l_in;
    int           i;


    s = in.readLine();
    if ( s == null ) return( -1 );
    l_in = new StringBuffer( s );
    // The line's own newline closes a final bare element so the scanner adds it during the loop,
    // and stays in an element that goes on to the next line.
    l_in.append( "\n" );
    i = scanListElements( l_in, in );
    return( i );
  }



  /**
   * Remove all elements from the list
   *
   */

  public void removeAllElements()
  {
    elems.removeAllElements();
  }



  /**
   * Remove a given element from the list
   * 
   * @param  i  zero-based number of the element to remove
   */

  public void removeElementAt( int i )
  {
    elems.removeElementAt( i );
  }



  public void setElementAt( String  s, int  i )
  {
    elems.setElementAt( s, i );
  }



  public void setSize( int  size )
  {
    elems.setSize( size );
  }



  public void addElement( String  s )
  {
    elems.addElement( s );
  }



  public void insertElementAt( String  s, int  i )
  {
    elems.insertElementAt( s, i );
  }



  public boolean stringNeedsQuoting( String  s )
  {
    TclList       l_tmp;

    l_tmp = new TclList( s );
    // Needs quoting when it does not parse back as itself, a single element.
    return( l_tmp.size() != 1 || !l_tmp.elementContentsAt( 0 ).equals( s ) );
  }



  public String toString()
  {
    String s;
    int i;

    s = "";
    for ( i = 0; i < elems.size(); i++ ) {
      // Each element is quoted, so the result parses back to the same list.
      s += ( i > 0? " ": "" ) + elementAt( i );
    }
    return( s );
  }



  public Object clone()
  {
    try {
      TclList o = (TclList)super.clone();
      // The vector is cloned so the copies do not share structure; the strings themselves are
      // shared.
      o.elems = (Vector)elems.clone();
      return o;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }



  protected int scanListElements( StringBuffer in, LineNumberReader in2 ) throws IOException
  {
    int           startSearch;
    int           braceCount;
    int           inQuote;
    int           numItems;
    int           j;
    int           k;
    boolean       useBraces;
    boolean       isFinished;
    boolean       needsBackslashProcessing;
    boolean       done;
    char          c;
    int           inLen;
    String        s;


    // Initialize variables

    startSearch             = -1;
    braceCount              = 0;
    inQuote                 = 0;
    numItems                = 0;
    j                       = 0;
    useBraces               = false;
    needsBackslashProcessing = false;


    // Iterate until there are no more lines

    inLen = in.length();
    while ( j < inLen ) {


      // Skip spaces and tabs

      while ( j < inLen && Character.isWhitespace( in.charAt( j ) ) ) j++;
      // Trailing whitespace ends the scan without adding an empty element.
      if ( j == inLen ) return( numItems );


      // Starting the next list element

      isFinished                = false;
      useBraces                 = false;
      needsBackslashProcessing  = false;
      c                         = in.charAt( j );
      // The opening brace or quote is left out of the element text.
      if ( c == '{' ) {
        useBraces   = true;
        braceCount  = 1;
        j++;
      } else if ( c == '"') {
        inQuote = 1;
        j++;
      }
      startSearch = j;


      // Find the next breaking point within the list (whitespace)

      done = false;

      while ( !done && j < inLen ) {

        c = in.charAt( j );
        switch ( c ) {

          case '\\':
            needsBackslashProcessing = true;
            // Skips the whole escape so an escaped brace, quote or space neither counts nor ends
            // the element.
            k = Tcl_Backslash( in.toString(), j + 1 );
            j += k;
            break;

          case '{':
            if ( braceCount != 0 ) braceCount++;
            break;

          case '}':
            // Only the outermost close ends a braced element; nested pairs pass through.
            if ( braceCount > 1 ) braceCount--;
            else {
              if ( braceCount == 0 ) {

                // Unmatched closing brace.  Ignore.
              } else {
                isFinished  = true;
                braceCount  = 0;
              }
            }
            break;

          case '"':
            if ( inQuote != 0 ) {
              inQuote     = 0;
              isFinished  = true;
            }
            break;

          case ' ':
          case '\t':
          case '\n':
          case '\r':
          case '\f':
            if ( braceCount == 0 && inQuote == 0 ) {
              isFinished = true;
            }
            break;
        }

        if ( isFinished ) {
          // Braced elements keep backslashes literally, as in Tcl.
          if ( !useBraces && needsBackslashProcessing ) {
            s = StringUtil.interpEscapes( in, startSearch, j );
          } else {
            s = in.substring( startSearch, j );
          }
          addElement( s );
          ++numItems;
          // Steps past the closing char or separator.
          j++;
          if ( j >= inLen ) return( numItems );
          done = true;
        }

        // Advance to next character

        if ( !done ) {
          j++;
          // Input ran out inside an open element, so the next line is appended with its newline
          // and scanning goes on.
          if ( j >= inLen && in2 != null ) {
            String l;

            l = in2.readLine();
            if ( l == null ) {
              throw( new IOException( "EOF before end of TCL list" ) );
            } else {
              in.append( l );
              in.append( "\n" );
              inLen = in.length();
            }
          }
        }
      }
    }


    // Add the last element to the vector

    if ( startSearch >= 0 ) {
      // Adds the element left open when the string ended without a closing char.
      if ( !useBraces && needsBackslashProcessing ) {
        s = StringUtil.interpEscapes( in, startSearch, inLen );
      } else {
        s = in.substring( startSearch, j );
      }
      ++numItems;
      addElement( s );
    }

    return( numItems );
  }


  /**
   * Scan over each element of the list passed in from an unknown source, i.e., String,
   * StringBuffer, or String list converted to a String.  Determine any flags
   * associated with each element of the list relative to having string grouping 
   * characters or embedded list characters
   *
   */

  protected static int Tcl_ScanCountedElement( String in )
  {
    int   flags;
    int   nestingLevel;
    int   len;
    int   j;
    char  c;


    flags         = 0;
    nestingLevel  = 0;


    // No or empty data?

    if ( in == null || in.length() == 0 ) {
      // An empty element needs braces.
      return( USE_BRACES );
    }

    len = in.length();

    // Check the first character

    c = in.charAt( 0 );
    if ( c == '{' || c == '"') {
      flags |= USE_BRACES;
    }


    // Check the remaining string

    for ( j = 0; j < len; j++ ) {

      // Count nesting level, remember whether braces are matched

      switch ( in.charAt( j ) ) {
        case '{':
          nestingLevel++;
          break;

        case '}':
          nestingLevel--;
          if ( nestingLevel < 0 ) {
            // An early close marks braces unusable; escaping is used instead.
            flags |= DONT_USE_BRACES | BRACES_UNMATCHED;
          }
          break;

        case '[':
        case '$':
        case ';':
        case ' ':
        case '\f':
        case '\n':
        case '\r':
        case '\t':
          flags |= USE_BRACES;
          break;

        case '\\':
          if ( j + 1 == len || in.charAt( j + 1 ) == '\n' ) {
            // A trailing backslash or one before a newline cannot be braced, so this replaces all
            // flags.
            flags = DONT_USE_BRACES | BRACES_UNMATCHED;
            break;
          }
          j += Tcl_Backslash( in, j + 1 );
          flags |= USE_BRACES;
          break;

        default:
          break;
      }
    }

    // Unbalanced braces overall also force escaping.
    if ( nestingLevel != 0 ) {
      flags = DONT_USE_BRACES | BRACES_UNMATCHED;
    }

    return( flags );
  }


  /**
   * Accepts an unknown incoming element converts it into a valid TCL
   * list element. Incoming elements can be String, StringBuffer, or a String
   * list converted to a String.
   *
   * @param in - The incoming unknown element
   *
   * @return out - A String representing a TCL list-compliant element
   */

  protected static String Tcl_ConvertCountedElement( String in )
  {
    int           j;
    int           len;
    char          c;
    int           flags;
    StringBuffer  out;


    // Handle the special case of an empty or null string first

    if ( in == null || in.length() == 0 ) {
      return( "{}" );
    }


    // Scan the string for conversion flags

    flags = Tcl_ScanCountedElement( in );

    // No flags means a plain word, returned as is.
    if ( flags == 0 ) {
      return( in );
    }

    out = new StringBuffer();
    len = in.length();
    j = 0;

    // Handle the case in which braces are used and the list element
    // does not require further conversion
    if ( ( flags & USE_BRACES ) != 0 && ( flags & DONT_USE_BRACES ) == 0 ) {
      out.append( '{' );
      out.append( in );
      out.append( '}' );
    }
  
    // Handle the case in which braces are not used or the list element
    // will require further conversion
    else {
      // Add an escaping backslash if
      // the first character is a "{"
      if ( in.charAt( j ) == '{' ) {
        out.append( "\\{" );
        j++;
        flags |= BRACES_UNMATCHED;
      }

      while ( j < len ) {
        c = in.charAt( j );
        switch ( c ) {
          case '[':
          case ']':
          case '$':
          case ';':
          case '\\':
          case '"':
          case ' ':
            out.append( '\\' );
            break;

          case '{':
          case '}':
            if ( ( flags & BRACES_UNMATCHED ) != 0 ) {
              out.append( '\\' );
            }
            break;

          case '\n':
            // Whitespace control chars become visible escapes so the element stays on one line.
            out.append( "\\n" );
            j++;
            continue;

          case '\r':
            out.append( "\\r" );
            j++;
            continue;

          case '\t':
            out.append( "\\t" );
            j++;
            continue;

          case '\f':
            out.append( "\\f" );
            j++;
            continue;
        }

        out.append( c );
        j++;
      }
    }

    return( out.toString() );
  }


  /**
   * Processes a single Backslash escape sequence.
   *
   * @param in - String containing the source string
   * @param start - Starting location in the source string.
   * @return - An int containing the number of characters processed
   *
   * @note Handles escaped newlines
   *
   */

  protected static int Tcl_Backslash( String in, int start )
  {
    int   i;
    int   cc;


    i = start;

    // An escape at the end of input consumes nothing.
    if ( i >= in.length() ) return( 0 );


    switch ( in.charAt( i ) ) {

      case 'b':
      case 'f':
      case 'n':
      case 'r':
      case 't':
      case 'a':
        i++;
        break;

      case '\n':
        // An escaped newline also swallows the blanks and tabs that follow.
        for ( i++; i < in.length(); i++ ) {
          cc = in.charAt( i );
          if ( cc != ' ' && cc != '\t' ) break;
        }
        break;

      case 'x':

        // Hex string (must do it this way to ensure that we don't advance
        // the length beyond this hex string

        for ( i++; i < in.length(); i++ ) {
          cc = HEX_CHARS.indexOf( in.charAt( i ) );
          if ( cc < 0 ) break;
        }
        break;

      default:

        // Octal string - must check for a max of three digits

        cc = StringUtil.OCT_CHARS.indexOf( in.charAt( i ) );

        // No-op if escape sequence not recognized
        if ( cc < 0 ) {
          // Unknown escapes consume just the one character.
          i++;
          break;
        }

        // Advance past the digit
        i++;

        // Check for another digit
        if ( i < in.length() && StringUtil.OCT_CHARS.indexOf( in.charAt( i ) ) >= 0 ) {
          i++;
        } else {
          break;
        }

        // Check for a final digit
        if ( i < in.length() && StringUtil.OCT_CHARS.indexOf( in.charAt( i ) ) >= 0 ) {
          i++;
        }
    }

    // Return the number of characters that were processed
    return( i - start );
  }

}
