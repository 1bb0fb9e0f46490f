/*
 * Wraps a TmaxNumberParam bean as a report parameter and offers a factory that builds a numeric
 * parameter with no project from a name, labels and a value.
 */
package com.welvoLio.params;

import com.maxcontrol.maxproject.TmaxNumberParam;
import com.calvevio.param.MaxNumberParamFace;
import com.welvoLio.components.Project;

public class NumberParamImpl extends ReportParam implements MaxNumberParamFace
{
	protected TmaxNumberParam paramInfo()
	{
		return ( TmaxNumberParam ) baseComponent;
	}

	public NumberParamImpl() throws Exception
	{
	}

	public NumberParamImpl( TmaxNumberParam paramInfo, Project project ) throws Exception
	{
		super( paramInfo, project );
	}


	/**
	 * The use-default flag is not set on this bean, but the value is still copied into the
	 * default. Any exception during wrapping or setting the default yields null.
	 */
	public static MaxNumberParamFace createNewParam( String paramName, String displayName, String description, String value )
	{
		TmaxNumberParam xmlValue = TmaxNumberParam.Factory.newInstance();

		xmlValue.setDescriptionText( description );
		xmlValue.setDisplayName( displayName );
		xmlValue.setFormatValue( false );
		xmlValue.setName( paramName );
		xmlValue.setValue( value );

		MaxNumberParamFace param = null;
		try
		{
			param = new NumberParamImpl( xmlValue, null );
			param.setDefValue( value );
		} catch( Exception e )
		{
			return null;
		}
		return param;
	}
}
