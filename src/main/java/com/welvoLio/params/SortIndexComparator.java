/*
 * Orders parameters by ascending sort index; elements that are not MaxParamBaseFace make the cast
 * throw.
 */
package com.welvoLio.params;

import com.calvevio.param.MaxParamBaseFace;

import java.util.Comparator;

public class SortIndexComparator implements Comparator
{
	public int compare( Object object, Object object1 )
	{
		return ( ( MaxParamBaseFace ) object ).getSortIndex() - ( ( MaxParamBaseFace ) object1 ).getSortIndex();
	}

	public boolean equals( Object object )
	{
		// Only the same instance counts as equal.
		if( this == object )
			return true;

		return false;
	}

}
