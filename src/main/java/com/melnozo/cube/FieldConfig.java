package com.melnozo.cube;

import com.garlevik.Variant;
import com.elriLix.events.StringUtils;

/** 
 * Cube configuration field query and dropped to column field of Configuration
 * fields. 
 */
public class FieldConfig 
{		
	public Variant LinkValue;
	public String LinkFiled = null;
	
	// displayed field name
	private String displayName;
	
	// real field name
	private String fieldName; 
	
	// alias field name
	private String aliasName;
	
	// statistics mode
	private int calcType = 0;
	
	// data type(date, number, string)
	private int dataType = 3;
	
	// format string
	private String formatString; 

	/**
	 * The constructor overrides the field initializers, so calcType starts at 1 rather than 0,
	 * while dataType keeps 3. Each instance gets its own LinkValue.
	 */
	public FieldConfig()
	{
		LinkValue = new Variant();
		
		calcType = 1;
		formatString = "########0.00##";
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = StringUtils.Trim(aliasName);
	}

	public int getCalcType() {
		return calcType;
	}

	public void setCalcType(int calcType) {
		this.calcType = calcType;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * The alias is filled in only while it is null or empty. Set a custom alias before the field
	 * name, and note that renaming the field later leaves an earlier alias as it was.
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = StringUtils.Trim(fieldName);

		// the alias defaults to the field name
		if (this.aliasName == null || this.aliasName.length() <= 0)
			this.aliasName = StringUtils.Trim(fieldName);
	}

	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}
}
