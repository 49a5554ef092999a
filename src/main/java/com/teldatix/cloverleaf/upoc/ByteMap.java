package com.teldatix.cloverleaf.upoc;

import java.util.HashMap;

/**
 *ByteMap is the byte counterpart of CharMap: a lookup table byte map for
 *Message.mapData(ByteMap)
 *
 */
public final class ByteMap
{
   /**
    * Raw map: keys must be Byte for a lookup to match, and values must be Byte or the cast in
    * convert throws.
    */
   private final HashMap byteHashMap;

   /**
    * Constructs a ByteMap with a specified definition
    * The definition must be of the form :
    * key Byte
    * value Byte
    *
    * @param byteHashMap the definition
    */
   public ByteMap(HashMap byteHashMap)
   {
      this.byteHashMap = byteHashMap;
   }

   /**
    * Converts the specified byte
    *
    * @param b the byte
    * @return the value of b defined in the definition (above), or the
    *      specified byte itself if there is no corresponding value.
    */
   public byte convert(byte b)
   {
      // A key of another type, such as Integer, never matches, so the byte comes back unchanged.
      Byte val = (Byte)byteHashMap.get(Byte.valueOf(b));
      return val != null ? val.byteValue() : b;
   }
}
