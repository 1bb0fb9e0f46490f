/*
 * Maps one set of fully qualified class names to another and loads the mapped class by reflection.
 * A lazily created singleton fills its table once, on first access, and get_ControlClass looks a
 * key up and resolves the stored name with Class.forName. Any lookup or loading failure surfaces
 * as a plain Exception whose message carries the class name.
 */
package com.pelnovia.props;

import java.util.HashMap;

public class ControlClassRegistry {
	private static ControlClassRegistry instance = null;
	/**
	 * Raw map from source class name to target class name, both as Strings; it is written only by
	 * registerMappings.
	 */
	private HashMap controlClasses = new HashMap();

	public static ControlClassRegistry getInstance() {
		if (instance == null) {
			instance = new ControlClassRegistry();
			// The table is filled before the instance is returned, so later lookups never see a
			// partial map, and a second call skips this block.
			instance.registerMappings();
		}
		return instance;
	}

	/**
	 * An unknown key gives a null className; Class.forName then throws, and the catch rethrows
	 * with a message ending in "null". The original exception is not attached as the cause.
	 */
	public static synchronized Class get_ControlClass(String key) throws Exception {
		String className = (String) getInstance().controlClasses.get(key);
		try {
			return Class.forName(className);

		} catch (Exception e) {
			throw new Exception(new StringBuffer("can load control instance:")
					.append(className).toString());
		}
	}

	/**
	 * Each put keys a Tmax Impl name to its handler class, for example TmaxNumberParamImpl
	 * resolves to com.welvoLio.params.NumberParamImpl. Putting the same key again would replace
	 * the earlier value.
	 */
	private void registerMappings() {
		controlClasses.put("com.maxcontrol.maxproject.impl.TmaxDBDirectoryImpl",
				"com.report.database.DatabaseDirectory");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxDataBaseInfoImpl",
						"com.report.database.DatabaseInfo");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxReportDirectoryImpl",
						"com.report.info.ReportDirectory");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxReportInfoImpl",
				"com.report.info.ReportInfoComponent");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxDataSourceDirectoryImpl",
						"com.welvoLio.datasource.DataSourceDirectory");
		// The client source key maps to UserClientSource2, while the next entry maps the user
		// client source key to UserClientSource.
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxClientSourceImpl",
				"com.welvoLio.datasource.UserClientSource2");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxUserClientSourceImpl",
				"com.welvoLio.datasource.UserClientSource");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxTableSourceImpl",
				"com.welvoLio.datasource.TableSource");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxProcedureSourceImpl",
				"com.welvoLio.datasource.ProcedureSource");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxVirQuerySourceImpl",
						"com.welvoLio.datasource.VirQuerySource");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxQuerySourceImpl",
				"com.welvoLio.datasource.QuerySource");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxParamDirectoryImpl",
				"com.welvoLio.params.ReportParamDirectory");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxStringParamImpl",
				"com.welvoLio.params.ReportStringParam");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxNumberParamImpl",
				"com.welvoLio.params.NumberParamImpl");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxDateTimeParamImpl",
				"com.welvoLio.params.ReportDateTimeParam");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxArrayParamImpl",
				"com.welvoLio.params.ArrayParamImpl");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxAnytypeParamImpl",
				"com.welvoLio.params.AnytypeParamImpl");
		controlClasses.put("com.maxcontrol.maxproject.impl.TmaxDefParamImpl",
				"com.welvoLio.params.DefParamImpl");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxOLAPInfoDirectoryImpl",
						"com.pelnovia.olapinfo.OlapInfoDirectory");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxOLAPInfoImpl",
				"com.pelnovia.olapinfo.OlapInfoComponent");
	}

}
