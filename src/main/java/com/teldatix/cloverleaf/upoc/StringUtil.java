package com.teldatix.cloverleaf.upoc;

import java.util.ArrayList;

public class StringUtil
{
  protected static final String OCT_CHARS = "01234567";



  /**
   * Give the number of occurrences of a specific character within a string.
   * 
   *     @param      s   the string
   *     @param      c   the character
   *     @return         the number of occurrences of the character
   */

  public static int count( String s, char c )
  {
    return count( s, c, 0 );
  }



  /**
   * Give the number of occurrences of a specific character within a string.
   * 
   *     @param      s     the string
   *     @param      c     the character
   *     @param      from  where in the string to begin looking
   *     @return           the number of occurrences of the character
   */

  public static int count( String  s,
                           char    c,
                           int     from )
  {
    int     ofs;
    int     occ;


    // Each pass resumes one past the last hit, so runs like "aaa" count every character; a from at
    // or past the end counts zero.
    for ( occ = 0; s.length() > from && ( ofs = s.indexOf( c, from ) ) >= 0; occ++, from = ofs + 1 );
    return( occ );
  }



  /**
   * Strip white space characters from the left of a string.
   *
   * <p>White space is defined as any character &lt;= 0x20.</p>
   * 
   *     @param      s  String to trim
   *     @return        string with left white space removed
   */

  public static String trimLeft( String s )
  {
    int   i;
    int   len;


    // Any char up to and including the space counts as blank, which takes in tabs, newlines and
    // every other control character.
    for ( i = 0, len = s.length(); i < len && s.charAt( i ) <= ' '; i++ );
    // An all-blank or empty string yields a fresh empty string, not a substring.
    if ( i >= len ) return( "" );
    // The input object comes back unchanged when nothing was stripped.
    return( ( i > 0 )? s.substring( i ): s );
  }



  /**
   * Strip white space characters from the right of a string.
   *
   * <p>White space is defined as any character &lt;= 0x20.</p>
   * 
   *     @param      s  String to trim
   *     @return        string with right white space removed
   */

  public static String trimRight( String s )
  {
    int   i;


    // Walks back from the end; i ends as the length of the kept prefix.
    for ( i = s.length(); i > 0 && s.charAt( i - 1 ) <= ' '; --i );
    return( ( i < s.length() )? s.substring( 0, i ): s );
  }



  /**
   * Split a string into fields separated by delimiter characters.
   * Quoted fields and backslash-escaped characters are kept together.
   * 
   *     @param      s       the string to scan
   *     @param      delims  the field delimiters
   *     @return             an array of the fields
   */

  public static Object[] split( String s, String delims )
  {
    return( split( s, delims, 0 ) );
  }



  /**
   * Split a string into fields separated by delimiter characters.
   * Quoted fields and backslash-escaped characters are kept together.
   * 
   *     @param      s       the string to scan
   *     @param      delims  the field delimiters
   *     @param      max     maximum number of fields to return (or 0 = no limit);
   *                         the last field holds the rest of the string
   *     @return             an array of the fields
   */

  public static Object[] split( String  s,
                                String  delims,
                                int     max )
  {
    ArrayList list;
    int    start;
    int    ofs;
    int    len;
    int    nf;
    char   quote;
    char   c;


    // With a limit the list is presized to max, since it can never hold more.
    if ( max <= 0 ) list = new ArrayList();
    else            list = new ArrayList( max );
    start = nf = ofs = 0;
    len = s.length();
    quote = ( char )0;
    // A max of zero or less means no field limit.
    while ( ofs < len && ( nf < max || max <= 0 ) )
    {
      while ( ofs < len && delims.indexOf( s.charAt( ofs ) ) >= 0 ) ofs++;
      // Trailing delimiters add no empty field; runs of delimiters never make empty fields.
      if ( ofs >= len ) break;
      start = ofs;
      // The field that reaches max takes the whole rest of the input, quotes and delimiters
      // included, and the outer loop then ends because nf equals max.
      if ( ++nf == max )
      {
        list.add( s.substring( ofs ) );
        continue;
      }
      c = s.charAt( ofs );
      // The opening quote stays part of the field text; only its kind is remembered.
      if ( c == '"' || c == '\'' )
      {
        quote = c;
        ofs++;
      }
      while ( ofs < len )
      {
        c = s.charAt( ofs );
        // A backslash as the last character moves ofs past len; the substring below is cut at len.
        if ( c == '\\' )
        {
          // skip the backslash and the escaped character
          ofs += 2;
          continue;
        }
        // Inside quotes everything except the matching quote is taken as is, delimiters included.
        if ( quote != 0 && c != quote )
        {
          ofs++;
          continue;
        }
        // A closing quote ends quoting but not the field; text after it joins until the next
        // delimiter.
        if ( c == quote ) quote = 0;
        else if ( delims.indexOf( c ) >= 0 ) break;
        ofs++;
      }
      list.add( s.substring( start, Math.min( ofs, len ) ) );
    }
    return( list.toArray() );
  }


  /**
   * Join string elements together with separators.
   *
   *     @param      parts  the individual elements
   *     @param      sep    the separator string
   *     @return            all elements separated by the separator
   */

  public static String join( String[]  parts, String sep )
  {
    int           i;
    int           len;
    StringBuffer  sb;


    for ( sb = new StringBuffer(), i = 0, len = parts.length; i < len; i++ )
    {
      sb.append( parts[ i ] );
      // No separator follows the last part; a null sep simply concatenates.
      if ( i < len - 1 && sep != null ) sb.append( sep );
    }
    return( sb.toString() );
  }



  /**
   * Replace occurrences of a string with another string.
   *
   *     @param      source  the source string
   *     @param      pattern  the search string
   *     @param      repl  the string to replace occurrences of the pattern
   *     @return           updated string
   */

  public static String replace( String  source,
                                String  pattern,
                                String  repl )
  {
    StringBuffer  sb;
    int           ofs;
    int           begIndex;


    sb = new StringBuffer();
    begIndex = 0;
    // An empty pattern is not guarded against; the resume points below start from ofs plus its
    // length.
    ofs = source.indexOf( pattern );
    while ( ofs >= 0 )
    {
      sb.append( source.substring( begIndex, ofs ) );
      sb.append( repl );
      begIndex = ofs + pattern.length();
      // A match at the very end needs no further search and no tail copy.
      if ( begIndex >= source.length() ) break;
      ofs = source.indexOf( pattern, begIndex );
    }
    if ( begIndex < source.length() ) sb.append( source.substring( begIndex ) );
    return( sb.toString() );
  }



  /**
   * Pad numbers with zeroes to make a fixed size.
   *
   *     @param      val  the number to be padded
   *     @param      ndig number of digits needed
   *     @return          the number padded to the requested size
   */

  public static String padInt( int val, int ndig )
  {
    StringBuffer  sb;


    // The minus sign of a negative value counts toward ndig, so padInt(-5, 3) gives "0-5".
    sb = new StringBuffer( Integer.toString( val ) );
    while ( sb.length() < ndig ) sb.insert( 0, '0' );
    return( sb.toString() );
  }



  /**
   * Transliterate a string.
   *
   *     @param      s    the string to be transliterated
   *     @param      in   the "from" characters
   *     @param      out  the "to" characters
   *     @return          transliterated string
   */

  public static String translit( String s, String in, String out )
  {
    int           i;
    int           j;
    int           strLen;
    StringBuffer  sb;
    char          c;


    // in and out pair by position, so the lengths must match; for a repeated in char only its
    // first position counts.
    if ( in.length() == 0 || in.length() != out.length() )
      throw new IllegalArgumentException( "invalid in/out char specs" );
    sb = new StringBuffer();
    for ( i = 0, strLen = s.length(); i < strLen; i++ )
    {
      c = s.charAt( i );
      j = in.indexOf( c );
      // Characters not in the set pass through unchanged.
      sb.append( ( j >= 0 )? out.charAt( j ): c );
    }
    return( sb.toString() );
  }



  /**
   * Center text in an array of strings.
   *
   *     @param      strs  an array of strings to be centered
   */

  public static void center( String[] strs )
  {
    int           i;
    int           len;
    int           startCol;
    int           nleft;
    StringBuffer  sb;


    // First pass finds the widest string; the array is changed in place.
    for ( i = len = 0; i < strs.length; i++ )
      len = Math.max( len, strs[ i ].length() );
    for ( i = 0; i < strs.length; i++ )
    {
      nleft = strs[ i ].length();
      // Strings one char short of the widest are left alone, since half of one is zero spaces.
      if ( nleft >= len - 1 ) continue;
      sb = new StringBuffer();
      // Odd gaps round down, so extra space falls on the right, e.g. width 10 and length 5 gives 2
      // leading spaces.
      startCol = ( len - nleft ) / 2;
      while ( startCol-- > 0 ) sb.append( ' ' );
      sb.append( strs[ i ] );
      strs[ i ] = sb.toString();
    }
  }



  /**
   * Interpret escape sequences contained in a string.
   *
   *     @param      s  the source string
   *     @return        string with escape sequences interpreted
   */

  public static String interpEscapes( String s )
  {
    return( interpEscapes( new StringBuffer( s ), 0, s.length() ) );
  }



  /**
   * Interpret escape characters contained in a string buffer.
   *
   *     @param      s       the source string
   *     @param      start   starting location for scan
   *     @param      len     ending location for scan (exclusive)
   *     @return             string with escape sequences interpreted
   */

  public static String interpEscapes( StringBuffer  s,
                                      int           start,
                                      int           len )
  {
    char          c;
    StringBuffer  ret;
    int           i;
    int           ofs;
    int           value;


    for ( ofs = start; ofs < len; ofs++ )
      if ( s.charAt( ofs ) == '\\' && ofs < len - 1) break;
    // With no escape found the plain range is returned without building a buffer.
    if ( ofs == len ) return( s.substring( start, len ) );
    ret = new StringBuffer( len - start );
    ret.append( s.substring( start, ofs ) );
    while ( ofs < len )
    {
      c = s.charAt( ofs );
      if ( c == '\\' && ofs < len - 1 )
      {
        ofs++;
        switch ( c = s.charAt( ofs ) )
        {
        // An escaped backslash yields one backslash; unlisted escapes such as \q yield the letter
        // alone.
        case '\\':
          break;

        case 'b':
          c = '\b';
          break;

        case 'f':
          c = '\f';
          break;

        case 'n':
          c = '\n';
          break;

        case 'r':
          c = '\r';
          break;

        case 't':
          c = '\t';
          break;

        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
          value = Character.digit( c, 8 );
          // Up to two more octal digits follow the first, three in all, never reading past len.
          for ( i = 0; i < 2 && ofs < len - 1 && 
              OCT_CHARS.indexOf( s.charAt( ofs + 1 ) ) >= 0; i++ )
          {
            ofs++;
            value = ( value << 3 ) + Character.digit( s.charAt( ofs ), 8 );
          }
          // Keeps only the low byte, so \777 (511) becomes 0xFF.
          c = ( char )( value & 0x000000FF );
          break;

        case 'x':
          value = 0;
          // Two characters are taken whether hex or not; a non-hex one makes digit return -1 and
          // skews the value.
          for ( i = 0; i < 2 && ofs < len - 1; i++ )
          {
            ofs++;
            value = ( value << 4 ) + Character.digit( s.charAt( ofs ), 16 );
          }
          c = ( char )value;
          break;

        case 'u':
          value = 0;
          // Exactly four characters are consumed where the range allows, the same way as \x.
          for ( i = 0; i < 4 && ofs < len - 1; i++ )
          {
            ofs++;
            value = ( value << 4 ) + Character.digit( s.charAt( ofs ), 16 );
          }
          c = ( char )value;
          break;
        }
      }
      ret.append( c );
      ofs++;
    }
    return( ret.toString() );
  }



  /**
   * Replicate a string a certain number of times.
   *
   *     @param      s the string to replicate
   *     @param      n number of copies
   *     @return       indicated number of copies of the string
   */

  public static String replicate( String s, int n )
  {
    return( replicate( s, n, null ) );
  }



  /**
   * Replicate a string a certain number of times with a separator string.
   *
   *     @param      s  the string to replicate
   *     @param      n  number of copies
   *     @param      t  intermediate separator string
   *     @return        indicated number of copies of the string
   */

  public static String replicate( String s, int n, String t )
  {
    StringBuffer  v;


    v = new StringBuffer();
    // Zero or negative n gives an empty string.
    while ( n-- > 0 )
    {
      v.append( s );
      // The separator goes only between copies, never after the last.
      if ( t != null && n > 0 ) v.append( t );
    }
    return( v.toString() );
  }



  /**
   * Find number of characters in a string at its start that are in a set.
   * 
   *     @param      s       the string
   *     @param      accept  the character set to search for
   *     @return             number of characters in a string at its start that are in a set
   */

  public static int strspn( String s, String accept )
  {
    return( strspn( s, accept, 0 ) );
  }



  /**
   * Find number of characters in a string from a start position that are in a set.
   * 
   *     @param      s       the string
   *     @param      accept  the character set to search for
   *     @param      start   starting point
   *     @return             number of characters from the start position that are in a set
   */

  public static int strspn( String  s,
                            String  accept,
                            int     start )
  {
    int           i;
    int           n;


    for ( i = start, n = s.length(); i < n; i++ )
      if ( accept.indexOf( s.charAt( i ) ) < 0 ) break;
    // Result is the span length from start, not an index; a start at or past the end gives zero.
    return( i - start );
  }



  /**
   * Find number of characters in a string before any character of a set.
   * 
   *     @param      s       the string to search
   *     @param      reject  the scan set string
   *     @return             number of characters in a string before any character of the set
   */

  public static int strcspn( String s, String reject )
  {
    return( strcspn( s, reject, 0 ) );
  }



  /**
   * Find number of characters in a string before any character of a set.
   * 
   *     @param      s       the string to search
   *     @param      reject  the scan set string
   *     @param      start   where to start the scan
   *     @return             number of characters from the start before any character of the set
   */

  public static int strcspn( String  s,
                             String  reject,
                             int     start )
  {
    int           i;


    for ( i = start; i < s.length(); i++ )
      if ( reject.indexOf( s.charAt( i ) ) >= 0 ) break;
    // Returns the distance to the first reject char, or to the end when none occurs.
    return( i - start );
  }



  /**
   * Determine if all characters in a string are decimal digits.
   * 
   *     @param      s  the string
   *     @return        true if the string consists entirely of decimal digits
   */

  public static boolean isAllDigits( String s )
  {
    int   i;


    // An empty string passes, since no character fails the test.
    for ( i = 0; i < s.length(); i++ )
      if ( !Character.isDigit( s.charAt( i ) ) ) return( false );
    return( true );
  }



  /**
   * Determine if all characters in a string are uppercase.
   * 
   *     @param      s  the string
   *     @return        true if the string consists entirely of uppercase characters
   */

  public static boolean isAllUpperCase( String s )
  {
    int   i;


    for ( i = 0; i < s.length(); i++ )
      if ( !Character.isUpperCase( s.charAt( i ) ) ) return( false );
    return( true );
  }



  /**
   * Determine if all characters in a string are lowercase.
   * 
   *     @param      s  the string
   *     @return        true if the string consists entirely of lowercase characters
   */

  public static boolean isAllLowerCase( String s )
  {
    int   i;


    for ( i = 0; i < s.length(); i++ )
      if ( !Character.isLowerCase( s.charAt( i ) ) ) return( false );
    return( true );
  }



  /**
   * Determine if all characters in a string are alphanumeric or in an allowed set.
   * 
   *     @param      str      the string to be checked
   *     @param      charset  additional characters allowed in the string
   *     @return              true if the string consists entirely of alphanumeric or allowed characters
   */

  public static boolean checkValidity( String str, String charset ) {

    int i;
    char[] c;

    // A null charset allows letters and digits only.
    if(null == charset) {
      charset = "";
    }
    c = str.toCharArray();
    for (i = 0; i<c.length; i++) {
      if(!Character.isLetterOrDigit(c[i]) && charset.indexOf(c[i]) <0) {
        return false;
      }
    }
    return true;
  }
}
