/*
 * Exposes one OLAP entry of a project. It derives the .xml definition and .cub file paths under
 * the project's "olaps" folder, parses the XML once into olapMain, and builds analysis models and
 * per-dimension filter parameters from it. Dimension and measure data sources are resolved by name
 * through the project's data source list, using the name collections stored under DimDataSources
 * and MeaDataSources; the OLAP's own data source, when found, is added to the measure sources.
 * Parameters are gathered from each resolved source that supplies custom params.
 */
package com.pelnovia.olapinfo;

import com.maxcontrol.maxolap.TmaxCubMap;
import com.maxcontrol.maxolap.TmaxCubMapList;
import com.maxcontrol.maxolap.TmaxDimension;
import com.maxcontrol.maxolap.TmaxDimensionList;
import com.maxcontrol.maxolap.TmaxOLAPDocument;
import com.maxcontrol.maxproject.TmaxOLAPInfo;
import com.maxolap.info.MaxAnalyModelFace;
import com.maxolap.info.MaxOLAPInfoFace;
import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.datasource.MaxDataSourceListFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.param.MaxParamListFace;
import com.torvemex.util.StringHelper2;
import com.welvoLio.components.Project;
import com.welvoLio.components.ProjectComponent;
import com.pelnovia.props.PropertyParser;
import com.pelnovia.props.HexStreamReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>Title: OlapInfo Component</p>
 * <p>Description: OlapInfo Component</p>
 */

public class OlapInfoComponent extends ProjectComponent implements MaxOLAPInfoFace {
	private MaxRootDataSourceFace[] dimSources = null;
	private MaxRootDataSourceFace[] measSources = null;
	private TmaxOLAPDocument olapDocument = null;
	/**
	 * Stays null until loadOLAPFile parses the definition successfully.
	 */
	public TmaxOLAPDocument.TmaxOLAP olapMain = null;
	private MaxRootDataSourceFace olapDataSource = null;
	private MaxAnalyModelFace[] analyModels = null;
	private String cubName = null;
	/**
	 * Null until getDimParamArray finishes building it for the first time.
	 */
	private LinkedHashMap dimParamMap = null; //Map <-- <dimName, dimParams> dimName是别名（若有），若无为fieldName
	
	
	protected TmaxOLAPInfo OLAPInfo() {
		return (TmaxOLAPInfo)super.baseComponent;
	}
	
	public OlapInfoComponent() throws Exception {
	}
	
		
	public OlapInfoComponent(TmaxOLAPInfo olapInfo, Project project)throws Exception {
		super(olapInfo,project);
	}
	
	/**
	 * Any non-null cubName is used here, even an empty one, while getCubName falls back to the
	 * OLAP name when cubName is empty; e.g. OLAP name "sales" with no cubName gives "<olaps
	 * dir>sales.cub".
	 */
	public String getCubFileName() {
		String cubFileName = null;
		if (cubName == null) {
			cubFileName = StringHelper2.getAbstractPath(thisProject.getRealPath() + "olaps") + OLAPInfo().getOLAPName() + ".cub";
		} else {
			cubFileName = StringHelper2.getAbstractPath(thisProject.getRealPath() + "olaps") + cubName + ".cub";
		}
		
		
		return cubFileName;
	}
	
	public void setCubName(String cubNameValue) {
		this.cubName = cubNameValue;
	}
	
	public String getCubName() {
		if (cubName != null && cubName.length() > 0) return cubName;
		
		return OLAPInfo().getOLAPName();
	}

	public String getOLAPFileName() {		
		return StringHelper2.getAbstractPath( thisProject.getRealPath() + "olaps" ) + OLAPInfo().getOLAPName() + ".xml";
	}	
	
	public String getABSFileName() {		
		return OLAPInfo().getOLAPName();
	}

	public boolean getCreateCub() {
		return OLAPInfo().getCreateCub();
		
	}
		
	/**
	 * A source found once is kept. A blank olapData or a missing list leaves the field null, and
	 * lookup exceptions are swallowed, so a later call tries the lookup again.
	 */
	private void loadOlapDataSource() {
		if (olapDataSource != null) return;
		String olapData = OLAPInfo().getOlapData();
		if (olapData != null && olapData.length() > 0) {
			MaxDataSourceListFace dataSourceList = null;

			try {
				dataSourceList = thisProject.getDataSourceList();
				if (dataSourceList == null) return;
				
				olapDataSource = dataSourceList.findDataSource(olapData);
			} catch (Exception e) {
			}


		}		
	}
	
	
	/**
	 * Parses only once. On failure the stack trace is printed and olapMain stays null, so callers
	 * that read olapMain next (loadAnalyModels, getDimParamArray) fail at that point.
	 */
	public void loadOLAPFile() {
		if (olapMain != null) return;
		try {
			olapDocument = TmaxOLAPDocument.Factory.parse(new File(getOLAPFileName()));
			olapMain = olapDocument.getTmaxOLAP();
		} catch (Exception e) {
			e.printStackTrace();	
			olapMain = null;
		}
	}	
		
	/**
	 * Builds one OlapAnalyModel per cub map in document order; a definition without a cub map list
	 * yields an empty array.
	 */
	private void loadAnalyModels() throws Exception {
		loadOLAPFile();		

		List analyModelList = new java.util.ArrayList();
		TmaxCubMapList cubMapList = olapMain.getTmaxCubMapList();
		if (cubMapList != null) {
			TmaxCubMap[] cubMaps = cubMapList.getTmaxCubMapArray();
			for (int i = 0; i < cubMaps.length; i++) {
				analyModelList.add(new OlapAnalyModel(cubMaps[i], thisProject));
			}
		}
		
		analyModels = new MaxAnalyModelFace[analyModelList.size()];
		analyModelList.toArray(analyModels);
		
	}
	
	public MaxAnalyModelFace[] getAnalyModelArray() throws Exception {
		if (analyModels == null) {
			loadAnalyModels();
		}
		return analyModels;
	}

	/**
	 * Takes the parameter names referenced in the SQL and looks each one up in the project's
	 * parameter list in that order. Names that are not found and parameters marked not-editable
	 * are dropped. Blank SQL gives an empty array, never null.
	 */
	private MaxParamBaseFace[] getSqlMappedParams(String sqlText) throws Exception {
		List paramList = new ArrayList();
		MaxParamBaseFace[] params = null;
		if (sqlText != null && sqlText.length() > 0) {
			MaxParamListFace projectParams = thisProject.getParamList();
			Vector paramNames = StringHelper2.getMappingParamsNamesSql(sqlText);
			
			for (int i = 0; i< paramNames.size(); i++) {
				String paramName = (String) paramNames.get(i);
				MaxParamBaseFace param = projectParams.findParam(paramName);
				if (param != null && !param.isNotEdit()) {
					paramList.add(param);
				}
			}	
		}

		//copy into array
		params = new MaxParamBaseFace[paramList.size()];
		paramList.toArray(params);
		return params;
	}	
	
	/**
	 * Cached once fully built. Only dimensions with the view filter action switched on get an entry,
	 * in document order. If two dimensions share a name, the later params replace the earlier ones
	 * but keep the first position.
	 */
	public Map getDimParamArray() throws Exception {
		if (dimParamMap != null) return dimParamMap;
		// This local shadows the field, which is only assigned on return, so an exception partway
		// through leaves the cache null and the next call rebuilds the map from scratch.
		LinkedHashMap dimParamMap = new LinkedHashMap();
		loadOLAPFile();
		TmaxDimensionList dimList = olapMain.getTmaxDimensionList();
		TmaxDimension dims[] = dimList.getTmaxDimensionArray();
		for (int i = 0; i < dims.length; i++) {
			String dimName = dims[i].getAliasName();
			// Falls back to the field name when there is no alias, matching the key rule noted on
			// the field.
			if (dimName == null || dimName.length() <= 0) dimName = dims[i].getFieldName();
			if (dims[i].getViewFilterAction()) {
				MaxParamBaseFace[] filterParams = getSqlMappedParams(dims[i].getViewFilter());
				dimParamMap.put(dimName, filterParams);
			}
		}
		
		return this.dimParamMap = dimParamMap;
	}
	
	/**
	 * Reloads both source arrays on every call, which also replaces the cached fields. Params are
	 * then listed with all dimension sources first and the measure sources after them. Duplicates
	 * are kept, and sources that are not MaxCustomParamsSourceFace contribute nothing.
	 */
	public MaxParamBaseFace[] getParamArray() throws Exception {		
		List paramList = new java.util.ArrayList();
		MaxParamBaseFace[] params = null;
		

		loadDimSources();
		loadMeasSources();

	
		MaxRootDataSourceFace datasource = null;				
		for (int i = 0; i < dimSources.length; i++) {
			datasource = dimSources[i];
			if (datasource instanceof MaxCustomParamsSourceFace) {
				params = ((MaxCustomParamsSourceFace)datasource).getParamArray();
				if (params != null)
					for (int j = 0; j < params.length; j++)
						paramList.add(params[j]);
			}
		}
		for (int i = 0; i < measSources.length; i++) {
			datasource = measSources[i];
			if (datasource instanceof MaxCustomParamsSourceFace) {
				params = ((MaxCustomParamsSourceFace)datasource).getParamArray();
				if (params != null)
					for (int j = 0; j < params.length; j++)
						paramList.add(params[j]);
			}
		}
		// copy into array
		params = new MaxParamBaseFace[paramList.size()];
		paramList.toArray(params);
		return params;
	}
	
	public boolean getAppend() {
		return  OLAPInfo().getAppend();	
	}

	public boolean getInstantRun() {
		return  OLAPInfo().getInstantRun();

	}
	/**
	 * Decodes the hex-encoded other-property string as two collections in a fixed order: dimension
	 * source names first, then measure source names. Each is stored under a lower-cased key. A
	 * decoding error is swallowed, so one or both keys may be missing.
	 */
	protected void ana_other_pro_values(HashMap props) throws Exception {
		String otherProp = getOtherProp();
		
		try {
			HexStreamReader reader = new HexStreamReader(otherProp);
			String[] dimSourceNames = reader.readCollection();
			props.put("DimDataSources".toLowerCase(), dimSourceNames);
			String[] measSourceNames = reader.readCollection();
			props.put("MeaDataSources".toLowerCase(), measSourceNames);
		} catch (Exception e) {
		}
	}		
	
	/**
	 * Each property entry names a data source through its "DataSource" property. Names that don't
	 * resolve are skipped silently, and the order of the entries is kept.
	 */
	private void loadDimSources() throws Exception {
		List sources = new ArrayList();
		MaxDataSourceListFace dataSourceList = thisProject.getDataSourceList();
		String[] otherProp = (String[])getOtherProp("DimDataSources");
	
		PropertyParser propParser = new PropertyParser(otherProp);
		while (propParser.hasMoreProperty()) {
			String dataSourceName = propParser.getProperty("DataSource");
			MaxRootDataSourceFace dataSource = dataSourceList.findDataSource(dataSourceName);
			if (dataSource != null) {
				sources.add(dataSource);
			}
			// Advancing is what moves the loop forward; without this call hasMoreProperty would
			// stay true.
			propParser.NextProperty();
		}
			
		//copy into array
		this.dimSources =  new MaxRootDataSourceFace[sources.size()];
		sources.toArray(this.dimSources);
	}

	private void loadMeasSources() throws Exception {
		List sources = new ArrayList();
		MaxDataSourceListFace dataSourceList = thisProject.getDataSourceList();
		String[] otherProp = (String[])getOtherProp("MeaDataSources");
	
		PropertyParser propParser = new PropertyParser(otherProp);
		while (propParser.hasMoreProperty()) {
			String dataSourceName = propParser.getProperty("DataSource");
			MaxRootDataSourceFace dataSource = dataSourceList.findDataSource(dataSourceName);
			if (dataSource != null) {
				sources.add(dataSource);
			}
			propParser.NextProperty();
		}
			
		// The OLAP's own data source goes last, after the named measure sources.
		loadOlapDataSource();
		if (olapDataSource != null) sources.add(olapDataSource);
		
		//copy into array
		this.measSources =  new MaxRootDataSourceFace[sources.size()];
		sources.toArray(this.measSources);
	}
	
	/**
	 * Loaded on the first call and then reused, though each call to getParamArray replaces it.
	 */
	public MaxRootDataSourceFace[] getDimSourceArray() throws Exception {
		if (dimSources == null) {
			loadDimSources();
		}
		return dimSources;
	}
	
	public MaxRootDataSourceFace[] getMeasSourceArray() throws Exception {
		if (measSources == null) {
			loadMeasSources();
		}
		return measSources;
	}
	
	
}
