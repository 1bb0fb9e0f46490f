/*
 * Adapts a JDBC ResultSet to the RecordCursor interface, reading column metadata once at
 * construction into a map from lower-cased column names to numeric field type codes. Callers step
 * through rows with Eof, which both advances the result set and clears the per-row value cache.
 * They then read columns with FieldValue, which fills a Variant using the stored type code and a
 * value fetched at most once per row. String values pass through StringHelper2.CodeTran with the
 * from and to codes given to the two setters, so those setters must be called before the first
 * read for the conversion to apply.
 */
package com.welvoLio.datasource;

import com.garlevik.DataTypes;
import com.garlevik.ObjectConst;
import com.garlevik.Variant;
import com.torvemex.util.StringHelper2;
import com.pribebex.engine.RecordCursor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class ResultSetDataSource extends RecordCursor {

	private ResultSet resultSet = null;
	private ResultSetMetaData metaData = null;
	private String name = null;
	/**
	 * Keys are lower-cased column names, which makes lookups case-insensitive; a later column with
	 * the same lower-cased name overwrites an earlier one's type.
	 */
	private java.util.HashMap fieldTypes = new java.util.HashMap();
	/**
	 * Per-row cache of fetched values, also keyed by lower-cased name; it must be cleared on every
	 * row move, or values from the previous row would be returned.
	 */
	private java.util.HashMap fieldValues = new java.util.HashMap();
    private String dataFromCode=null;
    private String dataToCode=null;

public ResultSetDataSource(
    java.sql.ResultSet rs,
    String _name)
	throws Exception {
	super();
	resultSet = rs;
	name = _name;
	loadMetaData();
}

	public String getName(){
		return name;
	}

	private void loadMetaData()  throws Exception {
		metaData = resultSet.getMetaData();
		mapColumnTypes();
	}
	/**
	 * Rewinds a scrollable result set; a forward-only one stays where it is.
	 */
	public void First(){
		try {
			if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY)
				resultSet.beforeFirst();
		} catch (Exception e){
		}
	}

	/**
	 * Moves the result set forward one row on every call; returns true once next() finds no row or
	 * throws, so the usual loop is while (!Eof()) then read fields.
	 */
	public boolean Eof(){

		try {
			fieldValues.clear();
			return !resultSet.next();
		} catch (Exception e){
			return true;
		}
	}

	// field type codes: 1 text/binary, 3 integer, 6 decimal, 11 date/time
	private void mapColumnTypes() throws Exception {
		int fieldType = 0;
		for (int i=1; i<=metaData.getColumnCount() ;i++){
			int iType = metaData.getColumnType(i);
			String columnName = metaData.getColumnName(i).toLowerCase();
			switch (iType){
				case java.sql.Types.TINYINT:
				case java.sql.Types.BIGINT:
				case java.sql.Types.INTEGER:
				case java.sql.Types.SMALLINT:
					fieldType = 3;
					break;
				case java.sql.Types.LONGVARBINARY:
				case java.sql.Types.VARBINARY :
				case java.sql.Types.BINARY :
				case java.sql.Types.BLOB :
					fieldType = 1;
					break;
				case java.sql.Types.LONGVARCHAR:
					fieldType = 1;
					break;
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
					fieldType = 1;
					break;
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.FLOAT:
				case java.sql.Types.REAL:
				case java.sql.Types.DOUBLE:
					fieldType = 6;
					break;
				case java.sql.Types.DATE:
				case java.sql.Types.TIME:
				case java.sql.Types.TIMESTAMP:
					fieldType = 11;
					break;
				case java.sql.Types.CLOB :
					fieldType = 1;
					break;
				default :
					fieldType = 1;
			}
			fieldTypes.put(columnName, ObjectConst.getInteger(fieldType));
		}
	}

	public boolean checkField(String fieldName){
		if (fieldName==null || fieldName.length()<=0){
			return false;
		}
		fieldName = fieldName.toLowerCase();
		Object fieldKey = fieldTypes.get(fieldName);
		if (fieldKey==null){
			return false;
		} else {
			return true;
		}
	}

	private int lookupType(String fieldName) throws Exception {
		if (fieldName==null || fieldName.length()<=0){
			return 1;
		}
		fieldName = fieldName.toLowerCase();
		Object result = fieldTypes.get(fieldName);
		if (result==null){
			return 1;
		} else {
			return ((Integer)result).intValue();
		}

	}

	private Object fetchValue(String fieldName) throws Exception {
		if (fieldName==null || fieldName.length()<=0){
			return null;
		}
		fieldName = fieldName.toLowerCase();
		Object result = null;
		// containsKey is used rather than a null check, so a SQL NULL is cached too and not
		// fetched again for the same row.
		if (fieldValues.containsKey(fieldName)){
			return fieldValues.get(fieldName);
		}
		try {
			result = resultSet.getObject(fieldName);
			if (result instanceof String){
				result = StringHelper2.CodeTran(String.valueOf(result),dataFromCode,dataToCode);
			}
		} catch (Exception e){
			throw new Exception("取字段:"+fieldName+" 错误："+e);
		}

		fieldValues.put(fieldName, result);
		return result;

	}

	public void FieldValue(String fieldName, Variant value){
		// Unknown or empty names yield a null Variant; for example an INTEGER column ID is stored
		// as code 3 under the key id and is set as varInteger.
		if (!checkField(fieldName)){
			value.setIsNull();
		} else {
			try {
				int fieldType = lookupType(fieldName);
				Object val = fetchValue(fieldName);
				int variantType = DataTypes.varString;
				if (fieldType==11){
					variantType = DataTypes.varDate;
				} else if (fieldType==3){
					variantType = DataTypes.varInteger;
				} else if (fieldType==6){
					variantType = DataTypes.varDouble;
				} else if (fieldType==5){
					variantType = DataTypes.varBoolean;
				}
				value.setType(variantType);
				value.setValue(val);
			} catch (Exception e){
				// On failure the Variant keeps whatever type and value it already had.
				e.printStackTrace();
			}
		}
	}

	public int FieldType(String fieldName){
		try {
			return lookupType(fieldName);
		} catch (Exception e){
			return 1;
		}		
	}
	/**
	 * Only drops the cached values and reports no further row; moving through rows is done by Eof.
	 */
	public boolean Next(){
		fieldValues.clear();
		return false;
	}

    public void setDataFromCode(String dataFromCode) {
        this.dataFromCode = dataFromCode;
    }

    public void setDataToCode(String dataToCode) {
        this.dataToCode = dataToCode;
    }
}
