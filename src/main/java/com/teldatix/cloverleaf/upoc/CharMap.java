package com.teldatix.cloverleaf.upoc;

import java.util.HashMap;

/**
 *CharMap is an instance of a class which mimics the "regset" Cloverleaf mapping function
 *in the case where only lookup table character maps are required, as distinct from creating
 *a map in which operations are specifed via a map file
 *
 */
public final class CharMap
{
   private final HashMap charHashMap;

   /**
    * Constructs a CharMap with a specified definition
    * The definition must be of the form :
    * key Character
    * value Character
    *
    * @param charHashMap the definition
    */
   public CharMap(HashMap charHashMap)
   {
      this.charHashMap = charHashMap;
   }

   /**
    * Converts the specified character
    *
    * @param c the character
    * @return the value of c defined in the definition (above), or the
    *      specified character itself if there is no corresponding value.
    */
   public char convert(char c)
   {
      // A character with no entry in the map is returned unchanged, so an empty map makes this an
      // identity conversion; keys must be Character objects or the lookup never matches.
      Character val = (Character)charHashMap.get(new Character(c));
      return val != null ? val.charValue() : c;
   }

   /**
    * Demonstrates a swap map: 'a' and 'b' exchange, so "aabbcdeab" prints as "bbaacdeba".
    */
   public static void main(String args[])
   {
      HashMap m = new HashMap();
      m.put(new Character('a'), new Character('b'));
      m.put(new Character('b'), new Character('a'));
      CharMap cm = new CharMap(m);

      char[] ca = new char[] {'a', 'a', 'b', 'b', 'c', 'd', 'e', 'a', 'b'};
      for (int i = 0; i < ca.length; i++)
      {
         ca[i] = cm.convert(ca[i]);
      }
      System.out.println(new String(ca));
   }
}
