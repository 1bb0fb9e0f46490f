package com.pelnovia.props;

import java.util.HashMap;

/**
 * Maps implementation class names of project objects to the control class names that are loaded
 * for them by name.
 */
public class ControlClassRegistry {
	private static ControlClassRegistry instance = null;
	private HashMap controlClasses = new HashMap();

	/**
	 * The registry is created and filled on first use, and all mappings are registered before the
	 * instance is returned.
	 */
	public static ControlClassRegistry getInstance() {
		if (instance == null) {
			instance = new ControlClassRegistry();
			instance.registerMappings();
		}
		return instance;
	}

	public static synchronized Class get_ControlClass(String key) throws Exception {
		// An unknown key gives a null class name. Class.forName then throws, and the message below
		// shows "null".
		String className = (String) getInstance().controlClasses.get(key);
		try {
			return Class.forName(className);

		} catch (Exception e) {
			// The original exception is not kept as the cause, only the class name appears in the
			// message.
			throw new Exception(new StringBuffer("can load control instance:")
					.append(className).toString());
		}
	}

	/**
	 * Keys are fully qualified implementation class names and values must be class names loadable
	 * at run time. A repeated key replaces the earlier entry, so each type needs exactly one line
	 * here.
	 */
	private void registerMappings() {
		controlClasses.put("com.maxcontrol.maxproject.impl.TmaxDBDirectoryImpl",
				"com.calvevio.database.MaxDBDirectory");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxDataBaseInfoImpl",
						"com.calvevio.database.MaxDataBaseInfo");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxReportDirectoryImpl",
						"com.calvevio.report.MaxReportDirectory");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxReportInfoImpl",
				"com.calvevio.report.MaxReportInfo");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxDataSourceDirectoryImpl",
						"com.calvevio.datasource.MaxDataSourceDirectory");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxClientSourceImpl",
				"com.calvevio.datasource.MaxClientSource");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxUserClientSourceImpl",
				"com.calvevio.datasource.MaxUserClientSource");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxTableSourceImpl",
				"com.calvevio.datasource.MaxTableSource");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxProcedureSourceImpl",
				"com.calvevio.datasource.MaxProcedureSource");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxVirQuerySourceImpl",
						"com.calvevio.datasource.MaxVirQuerySource");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxQuerySourceImpl",
				"com.calvevio.datasource.MaxQuerySource");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxParamDirectoryImpl",
				"com.calvevio.param.MaxParamDirectory");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxStringParamImpl",
				"com.calvevio.param.MaxStringParam");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxNumberParamImpl",
				"com.calvevio.param.MaxNumberParam");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxDateTimeParamImpl",
				"com.calvevio.param.MaxDateTimeParam");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxArrayParamImpl",
				"com.calvevio.param.MaxArrayParam");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxAnytypeParamImpl",
				"com.calvevio.param.MaxAnytypeParam");
		controlClasses.put("com.maxcontrol.maxproject.impl.TmaxDefParamImpl",
				"com.calvevio.param.MaxDefParam");
		controlClasses
				.put(
						"com.maxcontrol.maxproject.impl.TmaxOLAPInfoDirectoryImpl",
						"com.maxolap.info.MaxOLAPInfoDirectory");
		controlClasses.put(
				"com.maxcontrol.maxproject.impl.TmaxOLAPInfoImpl",
				"com.maxolap.info.MaxOLAPInfo");
	}

}
