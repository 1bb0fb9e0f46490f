package com.calvevio.taglib;

import com.app.database.ReportCache;
import com.calvevio.grid.MaxCells;
import com.calvevio.grid.export.html.MhtReport;
import com.report.engine.ReportEngine;

import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * &lt;max:show project="..." report="..."&gt;[&lt;max:param name="..." value="..."/&gt;...]&lt;/max:show&gt;
 * runs a report of a project in a page: the request's parameters, then those of the nested param
 * tags, go to the report; the result is published to the request
 * ("max2005.reportrun.resultdata", see ReportEngine.publishRequest); a grid report is shown as an
 * HTML table and a failed run as its message.
 */
public class MaxReportShowTag extends TagSupport {
	private String project;
	private String report;
	private Map params = new LinkedHashMap();

	public void setProject(String project) {
		this.project = project;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public int doStartTag() {
		params.clear();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {
			showReport((HttpServletRequest) pageContext.getRequest(), pageContext.getOut());
		} catch (Exception e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}

	private void showReport(HttpServletRequest request, Writer out) throws Exception {
		ReportEngine engine = new ReportEngine(project, report);
		engine.caller = request;
		engine.loadParamsFromRequest(request);
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry param = (Map.Entry) it.next();
			engine.setParamValue((String) param.getKey(), (String) param.getValue());
		}
		Exception error = null;
		try {
			engine.execReportEngine();
		} catch (Exception e) {
			error = e;
			engine.setErrorMessage(e);
		}
		engine.publishRequest(request);
		Object cells = error == null ? ReportCache.get(engine.getReportInfo().getInstanceID()) : null;
		if (cells instanceof MaxCells)
			new MhtReport((MaxCells) cells).writeTable(out, null);
		else if (error != null)
			out.write(MhtReport.escape(String.valueOf(error.getMessage())));
	}
}
