/*
 * Holds the cube's fields in a raw LinkedList bound to one OlapCube. Add creates each new field
 * with that cube.
 */
package com.melnozo.cube;

import java.util.LinkedList;

public class CubeFieldList extends LinkedList
{
	private static final long serialVersionUID = 1092437778641728344L;
	private OlapCube olapCube;
	public CubeFieldList(OlapCube cube)
	{
		super();
		this.olapCube=cube;
	}
	public OlapCube getOlapCube()
	{
		return olapCube;
	}
	public void setOlapCube(OlapCube olapCube)
	{
		this.olapCube=olapCube;
	}
	/**
	 * The cast throws ClassCastException if a non-CubeField was put in through the raw list
	 * methods.
	 */
	public CubeField getItem(int index) {
		return (CubeField)get(index);
	}
	public void setItem(int index,CubeField value) {
		set(index, value);
	}
	// Counts only the enabled fields.
	public int getRealCount()
	{
		int n=0;
		for(int i=0;i<size();i++)
		{
			CubeField field= getItem(i);
			if(field.isEnabled())
			    n++;
		}
		return n;
	}
	/**
	 * Creates the field with this list, so it takes this list's current cube, appends it at the
	 * end and returns it.
	 */
	public CubeField Add()
	{
		CubeField one = new CubeField(this);
		add(one);
		return one;
	}
     
}
