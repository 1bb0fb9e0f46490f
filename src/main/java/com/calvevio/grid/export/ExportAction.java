package com.calvevio.grid.export;

import com.app.database.ReportCache;
import com.calvevio.grid.MaxCells;
import com.garlevik.ExportActionFace;
import com.garlevik.MaxCommandAction;

import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Exports the grid a report run left in ReportCache under its InstanceID ("id"): to a stream for
 * the designer command $export_GridReport, or to the response for GET ?action=&lt;class&gt;&amp;id=.
 */
public abstract class ExportAction extends MaxCommandAction implements ExportActionFace {
	private String contentType;
	private String fileExt;

	protected ExportAction(String contentType, String fileExt) {
		this.contentType = contentType;
		this.fileExt = fileExt;
	}

	protected abstract GridReport createReport(MaxCells cells);

	/**
	 * Throws when no grid is cached under the id.
	 */
	public static MaxCells getCells(String id) throws Exception {
		Object cells = id == null ? null : ReportCache.get(id);
		if (!(cells instanceof MaxCells))
			throw new Exception("No report in the cache under id " + id);
		return (MaxCells) cells;
	}

	public void exportTo(Properties params, OutputStream outStream) throws Exception {
		createReport(getCells(params.getProperty("id"))).write(outStream);
	}

	/**
	 * An unknown id is answered with 404.
	 */
	public void processActionPerform(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		MaxCells cells;
		try {
			cells = getCells(request.getParameter("id"));
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
			return;
		}
		response.setContentType(contentType);
		response.setHeader("Content-Disposition", "attachment; filename=\"report" + fileExt + "\"");
		createReport(cells).write(response.getOutputStream());
	}
}
