/*
 * Builds an OLAP cube file from the configured dimension and fact data sources. createCube runs
 * one SQL executor per source, dimension sources first and then fact sources, and wraps each
 * result in a named data set. It then registers dimension fields on a cube backed by a CubeStore,
 * with date dimensions expanded into year, quarter, month and day levels. It registers measures
 * too, some of them expanded into one measure per row of a lookup data set. saveCube either loads
 * an existing file to append to or deletes it, then builds once per fact data set and saves. The
 * executors and dataSets arrays are set by createCube and cleared by closeQueries, so findDataSet
 * and collectDataParams only see data between those calls.
 */
package com.elriLix.export;

import com.garlevik.Variant;
import com.maxcontrol.maxolap.TmaxDimension;
import com.maxcontrol.maxolap.TmaxDimensionList;
import com.maxcontrol.maxolap.TmaxMeasure;
import com.maxcontrol.maxolap.TmaxMeasureList;
import com.maxcontrol.maxolap.TmaxOLAPDocument;
import com.maxolap.info.MaxOLAPInfoFace;
import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.util.MaxMessageResources;
import com.torvemex.util.AppConstants;
import com.pribebex.engine.DimensionFlags;
import com.pribebex.engine.SortTypeParser;
import com.pribebex.engine.CalculationType;
import com.pribebex.engine.DrillItemMode;
import com.melnozo.cube.CubeFieldList;
import com.melnozo.cube.FieldList;
import com.melnozo.cube.OlapCube;
import com.melnozo.cube.CubeField;
import com.melnozo.cube.FieldConfig;
import com.elriLix.events.CubeStore;
import com.app.database.ReportParams;
import com.welvoLio.datasource.ResultSetDataSource;
import com.pelnovia.olapinfo.OlapInfoComponent;
import com.pelnovia.report.ReportPrinter;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class CubeBuilder {
	/**
	 * Supplies the source arrays, cube file name, append flag and OLAP document; createCube casts
	 * it to OlapInfoComponent, so it must be one.
	 */
	private MaxOLAPInfoFace cubeInfo = null;
	/**
	 * Ordered dimension sources first, then fact sources; createCube relies on this order to
	 * decide which results to cache.
	 */
	private SqlExecutor[] executors; // 数据库取数SQL执行器
	private ResultSetDataSource[] dataSets; // 数据记录集数据源
	private MaxRootDataSourceFace measSource = null; // 第一个事实表数据源
	private String sql = null; // 第一个事实表SQL，用来替换SQL
	private MaxMessageResources messages = AppConstants.max_ResMessage; // 国际化信息
	/**
	 * Passed to every executor as the report_control_sql_map parameter and may stay null.
	 */
	private String sqlMap = null;
	/**
	 * Read from the OLAP document just before saveCube, which hands it to the cube before each
	 * build.
	 */
	private boolean calcuRoot = false;

	public CubeBuilder(MaxOLAPInfoFace olapInfo) {
		cubeInfo = olapInfo;
	}

	public void setSQLMap(String sqlMap) {
		this.sqlMap = sqlMap;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	/**
	 * Uses the same test as saveCube, so true here means saveCube will load the existing file
	 * instead of deleting it.
	 */
	public boolean checkAppend() {
		String fileName = cubeInfo.getCubFileName();
		File cubFile = new File(fileName);
		if (cubeInfo.getAppend() && cubFile.exists()) { // 追加并且文件存在
			return true;
		} else {
			return false;
		}
	}

	// 从OLAP数据源中找出所有的数据源
	private void buildQueries(ReportParams reportParams) throws Exception {
		ArrayList sources = new ArrayList(); // 数据源列表
		MaxRootDataSourceFace[] dimSources = cubeInfo.getDimSourceArray();
		if (dimSources != null) {
			for (int i = 0; i < dimSources.length; i++) {
				sources.add(dimSources[i]);
			}
		}
		MaxRootDataSourceFace[] measSources = cubeInfo.getMeasSourceArray();
		// 第一个事实数据源的SQL要替换为原来的SQL
		if (measSources != null && measSources.length > 0) {
			measSource = measSources[0];
		}
		if (measSources != null) {
			for (int i = 0; i < measSources.length; i++) {
				sources.add(measSources[i]);
			}
		}
		// executors[i] corresponds to sources.get(i), which keeps dimension executors ahead of
		// fact executors.
		executors = new SqlExecutor[sources.size()];
		for (int i = 0; i < sources.size(); i++) {
			MaxRootDataSourceFace source = (MaxRootDataSourceFace) sources
					.get(i);
			executors[i] = new SqlExecutor();
			copyQueryParams(source, executors[i], reportParams);
			executors[i].setDataSourceInfo(source, null);
			executors[i].setParam("report_control_sql_map", sqlMap);
			// Only the first fact source has its run SQL replaced, and only when setSQL supplied a
			// non-null value.
			if (source == measSource && sql != null)
				executors[i].setRunSQL(sql);
		}
	}

	// 复制查询参数
	private void copyQueryParams(MaxRootDataSourceFace source,
			SqlExecutor executor, ReportParams reportParams) {
		// With no report parameters, or a source without custom parameters, the executor gets no
		// parameters from here.
		if (reportParams == null)
			return;
		MaxCustomParamsSourceFace customSource = null;
		if (source != null && source instanceof MaxCustomParamsSourceFace) {
			customSource = (MaxCustomParamsSourceFace) source;
		}
		if (customSource == null)
			return;
		try {
			MaxParamBaseFace[] params = customSource.getParamArray();
			for (int i = 0; i < params.length; i++) {
				// Parameters marked not editable are skipped; the others are copied by name as
				// strings taken from the report parameters.
				if (!params[i].isNotEdit()) {
					executor.setParam(params[i].getName(), reportParams
							.getParamToString(params[i].getName()));
				}
			}
		} catch (Exception ex) {
		}
	}

	// 根据数据源名称找出数据集
	private ResultSetDataSource findDataSet(String name) {
		if (name == null)
			return null;
		if (dataSets != null) {
			for (int i = 0; i < dataSets.length; i++) {
				// The match ignores case and the first match wins; null comes back for a null or
				// unknown name, or when dataSets is not filled.
				if (name.equalsIgnoreCase(dataSets[i].getName()))
					return dataSets[i];
			}
			return null;
		} else {
			return null;
		}
	}

	private void closeQueries() throws Exception {
		for (int i = 0; i < executors.length; i++) {
			executors[i].close();
		}
		// Clearing both arrays makes findDataSet return null until the next createCube.
		dataSets = null;
		executors = null;
	}

	// 读取OLAP数据源配置信息并提交给CUBE对象
	private void addDimension(TmaxDimension dimension,
			CubeFieldList dimensions, ResultSetDataSource defaultDataSet,
			String aliasName, int wrapTo) {
		CubeField field = null;
		ResultSetDataSource dataSet = null;
		field = dimensions.Add();
		// The dimension's own data set is preferred, and the default is used only when it is not
		// found. createCube passes null as the default, so such a field starts with no data set,
		// which saveCube then fills with a fact data set.
		dataSet = findDataSet(dimension.getDataSetName());
		if (dataSet == null)
			dataSet = defaultDataSet;
		field.setDataSet(dataSet);
		String alias = aliasName;
		// An explicit alias, such as a date level name from createCube, overrides the configured
		// one.
		if (alias == null || alias.length() <= 0)
			alias = dimension.getAliasName();
		field.setAliasName(alias);
		field.setDisplayName(dimension.getFieldName());
		field.setFieldName(dimension.getFieldName());
		field.setLookupField(dimension.getLookupField());
		field.setKeyField(dimension.getKeyField());
		field.setParentField(dimension.getParentField());
		field.setSorting(SortTypeParser.getType(dimension.getDefaultSort()));
		field.setEmptyItems(DrillItemMode.getType(dimension.getEmptyItems()));
		field.setSonField(dimension.getSonField());
		field.setParentRule(dimension.getParentRule());
		field.setIndexKeyField(dimension.getIndexKeyField());
		// createCube passes 0 for ordinary dimensions and 1, 2, 3 or 5 for the year, quarter,
		// month and day levels.
		field.setWrapTo(wrapTo);
	}

	// 读取度量数据源配置信息并提交给CUBE对象
	private void addMeasure(TmaxMeasure measure, FieldList measures) {
		FieldConfig config = null;
		ResultSetDataSource dataSet = null;
		dataSet = findDataSet(measure.getDimDataName());
		// A measure whose lookup data set is not found adds nothing.
		if (dataSet == null)
			return;
		Variant linkValue = new Variant(); // 关联字段的实际值
		Variant lookupValue = new Variant(); // 查找字段实际值
		ArrayList aliases = new ArrayList();
		String name;
		int index = 1;
		// Rewinds so every expanded measure walks the whole set; createCube caches dimension
		// results so this rewind works after earlier reads.
		dataSet.First();
		while (!dataSet.Eof()) {
			dataSet.FieldValue(measure.getDimKeyField(), linkValue); // 读取取集当前记录
			dataSet.FieldValue(measure.getDimLookupField(), lookupValue);
			// 添加字段
			config = measures.Add();
			config.LinkValue.Assign(linkValue);
			config.LinkFiled = measure.getMeaLinkField();
			// 生成字段名
			config.setFieldName(String
					.valueOf(measure.getFieldName())
					.concat(".MAX_")
					.concat(config.LinkValue.toString()));
			name = lookupValue.toString();
			// Repeated lookup values get the 1-based row counter appended, not a per-name count:
			// East on rows 1 and 3 gives East and East_3.
			if (aliases.indexOf(name) > -1)
				name = name.concat("_").concat(String.valueOf(index));
			aliases.add(name);
			config.setAliasName(name);
			config.setCalcType(CalculationType.getType(measure.getCalcType()));
			config.setDataType(6);
			index++;
			dataSet.Next();
		}
	}

	// 收集数据库查询参数
	private Map collectDataParams() {
		HashMap result = new HashMap();
		for (int i = 0; i < executors.length; i++) {
			Properties props = executors[i].getDataParams();
			Enumeration keys = props.propertyNames();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = props.getProperty(key);
				// Empty values are kept as well, and a key found in several executors keeps the
				// last executor's value.
				if (value != null && value.length() >= 0) {
					result.put(key, value);
				}
			}
		}
		return result;
	}

	private void saveCube(OlapCube cube) throws Exception {
		String fileName = cubeInfo.getCubFileName();
		File cubFile = new File(fileName);
		// Appending loads the existing cube so the builds add to it; otherwise any old file is
		// removed first.
		if (cubeInfo.getAppend() && cubFile.exists()) { // 追加并且文件存在
			cube.load(fileName);
		} else {
			if (cubFile.exists()) {
				cubFile.delete();
			}
		}
		MaxRootDataSourceFace[] measSources = cubeInfo.getMeasSourceArray();
		ResultSetDataSource measDataSet = null;
		ResultSetDataSource lastDataSet = null;
		if (measSources != null) {
			for (int i = 0; i < measSources.length; i++) {
				// Dimension fields bound to the previous fact data set, or to none on the first
				// pass, are moved to the current one. With facts F1 and F2, such fields point to
				// F1 for the first Build and to F2 for the second.
				lastDataSet = measDataSet;
				measDataSet = findDataSet(measSources[i].getName());
				// 替换维字段的数据源
				for (int j = 0; j < cube.getDimensions().size(); j++) {
					CubeField dimField = cube.getDimensions().getItem(j);
					if (dimField.getDataSet() == lastDataSet) {
						dimField.setDataSet(measDataSet);
					}
				}
				// A fact source without a matching data set is not built, but it still becomes the
				// previous data set of the next pass.
				if (measDataSet != null) {
					cube.setFactTableDataSet(measDataSet);
					cube.setCanUpgrade(true);
					cube.setCalcuRoot(calcuRoot);
					cube.Build();
				}
			}
		}
		// The file is saved even when no fact data set was built.
		cube.save(fileName, collectDataParams());
	}

	// 创建CUBE
	public void createCube(ReportParams reportParams) throws Exception {
		try {
			buildQueries(reportParams);
			if (executors != null) {
				// dataSets[i] is filled from executors[i], so both arrays share one index.
				dataSets = new ResultSetDataSource[executors.length];
				for (int i = 0; i < executors.length; i++) {
					executors[i].execDatabase();
					ResultSet rs = executors[i].getRealResultSet();
					// a dimension data set is read again by each measure it expands and by its
					// dimensions, so it is kept in a copy that First rewinds
					if (i < cubeInfo.getDimSourceArray().length) {
						// The index test depends on buildQueries placing dimension sources first.
						CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
						rows.populate(rs);
						rs = rows;
					}
					dataSets[i] = new ResultSetDataSource(rs, executors[i].getDataSourceInfo()
							.getName());
					dataSets[i].setDataFromCode(executors[i].getDataFromCode());
					dataSets[i].setDataToCode(executors[i].getDataToCode());
				}
			}
			if (ReportPrinter.traceHigh)
				ReportPrinter.printMessage(messages
						.getMessage("olap.exec.begincube"));
			OlapCube cube = new OlapCube();
			cube.setFactTableDataSet(null);
			// The id joins the current milliseconds with three digits of a random fraction; 123456
			// and 0.4821 give 123456482.
			String cubeId = new StringBuffer(String.valueOf(new Long(System
					.currentTimeMillis()).toString())).append(
					new Double(Math.random()).toString().substring(2, 5))
					.toString();
			// 用户CUBE取数据库数据
			CubeStore store = new CubeStore(cubeInfo.getName(), cubeId);
			store.initialization();
			cube.setOlapDatabase(store);
			CubeFieldList dimensions = cube.getDimensions();
			((OlapInfoComponent) cubeInfo).loadOLAPFile();
			TmaxOLAPDocument.TmaxOLAP olapDoc = ((OlapInfoComponent) cubeInfo).olapMain;
			// 所有的维字段
			TmaxDimensionList dimList = olapDoc.getTmaxDimensionList();
			TmaxDimension[] tmaxDimensions = dimList.getTmaxDimensionArray();
			for (int i = 0; i < tmaxDimensions.length; i++) {
				// A missing alias falls back to the field name, written back into the document
				// object.
				if (tmaxDimensions[i].getAliasName() == null
						|| tmaxDimensions[i].getAliasName().length() <= 0)
					tmaxDimensions[i].setAliasName(tmaxDimensions[i]
							.getFieldName());
				// 对于非日期类型的字段
				if (tmaxDimensions[i].getDimDateType() == 0)
					addDimension(tmaxDimensions[i], dimensions, null, null,
							0);
				else { // 扩展日期字段类型的字段
					// 年次数
					if (DimensionFlags.InType(DimensionFlags.dimToYear,
							tmaxDimensions[i].getDimDateType()))
						addDimension(tmaxDimensions[i], dimensions, null,
								DimensionFlags
										.getTypeName(DimensionFlags.dimToYear),
								1);
					// 季节
					if (DimensionFlags.InType(DimensionFlags.dimToQuarter,
							tmaxDimensions[i].getDimDateType()))
						addDimension(
								tmaxDimensions[i],
								dimensions,
								null,
								DimensionFlags
										.getTypeName(DimensionFlags.dimToQuarter),
								2);
					// 月份
					if (DimensionFlags.InType(DimensionFlags.dimToMonth,
							tmaxDimensions[i].getDimDateType()))
						addDimension(tmaxDimensions[i], dimensions, null,
								DimensionFlags
										.getTypeName(DimensionFlags.dimToMonth),
								3);
					if (DimensionFlags.InType(DimensionFlags.dimToDay,
							tmaxDimensions[i].getDimDateType()))
						addDimension(tmaxDimensions[i], dimensions, null,
								DimensionFlags
										.getTypeName(DimensionFlags.dimToDay),
								5);
				}
			}
			FieldList measures = cube.getMeasures(); // 统计度量列表
			TmaxMeasureList measureList = olapDoc.getTmaxMeasureList();
			TmaxMeasure[] tmaxMeasures = measureList.getTmaxMeasureArray();
			FieldConfig config = null;
			for (int i = 0; i < tmaxMeasures.length; i++) {
				// 展开的度量字段
				if (tmaxMeasures[i].getDimDataName() != null
						&& tmaxMeasures[i].getDimDataName().length() > 0)
					addMeasure(tmaxMeasures[i], measures);
				else {
					config = measures.Add();
					config.setAliasName(tmaxMeasures[i].getAliasName());
					config.setCalcType(CalculationType
							.getType(tmaxMeasures[i].getCalcType()));
					config.setDataType(6);
					config.setFieldName(tmaxMeasures[i].getFieldName());
					config.setFormatString(tmaxMeasures[i].getFormatString());
				}
			}
			measures.checkMeasure();
			// On a save error the store is finalized here; the outer catch closes the queries and
			// rethrows.
			try {
				// calcuRoot must be set before saveCube, which passes it to the cube before each
				// build.
				calcuRoot = olapDoc.getCalcuRoot();
				saveCube(cube);
			} catch (Exception ex) {
				store.finalization();
				throw ex;
			}
			if (ReportPrinter.traceHigh)
				ReportPrinter.printMessage(messages
						.getMessage("olap.exec.endcube"));
			// On success the queries close before the store is finalized.
			closeQueries();
			store.finalization();
		} catch (Exception ex) {
			closeQueries();
			ex.printStackTrace();
			// The rethrown exception keeps only the message, so the stack trace is printed here
			// first.
			throw new Exception(ex.getMessage());
		}
	}
}
