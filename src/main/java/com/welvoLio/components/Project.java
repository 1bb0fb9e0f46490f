/*
 * Loads a report project's XML definition from disk and exposes its sections as wrapper lists.
 * loadProject builds the file path from the project config and parses the file with the XmlBeans
 * document factory only when its timestamp is newer than the last load. It then stores the root
 * element as the inherited base component. The list getters wrap the current root in a new list
 * object on each call, so loadProject must have succeeded before any of them, or _toXmlText, is
 * used. reloadProject clears the timestamp to force a fresh parse.
 */
package com.welvoLio.components;

import com.maxcontrol.maxproject.TmaxDataBaseInfoList;
import com.maxcontrol.maxproject.TmaxDataSourceList;
import com.maxcontrol.maxproject.TmaxOLAPInfoList;
import com.maxcontrol.maxproject.TmaxParamList;
import com.maxcontrol.maxproject.TmaxProjectDocument;
import com.maxcontrol.maxproject.TmaxProjectDocument.TmaxProject;
import com.maxcontrol.maxproject.TmaxReportInfoList;
import com.maxolap.info.MaxOLAPInfoListFace;
import com.calvevio.MaxProjectFace;
import com.calvevio.config.MaxProjectConfigFace;
import com.calvevio.database.MaxDataBaseListFace;
import com.calvevio.datasource.MaxDataSourceListFace;
import com.calvevio.param.MaxParamListFace;
import com.calvevio.report.MaxReportInfoListFace;
import com.calvevio.util.MaxMessageResources;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConfig;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.report.database.DatabaseList;
import com.report.info.ReportInfoList;
import com.pelnovia.props.HexStreamReader;
import com.pelnovia.olapinfo.OlapInfoListComponent;
import com.welvoLio.params.ParamListImpl;
import com.welvoLio.datasource.DataSourceList;

import javax.xml.namespace.QName;
import java.io.File;
import java.util.HashMap;

public class Project extends ProjectComponent implements MaxProjectFace {

	/**
	 * Parsed document whose root element is kept in tmaxProject; both are replaced on each
	 * successful parse.
	 */
	private TmaxProjectDocument projectDocument = null;

	/**
	 * Root of the parsed project; null until a parse succeeds and reset to null when one fails,
	 * which is what the section getters check.
	 */
	private TmaxProject tmaxProject = null;

	private MaxProjectConfigFace projectConfig;

	/**
	 * File modification time at the last parse attempt; -1 means never loaded, so the first
	 * loadProject always parses.
	 */
	private long lastModified = -1;

	private MaxMessageResources messages = AppConstants.max_ResMessage;

	/**
	 * Leaves projectConfig null, so getName, getPath, loadProject and the other config readers
	 * cannot be used on an instance built this way.
	 */
	public Project() throws Exception {
		super();
	}

	/**
	 * Rejects a null config at once; the file is not read until loadProject is called.
	 */
	public Project(MaxProjectConfigFace projectConfig) throws Exception {
		super();
		if (projectConfig == null) {
			throw new Exception("report project is null.");
		}
		this.projectConfig = projectConfig;
	}

	protected void ana_other_pro_values(HashMap valueMap) throws Exception {
		String pro = getOtherProp();
		try {
			HexStreamReader hexStr = new HexStreamReader(pro);
			hexStr.readInteger();
			hexStr.readInteger();
			hexStr.readString();
			hexStr.readString();
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the abstract form of the configured path followed by the project name and .xml. For
	 * example, name sales with pathtype 1 joins the web root to the configured path, then appends
	 * sales.xml. A missing file throws the notfound message, and a parse failure throws the
	 * load.error message.
	 */
	public void loadProject() throws Exception {
		String path;
		path = projectConfig.getPath();
		// path type 1: path is relative to the web root
		if (this.projectConfig.getPathtype() == 1) {
			path = new StringBuffer().append(AppConfig.Max_REAL__WEB_PATH)
					.append(path).toString();
		}
		path = new StringBuffer().append(
				StringHelper2.getAbstractPath(path)).append(projectConfig.getName()).append(
				".xml").toString();
		File file = new File(path);
		if (!file.exists()) {
			throw new Exception(messages.getMessage("project.load.notfound",
					path));
		}
		// An unchanged file keeps the already parsed model; with lastModified at -1 any real
		// timestamp passes this check.
		if (file.lastModified() <= lastModified)
			return;
		lastModified = file.lastModified();
		try {
			// Cleared first so that a failure below leaves null, which triggers the load.error
			// exception after the try.
			tmaxProject = null;
			projectDocument = TmaxProjectDocument.Factory.parse(file);
			tmaxProject = projectDocument.getTmaxProject();
			// Publishes the root as the inherited base component so the inherited accessors read
			// this project's data.
			this.baseComponent = tmaxProject;
			this.thisProject = this;
			try {
				// A failure reading the Info property is ignored and does not fail the load.
				this.getOtherProp("Info");
			} catch (Exception e) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			tmaxProject = null;
		}
		if (tmaxProject == null)
			throw new Exception(messages.getMessage("project.load.error", path));
	}

	/**
	 * 强制重新读取项目文件
	 */
	public void reloadProject() throws Exception {
		// Any real file timestamp exceeds -1, so the next loadProject parses even when the file
		// has not changed.
		this.lastModified = -1;
		this.loadProject();
	}

	public String getName() {
		return this.projectConfig.getName();
	}

	public String getPath() {
		return this.projectConfig.getPath();
	}

	public int getPathType() {
		return this.projectConfig.getPathtype();
	}

	public boolean getEnable() {
		return this.projectConfig.getEnable();
	}

	/**
	 * Any pathtype other than 0 gets the web root prefix here; the project name and .xml are not
	 * appended.
	 */
	public String getRealPath() {
		// path type 0: path is used as given
		if (this.projectConfig.getPathtype() == 0) {
			return StringHelper2.getAbstractPath(this.projectConfig
					.getPath());
		}
		return StringHelper2.getAbstractPath(new StringBuffer().append(
				AppConfig.Max_REAL__WEB_PATH).append(
				this.projectConfig.getPath()).toString());
	}

	/**
	 * A null root means no successful load; a missing section throws the load.error message naming
	 * the project's display name.
	 */
	public synchronized MaxReportInfoListFace getReportInfoList()
			throws Exception {
		if (tmaxProject == null) {
			throw new Exception("project is null");
		}
		TmaxReportInfoList tmaxReportInfoList = tmaxProject
				.getTmaxReportInfoList();
		if (tmaxReportInfoList == null) {
			throw new Exception(messages.getMessage("project.load.error",
					tmaxProject.getDisplayName()));
		}
		return new ReportInfoList(tmaxReportInfoList, this);
	}

	public synchronized MaxDataSourceListFace getDataSourceList()
			throws Exception {
		if (tmaxProject == null) {
			throw new Exception("project is null");
		}
		TmaxDataSourceList dsl = tmaxProject.getTmaxDataSourceList();
		if (dsl == null) {
			throw new Exception(messages.getMessage("project.load.error",
					tmaxProject.getDisplayName()));
		}
		return new DataSourceList(dsl, this);
	}

	public synchronized MaxParamListFace getParamList() throws Exception {
		if (tmaxProject == null) {
			throw new Exception("project is null");
		}
		TmaxParamList pl = tmaxProject.getTmaxParamList();
		if (pl == null) {
			throw new Exception(messages.getMessage("project.load.error",
					tmaxProject.getDisplayName()));
		}
		return new ParamListImpl(pl, this);
	}

	public synchronized MaxDataBaseListFace getDataBaseList() throws Exception {
		if (tmaxProject == null) {
			throw new Exception("project is null");
		}
		TmaxDataBaseInfoList tmaxDatabaseList = tmaxProject
				.getTmaxDataBaseInfoList();
		if (tmaxDatabaseList == null) {
			throw new Exception(messages.getMessage("project.load.error",
					tmaxProject.getDisplayName()));
		}
		return new DatabaseList(tmaxDatabaseList, this);
	}

	/**
	 * Unlike the other section getters, a missing OLAP section is added to the in-memory document
	 * as a new empty list instead of throwing.
	 */
	public synchronized MaxOLAPInfoListFace getOLAPInfoList() throws Exception {
		if (tmaxProject == null) {
			throw new Exception("project is null");
		}
		TmaxOLAPInfoList tmaxOLAPInfoList = tmaxProject
				.getTmaxOLAPInfoList();
		if (tmaxOLAPInfoList == null) {
			tmaxOLAPInfoList = tmaxProject.addNewTmaxOLAPInfoList();
		}
		return new OlapInfoListComponent(tmaxOLAPInfoList,
				this);

	}

	/**
	 * Writes only header fields of a fresh document, not the report, data source, parameter,
	 * database or OLAP sections. UseName comes from the config, while Name comes from the parsed
	 * root, so a loaded project is required.
	 */
	protected void _toXmlText(StringBuffer sb, Object tag) {
		XmlOptions shortOptions = new XmlOptions();
		TmaxProjectDocument tmaxProjectDocument = TmaxProjectDocument.Factory
				.newInstance();
		TmaxProject header = tmaxProjectDocument.addNewTmaxProject();
		header.setUseName(this.projectConfig.getName());
		header.setName(this.tmaxProject.getName());
		header.setDisplayName(this.getDisplayname());
		header.setDescriptionText(this.getDescriptiontext());
		header.setOtherProp(this.getOtherProp());
		header.setBackName(new String(AppConfig.Max_POMessage));
		// Saves under a synthetic TmaxProject element in the empty namespace, keeping the outer
		// element, in UTF-8, followed by a line separator.
		QName n = XmlBeans.getQName("", "TmaxProject");
		shortOptions.setSaveSyntheticDocumentElement(n);
		shortOptions.setSaveOuter();
		shortOptions.setCharacterEncoding("utf-8");
		String xmlStr = header.xmlText(shortOptions);
		sb.append(xmlStr);
		sb.append(AppConstants.LINE_SEPARATOR);
	}

}
