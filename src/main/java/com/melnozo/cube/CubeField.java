/*
 * Describes one cube field (dimension) through trimmed column names, display labels, hierarchy
 * links, sort and wrap settings and a forecasting block. Instances come from CubeFieldList.Add,
 * which passes in the list so the field picks up that list's cube at construction. Assign copies
 * another field's settings into this one. It writes the forecasting values into the field's own
 * ForecastSettings object, so each field keeps a separate forecasting instance.
 */
package com.melnozo.cube;

import com.pribebex.engine.RecordCursor;
import com.elriLix.events.StringUtils;

public class CubeField {
	private String fieldName;
	private String aliasName;
	private RecordCursor dataSet;
	private OlapCube olapCube;
	private int wrapTo=0;
	private int sorting=0;
	private String keyField;
	private String lookupField;
	private String nullName;
	private String unknownName;
	private boolean enabled;
	private String parentField;
	private String descriptionField;
	private String displayName;
	private ForecastSettings forecasting;
	private String sonField;
	private String parentRule;
	private String indexKeyField;
	private int emptyItems=2;
	/**
	 * Sets the defaults a new field starts with: enabled, the two placeholder labels and
	 * forecasting off. It also sets emptyItems to 0, which replaces the field initializer's 2. The
	 * cube is read from the list once here, so a later CubeFieldList.setOlapCube does not reach
	 * fields that already exist.
	 */
	public CubeField(CubeFieldList cubeFieldList) {
		olapCube=cubeFieldList.getOlapCube();
		nullName="[Null]";
		unknownName="[UNKNOWN]";
		enabled=true;
		forecasting=new ForecastSettings();		
		emptyItems=0;
	}	
	public String getAliasName() {
		return aliasName;
	}
	/**
	 * Overwrites displayName as well, so calling setDisplayName before this loses the display
	 * name; set the alias first.
	 */
	public void setAliasName(String value) {
		aliasName=StringUtils.Trim(value);
		displayName=aliasName;
	}
	public OlapCube getOlapCube() {
		return olapCube;
	}
	public void setOlapCube(OlapCube value) {
		olapCube = value;
	}
	public RecordCursor getDataSet() {
		return dataSet;
	}
	public void setDataSet(RecordCursor value) {
		dataSet = value;
	}
	public String getDescriptionField() {
		return descriptionField;
	}
	public void setDescriptionField(String value) {
		descriptionField=StringUtils.Trim(value);
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String value) {
		displayName=StringUtils.Trim(value);
	}
	public int getEmptyItems() {
		return emptyItems;
	}
	public void setEmptyItems (int value) {
		emptyItems = value;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled (boolean value) {
		enabled = value;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String value) {
		fieldName=StringUtils.Trim(value);
	}
	public ForecastSettings getForecasting() {
		return forecasting;
	}
	/**
	 * Copies into the existing forecasting object instead of keeping the argument, so a reference
	 * taken earlier from getForecasting stays live and later changes to the argument do not affect
	 * this field.
	 */
	public void setForecasting(ForecastSettings value) {
		forecasting.Assign(value);		
	}
	public String getKeyField() {
		return keyField;
	}
	public void setKeyField(String value) {
		keyField=StringUtils.Trim(value);
	}
	public String getLookupField() {
		return lookupField;
	}
	public void setLookupField(String value) {
		lookupField=StringUtils.Trim(value);
	}
	public String getNullName() {
		return nullName;		
	}
	/**
	 * Unlike the column-name setters, the two placeholder labels and the son, parent-rule and
	 * index-key fields are stored without trimming.
	 */
	public void setNullName(String value) {
		nullName = value;
	}
	
	public String getParentField() {
		return parentField;
	}
	
	public void setParentField(String value) {
		parentField=StringUtils.Trim(value);
	}
	
	public int getSorting() {
		return sorting;		
	}
	public void setSorting(int value) {
		sorting = value;
	}
	
	public String getUnknownName() {
		return unknownName;
	}
	public void setUnknownName(String value) {
		unknownName = value;
	}
	
	public int getWrapTo() {
		return wrapTo;
	}
	public void setWrapTo(int value) {
		wrapTo = value;
	}
	public String getSonField() {
		return sonField;
	}
	public void setSonField(String value) {
		sonField = value;
	}
	public String getParentRule() {
		return parentRule;
	}
	public void setParentRule(String value) {
		parentRule = value;
	}
	public String getIndexKeyField() {
		return indexKeyField;
	}
	public void setIndexKeyField(String value) {
		indexKeyField = value;
	}
	/**
	 * Does nothing when Source is not a CubeField. olapCube and emptyItems are not copied. dataSet
	 * is copied by reference, so both fields share one cursor. Fields are assigned directly, so
	 * setAliasName's overwrite of displayName does not happen here.
	 */
	public void Assign(Object Source) {
		if ( Source instanceof CubeField) {
			this.dataSet = ((CubeField) Source).getDataSet();
			this.fieldName = ((CubeField) Source).getFieldName();
			this.keyField = ((CubeField) Source).getKeyField();
			this.lookupField = ((CubeField) Source).getLookupField();
			this.aliasName = ((CubeField) Source).getAliasName();
			this.sonField = ((CubeField) Source).getSonField();
			this.parentField = ((CubeField) Source).getParentField();
			this.parentRule = ((CubeField) Source).getParentRule();
			this.indexKeyField = ((CubeField) Source).getIndexKeyField();
			this.descriptionField = ((CubeField) Source).getDescriptionField();
			this.displayName = ((CubeField) Source).getDisplayName();
			this.wrapTo = ((CubeField) Source).getWrapTo();
			this.sorting = ((CubeField) Source).getSorting();
			this.enabled = ((CubeField) Source).isEnabled();
			this.nullName = ((CubeField) Source).getNullName();
			this.unknownName = ((CubeField) Source).getUnknownName();
			// Each forecasting value is set one by one, so this field keeps its own
			// ForecastSettings instance instead of sharing the source's.
			forecasting.setEnabled(((CubeField) Source).forecasting.isEnabled());
			forecasting.setMethod(((CubeField) Source).forecasting.getMethod());
			forecasting.setPrecedingName(((CubeField) Source).forecasting.getPrecedingName());
			forecasting.setConsequentName(((CubeField) Source).forecasting.getConsequentName());
		}
	}
}
