/*
 * Wraps a TmaxArrayParam bean as a report parameter whose formatted value is enclosed in
 * parentheses. The bean's item type decides whether elements count as numbers or strings, and a
 * static factory creates a standalone parameter with no project.
 */
package com.welvoLio.params;

import com.maxcontrol.maxproject.TmaxArrayParam;
import com.calvevio.param.MaxArrayParamFace;
import com.welvoLio.components.Project;

public class ArrayParamImpl extends ReportParam implements MaxArrayParamFace
{
	protected TmaxArrayParam paramInfo()
	{
		return ( TmaxArrayParam ) baseComponent;
	}

	public ArrayParamImpl() throws Exception
	{
	}

	public ArrayParamImpl( TmaxArrayParam paramInfo, Project project ) throws Exception
	{
		super( paramInfo, project );
	}

	/** Текущее значение параметра в человеческом виде
	 * @return
	 */
	public synchronized String getValue( boolean doFormat, String defValue )
	{
		String tmp = super.getValue( doFormat, defValue );

		// Parentheses are added only when formatting is requested, the bean allows formatting and
		// the base value is not null; for example, a base value of 1,2,3 becomes (1,2,3).
		if( doFormat && getFormatValue() && tmp != null )
		{
			tmp = new StringBuffer( "(" ).append( tmp ).append( ")" ).toString();
		}

		return tmp;
	}

	/** Для параметров типа "array" вернет true,
	 *  если элементы массива имеют тип number.
	 * @return
	 */
	public boolean itemIsNumber()
	{
		String tmp = paramInfo().getItemType();

		// An unset or empty item type counts as numeric, so this returns true in that case, while
		// itemIsString returns false for the same bean.
		if( tmp != null && tmp.length() > 0 )
		{
			return tmp.equalsIgnoreCase( "paNumber" );
		} else
		{
			return true;
		}
	}

	/** Для параметров типа "array" вернет true,
	 *  если элементы массива имеют тип string.
	 * @return
	 */
	public boolean itemIsString()
	{
		String tmp = paramInfo().getItemType();

		if( tmp != null && tmp.length() > 0 )
		{
			return tmp.equalsIgnoreCase( "paString" );
		} else
		{
			return false;
		}
	}

	public static MaxArrayParamFace createNewParam( String paramName, String displayName, String description, String value )
	{
		TmaxArrayParam xmlValue = TmaxArrayParam.Factory.newInstance();

		xmlValue.setDescriptionText( description );
		xmlValue.setDisplayName( displayName );
		xmlValue.setFormatValue( false );
		xmlValue.setName( paramName );
		xmlValue.setUseDefValue( true );
		xmlValue.setValue( value );

		MaxArrayParamFace param = null;
		try
		{
			// The given value also becomes the default; any exception while wrapping or setting it
			// makes the factory return null rather than throw.
			param = new ArrayParamImpl( xmlValue, null );
			param.setDefValue( value );
		} catch( Exception e )
		{
			return null;
		}
		return param;
	}

}
