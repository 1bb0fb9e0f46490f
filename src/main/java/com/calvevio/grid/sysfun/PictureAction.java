package com.calvevio.grid.sysfun;

import com.calvevio.grid.MaxCell;
import com.calvevio.grid.export.ExportAction;
import com.calvevio.grid.export.GridReport;
import com.garlevik.MaxCommandAction;
import com.garlevik.VariableTool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GET ?action=com.calvevio.grid.sysfun.PictureAction&amp;id=&lt;InstanceID&gt;&amp;row=&amp;col=: the
 * picture (or chart) of a cell of a cached grid. A file picture's value names its file, taken
 * from the web folder when the name is relative.
 */
public class PictureAction extends MaxCommandAction {
	public void processActionPerform(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		MaxCell cell = null;
		try {
			cell = ExportAction.getCells(request.getParameter("id")).getCell(
					VariableTool.intValue(request.getParameter("row"), -1),
					VariableTool.intValue(request.getParameter("col"), -1));
		} catch (Exception e) {
		}
		byte[] data = cell == null ? null : GridReport.getPicture(cell);
		if (data == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No picture in this cell");
			return;
		}
		response.setContentType(GridReport.getImageType(data));
		response.setContentLength(data.length);
		response.getOutputStream().write(data);
	}
}
