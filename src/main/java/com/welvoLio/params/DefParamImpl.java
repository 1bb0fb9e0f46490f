/*
 * Supplies a parameter value: the stored value from the base class when there is one, otherwise a
 * value computed from the current clock according to the bean's numeric tag. The parameter can
 * also write itself out as a standalone TmaxDefParam XML element, appending the instance ID to its
 * name while keeping the original name as useName.
 */
package com.welvoLio.params;

import com.maxcontrol.maxproject.TmaxDefParam;
import com.calvevio.param.MaxDefParamFace;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;
import com.welvoLio.components.Project;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DefParamImpl extends ReportParam implements MaxDefParamFace
{
	protected TmaxDefParam defparamInfo()
	{
		return ( TmaxDefParam ) baseComponent;
	}

	public DefParamImpl() throws Exception
	{
	}

	public DefParamImpl( TmaxDefParam paramInfo, Project project ) throws Exception
	{
		super( paramInfo, project );
	}

	/** Дать значение по умолчанию.
	 * @return
	 */
	public synchronized String getValue( boolean doFormat, String defValue )
	{
		// doFormat is ignored, so the base lookup always runs unformatted; only a null result
		// falls through to the tag-based value.
		String value = super.getValue( false, defValue );

		if( value == null )
		{
			value = formatDateByTag();
		}

		return value;
	}

	/**
	 * Builds strings from unpadded calendar fields, then parses and reformats them with
	 * SimpleDateFormat so month, day and time parts get two digits. A parse failure silently keeps
	 * the unpadded string. Tags 1 to 7 give the day, date-time, year, quarter, month, and the
	 * first and last day of the month; 8 and 9 give fixed characters, and any other tag gives
	 * null.
	 */
	private String formatDateByTag()
	{
		String value = null;
		Calendar cal = Calendar.getInstance();
		Date now = new Date();
		cal.setTime( now );
		int year = cal.get( Calendar.YEAR ); // возвращает текущий год
		// Calendar months start at zero, so one is added; the later cases rely on the range 1 to
		// 12, including the days array index.
		int month = cal.get( Calendar.MONTH ) + 1; // возвращает порядковый номер текущего месяца
		int day = cal.get( Calendar.DAY_OF_MONTH ); // возвращает текущий день месяца
		int hour = cal.get( Calendar.HOUR_OF_DAY );
		int minute = cal.get( Calendar.MINUTE );
		int second = cal.get( Calendar.SECOND );
		DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
		DateFormat datatimeFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		switch( defparamInfo().getTag() )
		{
			case 1: //day
				value = new StringBuffer().append( year ).append( "-" ).append( month ).append( "-" ).append( day ).toString();
				try
				{
					value = dateFormat.format( dateFormat.parse( value ) );
				} catch( Exception e )
				{
				}
				break;
			case 2: //datetime
				value = new StringBuffer().append( year ).append( "-" ).append( month ).append( "-" ).append( day ).append( " " ).append( hour ).append( ":" ).append( minute ).append( ":" ).append( second ).toString();
				try
				{
					value = datatimeFormat.format( datatimeFormat.parse( value ) );
				} catch( Exception e )
				{
				}
				break;
			case 3: //year
				value = Integer.toString( year );
				break;
			case 4: //quater
				// Exactly one range matches; for example, month 5 falls in the second and gives
				// "2".
				if( month >= 1 && month <= 3 ) //1 квартал
					value = "1";
				if( month >= 4 && month <= 6 ) //2 квартал
					value = "2";
				if( month >= 7 && month <= 9 ) //3 квартал
					value = "3";
				if( month >= 10 && month <= 12 ) //4 квартал
					value = "4";
				break;
			case 5: //month
				value = Integer.toString( month );
				break;
			case 6: //fmonth
				value = new StringBuffer().append( year ).append( "-" ).append( month ).append( "-01" ).toString();
				try
				{
					value = dateFormat.format( dateFormat.parse( value ) );
				} catch( Exception e )
				{
				}
				break;
			case 7: //lmonth
				int[] days = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
				int mondays = days[month - 1];
				// Gregorian leap rule: divisible by 4 and not a century unless divisible by 400,
				// so February gets 29 days only in those years.
				if( year % 4 == 0 && !(year % 100 == 0 && year % 400 != 0) )
					if( month == 2 ) //февраль
						mondays++;

				value = new StringBuffer().append( year ).append( "-" ).append( month ).append( "-" ).append( mondays ).toString();
				try
				{
					value = dateFormat.format( dateFormat.parse( value ) );
				} catch( Exception e )
				{
				}
				break;
			case 8:
				value = ":";
				break;
			case 9:
				value = "?";
				break;
			default:
				break;
		}
		return value;
	}

	protected void _toXmlText( StringBuffer out, Object ctx )
	{
		XmlOptions xmlOptions = new XmlOptions();
		TmaxDefParam xmlValue = TmaxDefParam.Factory.newInstance();

		xmlValue.setDescriptionText( defparamInfo().getDescriptionText() );
		xmlValue.setDisplayName( defparamInfo().getDisplayName() );
		if( getInstanceID() != null ) //дать новый идентификатор
			xmlValue.setName( new StringBuffer().append( defparamInfo().getName() ).append( getInstanceID() ).toString() );
		else
			xmlValue.setName( defparamInfo().getName() );

		xmlValue.setUseName( defparamInfo().getName() );
		xmlValue.setUseDefValue( true );
		// ctx is cast to String and used as the default value, so callers must pass a String or
		// null.
		xmlValue.setValue( getValue( false, ( String ) ctx ) );
		xmlValue.setTag( defparamInfo().getTag() );

		// saveOuter with a synthetic TmaxDefParam element makes the text a complete element; it is
		// encoded as UTF-8 and followed by a line separator.
		xmlOptions.setSaveSyntheticDocumentElement( XmlBeans.getQName( "", "TmaxDefParam" ) );
		xmlOptions.setSaveOuter();

		xmlOptions.setCharacterEncoding( "utf-8" );
		String xmlStr = xmlValue.xmlText( xmlOptions );

		out.append( xmlStr );
		out.append( AppConstants.LINE_SEPARATOR );
	}
}
