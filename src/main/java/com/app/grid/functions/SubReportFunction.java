/*
 * Evaluates a grid-formula function that takes a project name, a report name, optional parallel
 * lists of parameter names and values, and an optional integer action. evaluate checks and
 * evaluates the arguments in order. runSubReport then finds the report through the project
 * manager, loads it into a new ReportEngine and sets each name and value pair.
 */
package com.app.grid.functions;

import com.garlevik.VariableTool;
import com.calvevio.MaxProjectFace;
import com.welvoLio.components.ProjectManager;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.report.engine.ReportEngine;
import com.calvevio.report.MaxReportInfoFace;
import com.calvevio.report.MaxReportInfoListFace;

import java.util.ArrayList;
import java.util.List;

public class SubReportFunction extends MathCommand implements CallbackFace {
	public SubReportFunction() {
	}

	/**
	 * Empty nodes in the first four positions raise ParseException, while an empty fifth node
	 * simply leaves the action at 0.
	 */
	public Object evaluate(Node node, EvaluatorFace eval)
			throws ParseException {
		int n = node.getNumChildren();
		if (n < 1)
			throw new ParseException("SubReport 函数至少需要一个参数");
		Node param = node.getChild(0);
		String projectName;
		if (param.isEmptyNode())
			throw new ParseException("SubReport 第一个参数必须为项目名称");
		projectName = String.valueOf(eval.eval(param));
		param = node.getChild(1);
		String reportName;
		if (param.isEmptyNode())
			throw new ParseException("SubReport 第二个参数必须为报表名称");
		reportName = String.valueOf(eval.eval(param));

		List paramNames = null;
		List paramValues = null;
		if (n >= 3) {
			param = node.getChild(2);
			if (param.isEmptyNode())
				throw new ParseException("SubReport函数第二个参数必须为列表");
			Object obj = eval.eval(param);
			if (!(obj instanceof List))
				throw new ParseException("SubReport函数第二个参数必须为列表");
			paramNames = (List) obj;
		}
		if (n >= 4) {
			param = node.getChild(3);
			if (param.isEmptyNode())
				throw new ParseException("SubReport函数第三个参数必须为列表");
			Object obj = eval.eval(param);
			if (!(obj instanceof List))
				throw new ParseException("SubReport函数第三个参数必须为列表");
			paramValues = (List) obj;
		}
		// Omitted lists become empty, so the size check and the parameter loop run over zero pairs
		// instead of null.
		if (paramNames == null) {
			paramNames = new ArrayList();
		}

		if (paramValues == null) {
			paramValues = new ArrayList();
		}
		int action = 0;
		if (n >= 5) {
			param = node.getChild(4);
			if (!param.isEmptyNode()) {
				Object actionO = eval.eval(param);
				// The result is unwrapped before the type test, and any value that is not an
				// Integer keeps the action at 0.
				actionO = VariableTool.getValue(actionO);
				if (actionO instanceof Integer)
					action = ((Integer) actionO).intValue();
			}
		}
		// Names and values pair by index, so names [a, b] with values [1] stop here instead of
		// failing inside the parameter loop.
		if (paramNames.size() != paramValues.size())
			throw new ParseException("SubReport函数参数名和参数值不匹配");
		return runSubReport(projectName, reportName, paramNames, paramValues,
				action);
	}

	private Object runSubReport(String projectName, String reportName,
			List paramNames, List paramValues, int action) {
		ReportEngine engine = new ReportEngine();
		engine.caller = engine;

		try {
			MaxProjectsManagerFace manager = ProjectManager.getInstance();
			MaxProjectFace project = manager.getProject(projectName);
			MaxReportInfoListFace reportList = project.getReportInfoList();
			MaxReportInfoFace reportInfo = reportList
					.findReportInfo(reportName);

			// 设置运行类型
			reportInfo.setrunType(0);
			engine.setReport(reportInfo);

			// 设置子报表参数
			for (int i = 0; i < paramNames.size(); i++) {
				// Both sides reach the engine as strings: names through String.valueOf and values
				// through VariableTool.toString.
				engine.setParamValue(String.valueOf(paramNames.get(i)),
						VariableTool.toString(paramValues.get(i)));
			}
			
			return null;
		} catch (Exception e) {
			// Any failure in the lookup or engine setup is printed and swallowed, so the formula
			// gets null rather than an exception.
			e.printStackTrace();
			return null;
		}
	}
}
