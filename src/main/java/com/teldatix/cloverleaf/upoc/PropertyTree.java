package com.teldatix.cloverleaf.upoc;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A hierarchical tree structure to hold strings whose values
 * are indexed with dot separated strings. It is quite similar
 * to the <i>Keyed Lists</i> structure used in Tcl interfaces to
 * Cloverleaf.
 * <br><br>
 * Each node in the tree is indexed linearly and can hold either a String
 * value or a PropertyTree object. Both Strings and PropertyTree’s are 
 * stored in node structures that also track the names of the attributes
 * to which they are associated.
 * In the following example;
 * <br>
 * <pre>
 * PropertyTree klpt = new PropertyTree();
 * klpt.put( "C1.C2.leaf", "I'm a node in C1.C2" );
 * </pre>
 * <br>
 * The put() adds a node “C1” to <i>this</i> whose value is a new PropertyTree.
 * That PropertyTree gets a node “C2” whose value is again a new PropertyTree,
 * and that one gets a node “leaf” whose value is the string “I'm a node in C1.C2”.
 * Missing branches along the key are created as needed.
 * <br><p>
 * The final tree in this example can be drawn thusly;
 * <pre>
 *                                  “this”
 *                               PropertyTree
 *                               +------------+
 *                               | Node “C1”  |
 *                               +------------+
 *                               | PropertyTree
 *                               +------+-----+
 *                                      | Node “C2”  |
 *                                      +------------+
 *                                      | PropertyTree
 *                                      +-----+------+
 *                                            | Node “leaf”|
 *                                            +------------+
 *                                            | String |
 *                                            +--------+
 * </pre>
 * <p>
 */


public class PropertyTree
{
	static final char SEP = '.';
	/**
	 * Each element is a klElement, kept in insertion order; names are unique within one level
	 * because mapPut replaces an existing name rather than appending.
	 */
	private ArrayList list;
	
	/**
	* Creates an empty tree
	*/
	public PropertyTree()
	  {
	    list = new ArrayList();
	  }
	
	/**
	* Creates an empty tree with the given initial capacity
	*/
	public PropertyTree(int size)
	{
	  list = new ArrayList( size );
	}
	
	/**
	* Copy constructor that performs a deep copy
	*/
	public PropertyTree( PropertyTree klp ) throws PropertyTreeException, CloverleafException {
		// First create a list to hold this' klElement attributes
		list = new ArrayList( klp.list.size() );
		
    // Then, traverse the source constructing PropertyTree elements from its leaf callbacks
    klp.explode( new makeCopy( this ) );
  }

	/**
	 * Insert a mapping into <i>this</i>, using the
	 * dot-separated <i>key</i> within the uses tree, crafting
	 * new branches inside the tree as needed.
	 * 
	 * @throws PropertyTreeException
	 */
	public String put(String key, String value) throws PropertyTreeException
	{
		// Returns the value previously stored at the full key, a replaced subtree in its keyed-list
		// form, or null if that key was new or any branch on its path had to be created.
		Object prev = Insert(new Key(key), value, null);
		return prev == null ? null : prev.toString();
	}

	/**
	 * Insert a mapping into <i>this</i>, using the
	 * dot-separated <i>key</i> within the uses tree, crafting
	 * new branches inside the tree as needed.
	 * 
	 * @throws PropertyTreeException
	 */
	public PropertyTree put(String key, PropertyTree value) throws PropertyTreeException
	{
		// A replaced string is no subtree, so null is returned for it.
		Object prev = Insert(new Key(key), value, null);
		return prev instanceof PropertyTree ? (PropertyTree)prev : null;
	}
	
	/**
	 * return a true <i>Enumeration</i> of the keys at
	 * the level specified by key
	 */
	public Enumeration keys(String key) throws PropertyTreeException
	{
	  Object obj = get(key);
	  if (obj == null) return null;
		// Throws LeafException when key names a string rather than a branch.
		PropertyTree klp = branch(obj, key);
		return klp.keys();
	}


	/** 
	 *	return a true <i>Enumeration</i> of the keys
	 */
	public Enumeration keys() {
	  return new klKeys(this);
	}
	
	public int size()
	{
		return list.size();
	}

	public boolean isEmpty()
	{
		return list.isEmpty();
	}

	public String getString(String key) throws PropertyTreeException
	{
	  return leaf(get(key), key);
	}
	
	public PropertyTree getBranch(String key) throws PropertyTreeException
	{
	  return branch(get(key), key);
	} 

	/**
	 * return the mapped object at key within the uses tree
	 * @throws PropertyTreeException
	 */
	public Object get(String key) throws PropertyTreeException
	{
	  // A null key denotes the whole tree, so get(null) returns this.
	  if (key == null)
	    return this;
	     
	  String pre      = null; // the parents entire key
	  Key keytree     = new Key( key ); // key subdivided on '.'
	  PropertyTree klp = this;

	  while (true) {
  	  String name = keytree.pop();
  	  // pre accumulates the dotted path walked so far, e.g. "C1.C2" after two pops, for use in
  	  // exception messages.
  	  pre = FullKey(pre, name);
  	  // Fetch the current object whose name matches <name>
  	  Object obj = klp.mapGet(name);
  	  // remainder becomes null only after the last segment has been popped, so the object found
  	  // for it is the result.
  	  if (obj == null || keytree.remainder == null)
  	    return obj; // not found, or last object retrieved
  
      // Throws LeafException if an intermediate segment holds a string, e.g. get("a.b") where "a"
      // is a leaf.
      klp = branch(obj, pre);
    }
	}

	/**
	 * Remove the mapping at key in the <i>uses</i> tree, returning
	 * the object that it mapped to.
	 * @throws PropertyTreeException
	 */
	public Object remove(String key) throws PropertyTreeException
	{
	  Key keytree = new Key(key);

    // Get leaf; zero in on branch
    String leafname = keytree.popEnd();
    // A key with no dot is a direct child of this level.
    if (keytree.remainder == null) return mapRemove(leafname);

    // Throws LeafException if the parent path ends in a string.
    PropertyTree klp = branch( get( keytree.remainder ), key );
    
    if (klp == null) // branch not found so leaf not there either
      return null;

    // remove object from branch
    Object obj = klp.remove(leafname);
    
    // start cleaning up if branch is empty
    while (klp.isEmpty() && klp != this )
    {
        leafname = keytree.popEnd();
        klp = branch(get(keytree.remainder), key);
        klp.remove(leafname);
    }
        
    // return object from remove method
    return obj;
	}


	/**
	 * Generate a TclList version of the keys and their values.
	 *
	 * @return ..a TclList (in String form) of all the strings in the uses tree
	 */
	public String toString()
	{
	  StringBuffer toStringBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
		{
		    // Every element is wrapped in braces, e.g. {k1 v1} {k2 v2}, giving the keyed-list
		    // string that Parse reads back.
		    toStringBuffer.append("{").append(list.get(i).toString()).append("}");
		    if (i < list.size()-1)
		        toStringBuffer.append(" ");
		}
		return toStringBuffer.toString();
	}


  /**
   * Explodes the entire tree into a string.
   *
   * @return ..a newline separated string hierarchy of all the strings in the tree
   * @throws CloverleafException
   */
   String PrettyishPrint() throws CloverleafException
   {
       StringBuffer buf = new StringBuffer();
       explode( new PrettyishPrint( buf ) );
       return buf.toString();
   }

  /**
   * Parent PropertyTree Exception
   */
	  
  public class PropertyTreeException extends CloverleafException
  {
    PropertyTreeException(String message)
    {
      super( message );
    }
  }

  /**
   * The leaf portion of the key was found to be a branch
   */

  public class BranchException extends PropertyTreeException
  {
    BranchException(String key)
    {
      super( "Key relates to a branch node - " + key );
    }
  }

  /**
   * A branch was expected but the key was found to be a leaf
   */

  public class LeafException extends PropertyTreeException
  {
    LeafException(String key)
    {
      super( "Key relates to a leaf node - " + key );
    }
  }

  /**
   * The object found in a PropertyTree was not of a valid class
   */
  public class ClassException extends PropertyTreeException
  {
    ClassException(String key)
    {
      super( "Value in PropertyTree has Invalid Class - " + key );
    }
  }

  public class InvalidKeyException extends PropertyTreeException
  {
    InvalidKeyException(String key)
    {
      super( "Invalid key - " + key );
    }
  }
  

	/**
	 * Build a PropertyTree from a keyed list in its string form.
	 * @throws CloverleafException if the string is not a keyed list
	 */

	static PropertyTree PropertyTreeFromKeyedList(String klist) throws CloverleafException
	{
	  // An empty string gives an empty tree, whereas Parse would return the empty string itself.
	  if (klist.length() == 0)
	    return new PropertyTree(); 
	    
	  Object obj = Parse(klist);
	  if (obj instanceof PropertyTree)
	    return (PropertyTree)obj;
	  else
	    throw new CloverleafException("Invalid keyed list format '" + klist + "'");  
	}
	 
  /**
   * Search this level for an element with the given name,
   * parsing its value first if it is still unparsed.
   * Returns null if there is no such element.
   */
	private Object mapGet(String name)
	{
		klElement node;
		for (int i = 0; i < list.size(); i++)
		{
			node = (klElement)list.get(i);
			if (node.key.equals(name))
			{
				// Values read from a keyed list stay unparsed until first accessed, then are
				// replaced in place by either a subtree or the plain string.
				if (node.value instanceof UnparsedString)
				  node.value = Parse((UnparsedString)(node.value));
				return node.value;
			}
		}
		return null;
	}
	
	private Object mapPut(String name, Object value)
	{
		for (int i = 0; i < list.size(); i++)
		{
			klElement node = (klElement)list.get(i);
			if (node.key.equals(name))
			{
			  Object prev_value = node.value;
				node.value = value;
			  return prev_value;
			}
		}
		// A new name is appended, so keys() reports names in first-insertion order.
		list.add(new klElement(name, value));
		return null;
	}
	
	private Object mapRemove(String key)
	{
	    for (int i = 0; i < list.size(); i++)
	    {
	        klElement node = (klElement)list.get(i);
	        if (node.key.equals(key))
	        {
	            Object obj = node.value;
	            // Removing by index also keeps the order of the remaining elements.
	            list.remove(i);
	            return obj;
	        }
	    }
	    return null;
	}

  // Get the String value of a leaf
  // If it is null, null is returned
  // @throws BranchException if it is a PropertyTree
  // @throws ClassException for any other class
  private String leaf(Object obj, String key) throws PropertyTreeException
  {
    if (obj == null)
      return null;
    else if (obj instanceof String)
      return (String)obj;
    else if (obj instanceof PropertyTree)
      throw new BranchException(key);
    else
      throw new ClassException(key + " '" + obj.getClass().toString() + "'");
  }


  private PropertyTree branch(Object obj, String key) throws PropertyTreeException
  {
    if (obj == null)
      return null;
    else if (obj instanceof PropertyTree)
      return (PropertyTree)obj;
    else if (obj instanceof String)
      throw new LeafException(key);
    else
      throw new ClassException(key + " '" + obj.getClass().toString() + "'");
  }


	private Object Insert ( Key keytree, Object value, String base ) throws PropertyTreeException
	{
	  Object obj = null;
	  String branchname = keytree.pop();
	  // Rejects empty segments such as those in ".a", "a..b" or "a.", and also the empty key "".
	  if (branchname.length() == 0)
	    throw new InvalidKeyException(branchname);
	    
	  base = FullKey( base, branchname );
	    
	  // Does the current branch already exist ?
	  obj = mapGet(branchname);

		if (obj == null)
		{
		  // A new value is placed only at the last segment; intermediate missing segments each get
		  // a fresh empty PropertyTree.
		  if (keytree.remainder == null)
		    mapPut(branchname, value);
		  else
		  {
  		  PropertyTree klpN = new PropertyTree();
  		  // Filled first, so a key refused further down leaves no empty branch behind.
  		  klpN.Insert(keytree, value, base);
  		  mapPut(branchname, klpN);
      }
		  // Nothing was replaced on this path, so there is no previous value to return.
		  return null;
		}

		if (keytree.remainder == null)
		{
		  obj = mapPut(branchname, value);
		}
		else
		{
	    // Throws LeafException when an existing segment on the path is a string, so a leaf is
	    // never silently turned into a branch.
	    obj = branch(obj, base).Insert(keytree, value, base);
		}
		return obj;
	}

	private static String FullKey(String base, String key)
  {
    if (base == null)
      return key;
    // Joins with SEP, e.g. FullKey("C1", "C2") gives "C1.C2"; a null base yields the bare key.
    return base + SEP + key;
  }

	private static Object Parse(String klist)
	{
	  // An empty string is kept as an empty leaf value, not an empty subtree.
	  if (klist.length() == 0)
	    return klist;
	    
	  int i;
	  TclList tl = new TclList(klist);
	  PropertyTree klp = new PropertyTree(tl.size());
	  for (i = 0; i < tl.size(); i++)
	  {
	    TclList tl2 = new TclList(tl.elementContentsAt(i));
	    // Any element that is not exactly a name/value pair means the text is not a keyed list, so
	    // the whole text is returned as a plain string leaf.
	    if (tl2.size() != 2)
	      return klist;

	    // The child's value is stored unparsed; parsing happens lazily in mapGet or explode.
	    klp.mapPut(tl2.elementAt(0), new UnparsedString(tl2.elementContentsAt(1)));
    }
    return klp;
  }
  
  private static Object Parse(UnparsedString upstr)
  {
    return Parse(upstr.string);
  }


////////////////////////////////////////////

	private class klElement
	{
		String key;
		Object value;
		
		klElement(String key, Object value)
		{
		  this.key = key;
			this.value = value;
		}

		/**
		* Map string into TclList form and return it
		*/
		public String toString()
		{
			TclList klTcl = new TclList(2);
			klTcl.addElement( key );
			// A nested PropertyTree value yields its own braced keyed-list form here, which is
			// what makes toString recursive.
			klTcl.addElement( value.toString() );
			return klTcl.toString();
		}
	}

////////////////////////////////////////////

  class klKeys implements Enumeration {
    int index;
    PropertyTree klP;
    
    klKeys( PropertyTree klp ) {
      index = 0;
      this.klP = klp;
    }
    
    public boolean hasMoreElements() {
      // The size is read live, so adding or removing elements during enumeration changes what is
      // returned.
      return index < klP.list.size();
    }
    
    public Object nextElement() {
      if (hasMoreElements()) {
        klElement node = (klElement)klP.list.get(index++);
        return node.key; 
      } else
        return null;
    }

  }
////////////////////////////////////////////

	private static class UnparsedString
	{
	  String string;
	  
	  UnparsedString(String string)
	  {
	    this.string = string;
	  }
	  
	  public String toString()
    {
      return string;
    } 
	}

////////////////////////////////////////////

	private class Key
	{
	  String remainder;
	  
	  Key(String key)
	  {
	    remainder = key;
	  }
	  
		String pop()
		{
	    String retstr;
	    
		  if (remainder == null)
		    return null;
		    
	    // Splits at the first SEP, e.g. "a.b.c" yields "a" and leaves "b.c".
	    int position = remainder.indexOf(SEP);
	    
	    if (position == -1)
	    {
	      retstr    = remainder;
	      remainder = null;
	      return retstr;
	    }
	    
	    retstr = remainder.substring(0, position);
	    remainder = remainder.substring(position + 1);
	    return retstr;
	  }

	  String popEnd()
	  {
	    String retstr;
	    
	    if (remainder == null)
	      return null;
	      
	    // Splits at the last SEP, e.g. "a.b.c" yields "c" and leaves "a.b".
	    int position = remainder.lastIndexOf(SEP);
	    
	    if (position == -1)
	    {
	      retstr = remainder;
	      remainder = null;
	      return retstr;
	    }
	    
	    retstr    = remainder.substring(position + 1);
	    remainder = remainder.substring(0, position);
	    return retstr;
		}
	}

/////////////////////////////////////////

  void explode( Explosion callbacks ) throws PropertyTreeException, CloverleafException
  {
    explode( callbacks, null );
  }

  /**
   * Depth-first walk in stored order; base is the dotted path of this level and is null at the
   * root.
   */
  void explode( Explosion callbacks, String base ) throws PropertyTreeException, CloverleafException
  {
    for (int i = 0; i < list.size(); i++) {
      klElement node = (klElement)list.get(i);
      String key = node.key;
      String fullkey = FullKey(base, key);

      // Get value
      if (node.value instanceof UnparsedString)
				  node.value = Parse((UnparsedString)(node.value));
      Object value = node.value;

      if (value instanceof PropertyTree) {
        PropertyTree klp = (PropertyTree)value;
        // The pre and post callbacks bracket the recursion, so a subclass can keep state such as
        // indentation per depth.
        callbacks.BranchPreCallback( base, key, klp );
        klp.explode(callbacks, fullkey);
        callbacks.BranchPostCallback( base, key, klp );
      } else if (value instanceof String) {
        callbacks.LeafCallback( base, key, (String)value );
      } else 
        throw new ClassException(key + " '" + value.getClass().toString() + "'");

    }
  }

////////////////////////////////////////////
    
  private class Explosion
  {
    void BranchPreCallback( String base, String key2, PropertyTree klPT ) throws CloverleafException
    {
      return; // default
    }

    void BranchPostCallback( String base, String key2, PropertyTree klPT ) throws CloverleafException
    {
      return; // default
    }

    void LeafCallback( String base, String key2, String value ) throws CloverleafException
    {
      return; // default
    }
  }

    
////////////////////////////////////////////
    
  private class PrettyishPrint extends Explosion
  {
    StringBuffer buf = new StringBuffer();
    String ind = "";
    
    PrettyishPrint( StringBuffer buf )
    {
      this.buf = buf;
    }

    void BranchPreCallback( String base, String key2, PropertyTree klPT ) throws CloverleafException
    {
      buf.append(ind + key2 + "\n");
      // One space of indentation per nesting level, which BranchPostCallback removes again.
      ind = ind + " ";
    }

    void LeafCallback( String base, String key2, String value ) throws CloverleafException
    {
      buf.append(ind + key2 + "=" + "'" + value + "'" + "\n");
    }

    void BranchPostCallback( String base, String key2, PropertyTree klPT ) throws CloverleafException
    {
      ind = ind.substring(0, ind.length() - 1);
    }

  }


////////////////////////////////////////////
    
  private class makeCopy extends Explosion
  {
    PropertyTree newklp;

    makeCopy( PropertyTree newklp )
    {
      this.newklp = newklp;
    }

    void BranchPreCallback( String base, String key2, PropertyTree klPT ) throws CloverleafException
    {
      // An empty branch has no leaf to rebuild it from, so it is copied as a new empty tree.
      if (klPT.isEmpty()) newklp.put(FullKey(base, key2), new PropertyTree());
    }

    void LeafCallback( String base, String key2, String value ) throws CloverleafException
    {
      // Rebuilds each leaf by its full dotted path; put() recreates the branches along it.
      newklp.put(FullKey(base, key2), value);
    }

  }

}
