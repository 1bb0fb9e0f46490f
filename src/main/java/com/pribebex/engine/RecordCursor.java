/*
 * A record cursor with fixed default behaviour: it reports no name, no values and no records,
 * accepts every field name and ignores writes.
 */
package com.pribebex.engine;

import com.garlevik.Variant;

/**
 * 记录游标
 */
public class RecordCursor {
	
	 public void First()
	   {
	   }

	   public  String getName()
	   {
	     return null;
	   }

	   public boolean Next()
	   { 
		   return false; 
	   }
	   /**
	    * Eof is always true, so a loop of First followed by while not Eof runs zero times.
	    */
	   public boolean Eof()
	   { 
		   return true; 
	   }

	   public String FieldValue(String fieldName)
	   {
	     return null;
	   }

	   public void     FieldValue(String fieldName,Variant i_value)
	   {
		}

	   public  boolean checkField(String fieldName)
	   {
	     return true;
	   }

	   public int  FieldType(String i_field)
	   {
	      return 0;
	   }

}
