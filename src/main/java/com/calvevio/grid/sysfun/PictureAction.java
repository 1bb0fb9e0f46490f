package com.calvevio.grid.sysfun;

import com.calvevio.grid.MaxCell;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.export.ExportAction;
import com.calvevio.grid.export.GridReport;
import com.garlevik.MaxCommandAction;
import com.garlevik.VariableTool;
import com.torvemex.util.AppConfig;

import java.io.File;
import java.nio.file.Files;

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
		Object value = cell == null ? null : cell.getValue();
		if (value instanceof String && MaxCellConstant.CELL_TYPE_FILEPICTURE.equals(cell.getProperty((short) 4))) {
			File file = new File((String) value);
			if (!file.isAbsolute())
				file = new File(AppConfig.Max_REAL__WEB_PATH, (String) value);
			value = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		}
		if (!(value instanceof byte[])) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No picture in this cell");
			return;
		}
		byte[] data = (byte[]) value;
		response.setContentType(GridReport.getImageType(data));
		response.setContentLength(data.length);
		response.getOutputStream().write(data);
	}
}
