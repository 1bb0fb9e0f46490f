/*
 * Wraps one root data source definition and fills a shared field-and-record store
 * (maxdataMetaData) from a database query run by DataSourceExecutor, an XML data packet read from
 * a file or stream, or a JDBC ResultSet. The constructor needs a non-null source: it copies the
 * source's SQL, stamps an instance ID and optionally creates an extension object from a class
 * name. execDataSourceEngine calls the extension's before-run hook, loads data by the grid or
 * non-grid path, then calls the after-run hook. Every load clears canExec, so a later run does not
 * fetch the data again. Parameter reads and writes go to the executor, checked against the
 * source's declared parameter list.
 */
package com.elriLix.export;

import com.maxcontrol.maxxmldata.TmaxDataPacketDocument;
import com.maxcontrol.maxxmldata.TmaxField;
import com.maxcontrol.maxxmldata.TmaxFieldData;
import com.maxcontrol.maxxmldata.TmaxRecord;
import com.maxcontrol.maxxmldata.TmaxRecordData;
import com.maxdata.MaxDataPacketFace;
import com.welvoLio.datasource.UserClientSource2;
import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.datasource.MaxDBDataSourceFace;
import com.calvevio.datasource.MaxDataMetaDataFace;
import com.calvevio.datasource.MaxDataSourceEngineFace;
import com.calvevio.datasource.MaxDataSourceFieldFace;
import com.calvevio.datasource.MaxDataSourceRecordFace;
import com.calvevio.datasource.MaxDataSourceUserExpand;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.welvoLio.datasource.UserClientSource;
import com.welvoLio.datasource.VirQuerySource;
import com.calvevio.param.MaxParamBaseFace;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import com.torvemex.util.AppConstants;
import com.report.engine.ReportEngine;
import com.pelnovia.report.ReportPrinter;
import com.teldetor.xml.XmlDataPacket;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.ResultSet;

public class DataSourceEngine  implements MaxDataSourceEngineFace {
	/**
	 * Stays null when the no-argument constructor is used; isDBSource is then false and the
	 * parameter methods return without effect.
	 */
	private MaxRootDataSourceFace dataSource = null;
	
	public ReportEngine reportEngine = null;
	private String sql = null;

	/**
	 * Holds the field definitions and records that every load path fills; only the data-source
	 * constructor links it back to this engine.
	 */
	protected CubeSourceMetaData maxdataMetaData = new CubeSourceMetaData();
	/**
	 * True until data is loaded by loadFromResultSet, loadFromXmlFile or loadFromcvsFile, or until
	 * setCanexec(false); while false the exec paths skip fetching.
	 */
	private boolean canExec = true;

	/**
	 * Set only when the created or given object implements MaxDataSourceUserExpand; any other
	 * object leaves it unchanged.
	 */
	private MaxDataSourceUserExpand userExpand = null;
	
	private Object resultData = null;
	private DataSourceExecutor dataSourceExecutor = null;
    public DataSourceEngine(){
        // The executor gets this engine so it can call back into it while running queries and
        // storing parameters.
        dataSourceExecutor = new DataSourceExecutor(this);
    }
	/**
	 * 构造函数
	 * 
	 * @param datasource
	 *            MaxRootDataSourceFace
	 * @throws Exception

	 */
	public DataSourceEngine(MaxRootDataSourceFace datasource) throws Exception {
        dataSourceExecutor = new DataSourceExecutor(this);

		if (datasource == null) {
			throw new Exception("DataSource is null.");
		}
		this.dataSource = datasource;
		// The back-reference is set before the instance ID and the extension are prepared.
		this.maxdataMetaData.dataSourceEngine = this;
		// 数据源定义
		initInstanceId();
		// Expand类定义
		loadExpandClass();

	}

	/**
	 * 读取SQL并生成数据源实例ID(当前时间毫秒数加三位随机数字)
	 */
	private void initInstanceId() {
		this.sql = this.dataSource.getSQL();
		// Builds the ID from the millisecond count followed by characters 2 to 4 of the random
		// double's string form; for example, millis 123456 and random 0.4821937 give "123456482".
		String instanceId = new StringBuffer(new Long(System
				.currentTimeMillis()).toString()).append(
				new Double(Math.random()).toString().substring(2, 5)).toString();
		this.dataSource.setInstanceID(instanceId);
	}

	/**
	 * 加载数据源定义的扩展类
	 */
	private void loadExpandClass() {
		String expandClass = this.dataSource.getExpandClass();
		// A null or empty class name means the source has no extension.
		if (expandClass != null && expandClass.length() > 0) {
			instantiateExpandClass(expandClass);
		}
	}

	/**
	 * 设置扩展对象
	 * 
	 * @param expandObject
	 *            Object
	 */
	private void applyExpandObject(Object expandObject) {
		if ((expandObject instanceof MaxDataSourceUserExpand)) {
			userExpand = (MaxDataSourceUserExpand) expandObject;
		}
	}

	/**
	 * 按类名创建扩展对象
	 * 
	 * @param expandClassName
	 *            String
	 */
	private void instantiateExpandClass(String expandClassName) {
        if (ReportPrinter.traceHigh) {
		// Only logged when high tracing is on; the error message below is always printed.
		ReportPrinter.printMessage(AppConstants.max_ResMessage.getMessage("datasource.expandclass.set", expandClassName)); }
		try {
			// 动态加载扩展类
			Class clazz = Class.forName(expandClassName);
			// newInstance needs an accessible no-argument constructor; a missing class or a failed
			// construction is caught and only reported, and any previous extension stays in place.
			Object instance = clazz.newInstance();
			// An instance that does not implement MaxDataSourceUserExpand is dropped without any
			// message.
			this.applyExpandObject(instance);
		} catch (Exception e) {
			ReportPrinter.printMessage(AppConstants.max_ResMessage.getMessage(
					"datasource.expandclass.set.error", expandClassName,
					e.getMessage()));
		}

	}

	/**
	 * 
	 * @param expandClass
	 *            String
	 */
	public void setExpandClassName(String expandClass) {
		if (expandClass != null && expandClass.length() > 0) {

			this.instantiateExpandClass(expandClass);
		}
	}

	public void setExpandClass(Object expandObj) {
		if (expandObj != null) {
			this.applyExpandObject(expandObj);
		}
	}

	/**
	 * getDataSourceInfo
	 * 
	 * @return MaxRootDataSourceFace
	 */
	public MaxRootDataSourceFace getDataSourceInfo() {
		return this.dataSource;
	}

	/**
	 * getSQL
	 * 
	 * @return String
	 */
	public String getSQL() {
		return sql;
	}

	/**
	 * setSQL
	 * 
	 * @param value
	 *            String
	 */
	public void setSQL(String value) {
		this.sql = value;
	}

	/**
	 * getParamValue
	 * 
	 * @param paramName
	 *            String
	 * @param showName
	 *            boolean
	 * @return String
	 */
	public String getParamValue(String paramName, boolean showName) {
		// Returns null for a null or empty name, for a source without a parameter list, when no
		// declared parameter matches, and when any exception is thrown.
		if (paramName != null && paramName.length() > 0) {
			MaxCustomParamsSourceFace customDataSource = null;
			// 用户自定义数据源(变量表使用)
			if (this.dataSource != null
					&& (this.dataSource instanceof MaxCustomParamsSourceFace)) {
				customDataSource = (MaxCustomParamsSourceFace) this.dataSource;
			}
			if (customDataSource == null) {
				return null;
			}
			try {
				MaxParamBaseFace[] params = customDataSource.getParamArray();
				for (int k = 0; k < params.length; k++) {
					// Names match case-insensitively and the first match wins; the parameter turns
					// the executor's current value for the given name into the result, using
					// showName.
					if (params[k].getName().equalsIgnoreCase(paramName)) {
						return params[k].getValue(showName,
								dataSourceExecutor.getParam(paramName));
					}
				}
				return null;

			} catch (Exception ex) {
			}
			return null;
		}
		return null;
	}

	/**
	 * setParamIfEditable
	 * 
	 * @param paramName
	 *            String
	 * @param paramValue
	 *            String
	 */
	private void setParamIfEditable(String paramName, String paramValue) {
		// Names with this prefix skip the declared-parameter check and always reach the executor.
		if (paramName.startsWith("report_control_sql_map")){
			this.dataSourceExecutor.setParam(paramName, paramValue);
			return;
		}
			
		MaxCustomParamsSourceFace customDataSource = null;
		// 用户自定义数据源(变量表使用)
		if (this.dataSource != null
				&& (this.dataSource instanceof MaxCustomParamsSourceFace)) {
			customDataSource = (MaxCustomParamsSourceFace) this.dataSource;
		}
		if (customDataSource == null) {
			return;
		}
		// Stays true only when no declared parameter matches; every matching entry is examined
		// because the loop does not stop early.
		boolean noThisParam = true;
		try {
			MaxParamBaseFace[] params = customDataSource.getParamArray();
			for (int k = 0; k < params.length; k++) {
				if (params[k].getName().equalsIgnoreCase(paramName)) {
					noThisParam = false;
					// A declared parameter marked not editable keeps its current executor value.
					if (!params[k].isNotEdit()) {
						this.dataSourceExecutor.setParam(paramName, paramValue);
					}

				}
			}
			// 检查是否设置SQL语句中的参数
			if (noThisParam) {
				// Names that are not declared are still passed on, so they can serve as parameters
				// inside the SQL statement.
				this.dataSourceExecutor.setParam(paramName, paramValue);
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * setParamValue
	 * 
	 * @param paramName
	 *            String
	 * @param paramValue
	 *            String
	 */
	public void setParamValue(String paramName, String paramValue) {
		if (paramName != null && paramName.length() > 0) {
			this.setParamIfEditable(paramName, paramValue);
		}
	}

	/**
	 * insertField
	 * 
	 * @param aField
	 *            MaxDataSourceFieldFace
	 */
	public void insertField(MaxDataSourceFieldFace aField) {
		// The key is lower-cased, so "Name" and "NAME" replace each other; the old definition is
		// removed before the new one is stored.
		String fieldName = aField.getFieldname().toLowerCase();
		// 如果已经存在同一个字段，那么删除
		MaxDataSourceFieldFace oldField = this.maxdataMetaData
				.getField(fieldName);
		if (oldField != null) {
			this.maxdataMetaData.removeFiled(fieldName);
		}
		this.maxdataMetaData.putField(fieldName, aField);
	}

	/**
	 * getCreateTable
	 * 
	 * @return byte[]
	 */
	public byte[] getCreateTable() {
		// 返回字节数组
		try {
			// Encodes the table definition as UTF-8; if that throws, createTable is called again
			// and encoded with the platform default charset.
			return this.maxdataMetaData.createTable().getBytes("UTF-8");
		} catch (Exception ex) {
			return this.maxdataMetaData.createTable().getBytes();
		}
	}

	/**
	 * insertRecord
	 * 
	 * @param record
	 *            MaxDataSourceRecordFace
	 */
	public void insertRecord(MaxDataSourceRecordFace record) {

		// 修改行内容
		if (this.userExpand != null
				&& this.userExpand.getRecordExpand() != null) {
			// The record extension can change the record before it is stored.
			this.userExpand.getRecordExpand().recordChang(record);
		}
		this.maxdataMetaData.putReccord(record);
	}

	/**
	 * isDBSource
	 * 
	 * @return boolean
	 */
	private boolean isDBSource() {
		// A VirQuerySource is excluded even if it also implements MaxDBDataSourceFace; such a
		// source is not loaded by this engine at all.
		boolean isDBSource = (this.dataSource instanceof MaxDBDataSourceFace);
		// 排除虚拟查询数据源
		isDBSource = isDBSource && !(this.dataSource instanceof VirQuerySource);
		return isDBSource;
	}

	/**
	 * execDataSourceEngine
	 * 
	 * @throws Exception
	 */
	public void execDataSourceEngine() throws Exception {
		if (this.userExpand != null) {
			this.userExpand.dataSourceEngine = this;
			this.userExpand.reportEngine = this.reportEngine;
			this.userExpand.sourceBeforeRun();
		}
        // The grid path is taken only when the report engine and its report info both exist and
        // report a grid; a missing report engine leads to the non-grid path.
        if(this.reportEngine != null && this.reportEngine.getReportInfo() != null && this.reportEngine.getReportInfo().IsGridReport()){
        	execGridData();
        }else{
        	execNonGridData();
        }
		if (this.userExpand != null) {
			this.userExpand.sourceAfterRun();
		}
	}
    /**
     * execGridData
     *
     * @throws Exception
     */
    private void execGridData() throws Exception {
        // Unlike the non-grid path, this one calls checkResultData after an XML load and also when
        // data was already loaded beforehand.
        if (this.canExec) {
            // 数据库数据源
            if (isDBSource()) {
                // Database sources are fetched by the executor, which stores the rows through this
                // engine.
                this.dataSourceExecutor.execDataSource();
            }
			// 用户客户端数据源
            else if (this.dataSource instanceof UserClientSource) {
                // 从XML数据文件加载
                this.loadFromXmlFile( ( (UserClientSource) this.dataSource).
                                     getUserDataFileName());
                    this.maxdataMetaData.checkResultData();
            }
			// 客户端数据源
            else if (this.dataSource instanceof UserClientSource2) {
                // 从XML数据文件加载
                this.loadFromXmlFile( ( (UserClientSource2) this.dataSource).
                                     getUserDataFileName());
                    this.maxdataMetaData.checkResultData();
            }
			// 虚拟查询数据源不在此加载
            else if (this.dataSource instanceof VirQuerySource) {
            }
        } else {

            // Data loaded earlier by loadFromResultSet or loadFromXmlFile is still checked here.
            this.maxdataMetaData.checkResultData();
        }
    }
    /**
     * execNonGridData
     *
     * @throws Exception
     */
    private void execNonGridData() throws Exception {
        if (this.canExec) {
            // 数据库数据源
            if (isDBSource()) {
                this.dataSourceExecutor.execDataSource();
            }
            // 用户客户端数据源
            else if (this.dataSource instanceof UserClientSource) {
                // 从XML数据文件加载
                this.loadFromXmlFile( ( (UserClientSource) this.dataSource).
                									  getUserDataFileName());
            }
            // 客户端数据源
            else if (this.dataSource instanceof UserClientSource2) {
                // 从XML数据文件加载
                this.loadFromXmlFile( ( (UserClientSource2) this.dataSource).
                									  getUserDataFileName());
            }
            // 虚拟查询数据源不在此加载
            else if (this.dataSource instanceof VirQuerySource) {
            }
        }
}
	/**
	 * loadFromResultSet
	 * 
	 * @param rs
	 *            ResultSet
	 * @return boolean
	 * @throws Exception
	 */
	public boolean loadFromResultSet(ResultSet rs) throws Exception {

		// For a source that is not a database source this returns false and changes neither the
		// data nor canExec.
		boolean isDBSource = this.isDBSource();
		if (isDBSource) {
			this.dataSourceExecutor.ChageResultToXml(rs);
			// Cleared after conversion so that a later execDataSourceEngine does not query the
			// database again.
			this.canExec = false;
		}
		return isDBSource;
	}

	/**
	 * loadXmlDataFile
	 * 
	 * @param fileName
	 *            String
	 * @return boolean
	 * @throws Exception
	 */
	public boolean loadFromXmlFile(String fileName) throws Exception {
		// A null name returns false without touching canExec.
		if (fileName == null)
			return false;
		FileInputStream fin = new FileInputStream(fileName);
		boolean returnValue;
		try {
			// The stream is closed in the finally block even when parsing throws.
			returnValue = loadFromXmlFile(fin);
		} finally {
			// 关闭文件流
			fin.close();
		}
		// 是否为正常的
		return returnValue;
	}

	/**
	 * loadXmlData
	 * 
	 * @param fin
	 *            InputStream
	 * @throws Exception
	 * @return boolean
	 */
	public boolean loadFromXmlFile(InputStream fin) throws Exception {
		// Cleared before parsing, so a failed parse still leaves canExec false.
		this.canExec = false;
		XmlDataPacket dataPack = new XmlDataPacket();
		dataPack.loadXmlData(fin);
		return loadFromXmlPacket(dataPack);
	}

	/**
	 * loadFromXmlPacket
	 * 
	 * @param packet
	 *            MaxDataPacketFace
	 */
	private boolean loadFromXmlPacket(MaxDataPacketFace packet)
			throws Exception {
		try {
			// The packet must be an XmlDataPacket; a failed cast is reported through the
			// load-error message like any other failure.
			XmlDataPacket xmlDataPack = (XmlDataPacket) packet;
			TmaxDataPacketDocument.TmaxDataPacket xmlData = (TmaxDataPacketDocument.TmaxDataPacket) xmlDataPack
					.getXmlDataPack();
			// fieldData
			TmaxFieldData fieldData = xmlData.getTmaxFieldData();
			// 清空create table
			this.maxdataMetaData.clear();
			// 创建新域
			TmaxField[] fields = fieldData.getTmaxFieldArray();
			// 添加新的field
			for (int k = 0; k < fields.length; k++) {
				// Each XML field becomes a field definition with its name, type and width, with
				// null as the fourth argument.
				this.maxdataMetaData.newField(fields[k].getFieldName(), fields[k]
						.getFieldtype(), fields[k].getFieldWidth(), null);
			}
			// 移动到新的记录
			TmaxRecordData recordsData = xmlData.getTmaxRecordData();
			int nLen = recordsData.sizeOfTmaxRecordArray();
			for (int k = 0; k < nLen; k++) {
				// One new record is created from the metadata for each XML record, and each field
				// is then filled from the matching attribute.
				MaxDataSourceRecordFace anewRecord = this.maxdataMetaData
						.newRecord();
				TmaxRecord rec = recordsData.getTmaxRecordArray(k);
				XmlCursor xmlCursor = rec.newCursor();
				for (int i = 0; i < fields.length; i++) {
					String fieldName = fields[i].getFieldName();
					// Reads the attribute named after the field in the empty namespace; XmlCursor
					// returns null text when the attribute is absent, and that null is stored as
					// the value.
					String fieldValue = xmlCursor.getAttributeText(XmlBeans
							.getQName("", fieldName));
					anewRecord.setFieldValue(fieldName, fieldValue);
				}
			}
			this.canExec = false;
			return true;
		} catch (Exception ex) {
			// Any failure is rethrown as a new exception with a localized message that carries
			// only the original exception's message text.
			throw new Exception(AppConstants.max_ResMessage.getMessage(
					"xmldata.loaderror", ex.getMessage()));
		}
	}

	/**
	 * 
	 * @param fileName
	 *            String
	 * @param charset
	 *            String
	 * @throws Exception
	 * @return boolean
	 */
	public boolean loadFromcvsFile(String fileName, String charset)
			throws Exception {
		if (fileName == null)
			return false;
		// Handles a null name and closes the stream the same way as the XML file variant.
		FileInputStream fin = new FileInputStream(fileName);
		boolean returnValue;
		try {
			returnValue = loadFromcvsFile(fin, charset);
		} finally {
			// 关闭文件流
			fin.close();
		}
		// 是否为正常的
		return returnValue;
	}

	/**
	 *
	 * @param inputStream
	 *            InputStream
	 * @param charset
	 *            String
	 * @throws Exception
	 * @return boolean
	 */
	public boolean loadFromcvsFile(InputStream inputStream, String charset)
			throws Exception {
		this.canExec = false;
		return true;
	}

	/**
	 * getSourceMetaData
	 * 
	 * @return MaxDataMetaDataFace
	 */
	public MaxDataMetaDataFace getSourceMetaData() {
		return this.maxdataMetaData;
	}

	/**
	 * getCanexec
	 * 
	 * @return boolean
	 */
	public boolean getCanexec() {
		return this.canExec;
	}

	/**
	 * setCanexec
	 * 
	 * @param booleanValue
	 *            boolean
	 */
	public void setCanexec(boolean booleanValue) {
		// Setting false makes execDataSourceEngine skip fetching; the grid path still calls
		// checkResultData.
		this.canExec = booleanValue;
	}

	/**
	 * getResultData
	 * 
	 * @return Object
	 */
	public Object getResultData() {
		return resultData;
	}

	/**
	 * setResultData
	 * 
	 * @param value
	 *            Object
	 */
	public void setResultData(Object value) {
		// Holds whatever object the caller stores; nothing else in this class reads or changes it.
		resultData = value;
	}

	
}
