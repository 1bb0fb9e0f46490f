/*
 * Codes for how a drilled item is treated: marked disabled, highlighted or removed. getType maps a
 * name to its code and defaults to highlighting.
 */
package com.pribebex.engine;

public  class DrillItemMode
{
	public static final int diMarkDisabled = 0;
	public static final int diHighLight = 1;
	public static final int diRemove = 2;
	
	/**
	 * The dei codes carry the same numbers as the di codes above, and only the dei names are
	 * parsed by getType.
	 */
	public static final int deiMarkDisabled = 0;
	public static final int deiMarkHighLight = 1;
	public static final int deiRemoveFromCube = 2;
	/**
	 * 得到类型
	 */
	public static int getType(String typeName)
	   {
	     // Null or empty text yields the highlight code, 1, not 0.
	     if (typeName==null||typeName.length()<=0)
	       return deiMarkHighLight;
	       
	     if(typeName.equalsIgnoreCase("deiMarkDisabled"))
	    		   return deiMarkDisabled;
	     if(typeName.equalsIgnoreCase("deiMarkHighLight"))
    			{
	    	 return deiMarkHighLight;
    			}
	     if(typeName.equalsIgnoreCase("deiRemoveFromCube"))
    		{
	    	 	return deiRemoveFromCube;
    		}
	     
	     
	        // Unknown names, including the di names, fall back to deiMarkHighLight.
	        return deiMarkHighLight;
	   }
}
