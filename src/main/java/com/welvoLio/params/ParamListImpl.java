/*
 * Represents a parameter list as a directory of components and narrows lookups in it to
 * parameters.
 */
package com.welvoLio.params;

import com.maxcontrol.maxproject.TmaxParamList;
import com.calvevio.MaxBaseComponentFace;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.param.MaxParamListFace;
import com.welvoLio.components.Project;

public class ParamListImpl extends ReportParamDirectory implements MaxParamListFace
{
	TmaxParamList paramList()
	{
		return (TmaxParamList)baseComponent;
	}

	public ParamListImpl() throws Exception
	{
	}

	public ParamListImpl( TmaxParamList paramListInfo, Project project ) throws Exception
	{
		super( paramListInfo, project );
	}

	/** Выбрать параметр по полному имени
	 * @param name
	 * @return null - параметр не найден
	 * @throws Exception
	 */
	public MaxParamBaseFace findParam( String name ) throws Exception
	{
		// Null or empty names skip the lookup. A found item that is not a parameter also gives
		// null, so null means either absent or not a parameter.
		if( name != null && name.length() > 0 )
		{
			MaxBaseComponentFace item = findItem( name );

			if( item instanceof MaxParamBaseFace )
				return (MaxParamBaseFace)item;
		}

		return null;
	}

}
