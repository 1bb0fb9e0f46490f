/*
 * Wraps a TmaxAnytypeParam XML bean as a report parameter. The typed accessor casts the inherited
 * baseComponent, and the static factory builds a new bean and wraps it with no project attached.
 */
package com.welvoLio.params;

import com.maxcontrol.maxproject.TmaxAnytypeParam;
import com.calvevio.param.MaxAnytypeParamFace;
import com.welvoLio.components.Project;

public class AnytypeParamImpl extends ReportParam implements MaxAnytypeParamFace
{
	protected TmaxAnytypeParam paramInfo()
	{
		return ( TmaxAnytypeParam ) baseComponent;
	}

	public AnytypeParamImpl() throws Exception
	{
	}

	public AnytypeParamImpl( TmaxAnytypeParam paramInfo, Project project ) throws Exception
	{
		super( paramInfo, project );
	}


	/**
	 * Builds an unformatted bean that uses its default and copies the given value into the default
	 * too. Any exception while wrapping or setting the default yields null instead of a parameter.
	 */
	public static MaxAnytypeParamFace createNewParam( String paramName, String displayName, String description, String value )
	{
		TmaxAnytypeParam xmlValue = TmaxAnytypeParam.Factory.newInstance();

		xmlValue.setDescriptionText( description );
		xmlValue.setDisplayName( displayName );
		xmlValue.setFormatValue( false );
		xmlValue.setName( paramName );
		xmlValue.setValue( value );
		xmlValue.setUseDefValue( true );

		MaxAnytypeParamFace param = null;
		try
		{
			param = new AnytypeParamImpl( xmlValue, null );
			param.setDefValue( value );
		} catch( Exception e )
		{
			return null;
		}
		return param;
	}
}
