/*
 * Raw Hashtable that casts each key to String on put and get, so any non-String key throws
 * ClassCastException.
 */
package com.galvitor.symbol;

import java.util.Hashtable;

/**
 * Hashtable whose keys must be strings.
 */
public class SymbolTable extends Hashtable
{
   private static final long serialVersionUID = -1192898221311853572L;

   @Override
public Object put( Object key, Object value )
   {
      return super.put( (String)key, value );
   }

   @Override
public Object get( Object key )
   {
      return super.get( (String)key );
   }
   
}
