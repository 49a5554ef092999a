package com.teldatix.cloverleaf.upoc;

import java.util.Enumeration;

/**
 * Wraps the msgmeta or xpmmeta commands for one message or translation; every get and set is sent
 * to cloverEnv as a prebuilt command array.
 */
public class MessageMetadata  {
  CloverEnv cloverEnv;
  private String [] setStatement, getStatement;
  /**
   * Every flag name that getFlags() reports and that getRwFlags() accepts as a key; a name missing
   * here makes getRwFlags() throw.
   */
  private static String [] flagNames = {"expect_reply", "icl_owns_data", "is_enqueued", "is_forwarded",
                                      "is_on_disk", "is_resent", "keep_on_disk", "last_in_group",
                                      "prewrite_done", "proto_nak", "proto_timeout", "recovered",
                                      "should_be_freed", "use_rdb"};
  /**
   * Subset of flagNames that getRwFlags() keeps; the rest are treated as read-only and dropped.
   */
  private static String [] rwFlagNames = {"expect_reply", "is_resent", "last_in_group", "proto_nak", "proto_timeout", "recovered"};


  MessageMetadata(Message m) {
   cloverEnv = m.cloverEnv;
   // Slots 1 and 2 are filled in with name and value on each set(), so one array is reused for
   // every call and the object is not safe to share across threads.
   setStatement = new String[] {"msgmetaset " + m.messageHandle, null, null};
   // Slot 1 holds the field name and is overwritten on each get().
   getStatement = new String[] {"msgmetaget " + m.messageHandle, null};
  }


  MessageMetadata(Xpm x) {
   cloverEnv = x.cloverEnv;
   setStatement = new String[] {"xpmmetaset " + x.xlateId,null,null};
   getStatement = new String[] {"xpmmetaget " + x.xlateId,null};
  }

 public void set(String name, String value)
  throws CloverleafException {
    setStatement[1] = name;
    setStatement[2] = value;
    // The name and value stay in the array after the call and are replaced on the next set().
    cloverEnv.evalV(setStatement);
  }

  public String get(String name)
  throws CloverleafException {
    getStatement[1] = name;
    return cloverEnv.evalR(getStatement);
  }

  public void setUserdata(PropertyTree  plist)
  throws CloverleafException {
    set("USERDATA", plist.toString());
  }

  public PropertyTree  getUserdata()
  throws CloverleafException {
    // Parses the keyed-list text that comes back for USERDATA; the format is the one setUserdata
    // writes with plist.toString().
    return PropertyTree.PropertyTreeFromKeyedList(get("USERDATA"));
  }

  public void setDriverctl(PropertyTree  plist)
  throws CloverleafException {
    set("DRIVERCTL", plist.toString());
  }

  public PropertyTree  getDriverctl()
  throws CloverleafException {
    return PropertyTree.PropertyTreeFromKeyedList(get("DRIVERCTL"));
  }

  /** returns an array with domain, hub, and number in that order
   */
  public int [] getMid()
  throws CloverleafException {
    // MID comes back as a keyed list with DOMAIN, HUB and NUM keys; a missing key or a non-numeric
    // value makes parseInt throw.
    PropertyTree t = PropertyTree.PropertyTreeFromKeyedList(get("MID"));
    int midarray [] = new int[3];
    midarray[0] = Integer.parseInt(t.getString("DOMAIN"));
    midarray[1] = Integer.parseInt(t.getString("HUB"));
    midarray[2] = Integer.parseInt(t.getString("NUM"));
    return midarray;
  }

  /**
   * Set the MessageMetadata's FLAGS from a PropertyTree in the form returned by
   * getFlags() or getRwFlags().
   * @param newFlags the new flag set
   * @throws CloverleafException
   */
  public void setFlags(PropertyTree newFlags)
  throws CloverleafException {
    set("FLAGS", newFlags.toString());
  }

  /**
   * Get all flags. The FLAGS value is a list made up of the flags which are set.
   * @return a PropertyTree listing all flags, each with a value "0" or "1"
   * @throws CloverleafException
   */
  public PropertyTree  getFlags()
  throws CloverleafException {
    PropertyTree flags = new PropertyTree();
    // The stored FLAGS value lists only the flags that are set, so each element present is marked
    // "1".
    TclList tl = new TclList(get("FLAGS"));
    for (int i = 0; i < tl.elems.size(); i++)
      flags.put(tl.elementAt(i), "1");

    // having put the set flags in, now put the default values (clear) for every
    // flag which hasn't been set.
    for (int i = 0; i < flagNames.length; i++) {
      // Only unset names get "0", so a flag already marked "1" keeps that value; names outside
      // flagNames keep the "1" from the stored list.
      if (flags.getString(flagNames[i]) == null)
        flags.put(flagNames[i], "0");
    }
    return flags;
  }

  /**
   * Extract only the flags which are read/write.
   * @param sourceFlags a PropertyTree containing at least some flags
   * @return a PropertyTree listing the flags which are read/write, each with a value
   * of "0" or "1"
   * @throws CloverleafException if sourceFlags contains an unrecognised key, or a key
   * mapped to an invalid value.
   */
  public static PropertyTree  getRwFlags(PropertyTree sourceFlags)
  throws CloverleafException {
    PropertyTree rwFlags = new PropertyTree();
    for (Enumeration e = sourceFlags.keys(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      int i;
      // make sure the key is an actual flag
      for (i = 0; i < flagNames.length && !key.equals(flagNames[i]); i++);
      if (i == flagNames.length)
        throw new CloverleafException("sourceFlags contains a key which is not a valid flag name: "
                                      + key);
      // now make sure that the flag is read/write
      for (i = 0; i < rwFlagNames.length && !key.equals(rwFlagNames[i]); i++);
      if (i == rwFlagNames.length)
        continue; // not for us - read-only flag
      // A null value here would throw NullPointerException rather than CloverleafException.
      String value = sourceFlags.getString(key);
      if (!value.equals("1") && !value.equals("0"))
        throw new CloverleafException("sourceFlags '" + key
                                      + "' contains a value which is not 1 or 0: " + value);
      rwFlags.put(key, value);
    }
    // Read-only flags are left out, so the result can be passed to setFlags() without touching
    // them.
    return rwFlags;
  }

}
