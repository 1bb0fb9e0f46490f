/*
 * Describes one exported data column: a lower-cased name, a storage type, a width and, for
 * large-object kinds, a subtype and a logical type. The constructor and setFieldtype map the
 * incoming type in the same way: Binary, Text and Clob all get the storage type "bin.hex", and the
 * logical type keeps which of the three it was. The is*Field checks read the logical type, while
 * isBigField reads the subtype and storage type.
 */
package com.elriLix.export;

import com.calvevio.datasource.MaxDataSourceFieldFace;

/**
 * @description 字段类型
 *
 */
public class DataField implements MaxDataSourceFieldFace{
	
	private String fieldName="";//字段名称
	
	private String fieldType ="";//字段类型
	
	private int fieldWidth =0;//字段宽度
	
	/*
	 * 特殊字段类型
	 * blob 子类型:Binary
	 * clob 子类型:Text
	 * text 子类型:Text
	 */
	private String subtype = null;
	
	/**
	 * Holds the requested kind (Binary, Text, Clob or the passed type), whereas fieldType may
	 * collapse several kinds into "bin.hex".
	 */
	private String logicalType = null;//真实的值
	
	/**
	 * 构建器
	 */
	public DataField(){}
	
	public DataField(String fieldName, String fieldType,int fieldWidth,String params){
		this.fieldName = fieldName;
		// A null name stays null; it is not replaced by "".
		if(this.fieldName!=null )this.fieldName=this.fieldName.toLowerCase();
		if("Binary".equalsIgnoreCase(fieldType)){
			subtype = "Binary";
			this.fieldType = "bin.hex";
			logicalType = "Binary";
		}else if("Text".equalsIgnoreCase(fieldType)){
			subtype = "Text";
			this.fieldType = "bin.hex";
			logicalType = "Text";
		}else if("Clob".equalsIgnoreCase(fieldType)){
			subtype = "Text";
			this.fieldType = "bin.hex";
			logicalType = "Clob";
		}else if("String".equalsIgnoreCase(fieldType)){
			this.fieldType = "string";
			logicalType = "string";
		}else{ 
			// Unrecognised types are kept with their original case here, unlike setFieldtype,
			// which lowercases first.
			this.fieldType = fieldType;
			logicalType = fieldType;
		}
		this.fieldWidth = fieldWidth;
		if(params!=null && params.length()>0){
			
		}
	}
	
	/**
	 * 返回字段名称
	 * @return
	 */
	public String getFieldname() {
		return fieldName;
	}
	
	/**
	 * 设置字段名称
	 * @param fieldname
	 */
	public void setFieldname(String fieldname) {
		// Null or empty names are stored as given rather than defaulted.
		if(fieldname!=null && fieldname.length()>0)fieldname=fieldname.toLowerCase();
		this.fieldName = fieldname;
	}
	
	/**
	 * 返回字段类型
	 * @return
	 */
	public String getFieldtype() {
		return fieldType;
	}
	
	/**
	 * 返回字段宽度
	 * @return
	 */
	public int getFieldwidth() {
		// A width is reported only for string columns; every other type yields -1 whatever was
		// stored, e.g. an "int" field with width 10 returns -1.
		if("string".equalsIgnoreCase(fieldType)){
			return fieldWidth;
		}else{
			return -1;
		}
	}
	
	/**
	 * 设置字段宽度
	 * @param fieldWidth
	 */
	public void setFieldwidth(int fieldWidth) {
		 this.fieldWidth = fieldWidth;
	}
	
	/**
	 * 设置字段类型
	 * @param fieldtype
	 */
	public void setFieldtype(String fieldtype) {
		// A null or empty type defaults to "string", and lowercasing means "String" ends up as
		// "string" through the final branch.
		if(fieldtype!=null && fieldtype.length()>0)fieldtype=fieldtype.toLowerCase();
		else fieldtype="string";
		if("Binary".equalsIgnoreCase(fieldtype)){
			subtype = "Binary";
			this.fieldType = "bin.hex";
			logicalType = "Binary";
		}else if("Text".equalsIgnoreCase(fieldtype)){
			subtype = "Text";
			this.fieldType = "bin.hex";
			logicalType = "Text";
		}else if("Clob".equalsIgnoreCase(fieldtype)){
			subtype = "Text";
			this.fieldType = "bin.hex";
			logicalType = "Clob";
		}else{
			this.fieldType = fieldtype;
			logicalType = fieldtype;
		}
	}
	
	/**
	 * 是否blob字段
	 * @return
	 */
	public boolean isBolbField(){
		if(logicalType!=null){
			if(logicalType.equalsIgnoreCase("Binary")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否text字段
	 * @return
	 */
	public boolean isTextField(){
		if(logicalType!=null){
			if(logicalType.equalsIgnoreCase("Text")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否clob字段
	 * @return
	 */
	public boolean isClobField(){
		if(logicalType!=null){
			if(logicalType.equalsIgnoreCase("Clob")){
				return true;
			}
		}
		return false;
	}

	public String getSubtype(){
		return subtype;
	}
	/**
	 * 是否大对象字段（拟写文件）
	 * @return
	 */
	public boolean isBigField(){
		// True only for the Binary, Text and Clob mappings, the only paths that set a subtype
		// together with "bin.hex".
		if(subtype!=null){
			if(fieldType.equalsIgnoreCase("bin.hex")){  
				return true;
			}
		}
		return false;
	}
	
}
