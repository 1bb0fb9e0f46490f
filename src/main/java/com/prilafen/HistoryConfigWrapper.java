package com.prilafen;

import com.maxcontrol.maxprojectsconfig.Historyconfig;
import com.calvevio.config.MaxReportHistoryConfigFace;
import com.torvemex.util.AppConfig;
import com.torvemex.util.StringHelper2;

import java.io.File;

/**
 * An instance made with the default constructor has no Historyconfig, so every method throws
 * NullPointerException.
 */
public class HistoryConfigWrapper implements MaxReportHistoryConfigFace {
	private Historyconfig historyConfig = null;

	/**
	 * Default Constructor
	 */
	public HistoryConfigWrapper() {
	}

	/**
	 * Constructor
	 * 
	 * @param historyConfig
	 */
	public HistoryConfigWrapper(Historyconfig historyConfig) {
		this.historyConfig = historyConfig;
	}

	/**
	 * set the path setting value
	 * 
	 * @param path
	 */
	public void setPath(String path) {

		historyConfig.setPath(path);
	}

	/**
	 * set the history path type: 0 uses the path as is, any other value
	 * resolves it below the web path
	 * 
	 * @param pathtype
	 */
	public void setPathType(int pathtype) {

		historyConfig.setPathtype(pathtype);
	}

	/**
	 * get the path setting value, "history" when none is set
	 * 
	 * @return the path
	 */
	public String getPath() {
		String path = historyConfig.getPath();
		// getRealPath reads the stored path directly, so this "history" default does not apply
		// there.
		if (path == null || path.length() <= 0)
			path = "history";
		return path;
	}

	/**
	 * get the history path type: 0 uses the path as is, any other value
	 * resolves it below the web path
	 * 
	 * @return the path type
	 */
	public int getPathType() {

		return historyConfig.getPathtype();
	}

	/**
	 * the final path; the directory is created when missing
	 * 
	 * @return final path
	 */
	public String getRealPath() {

		String strPath = null;

		if (historyConfig.getPathtype() == 0) {
			strPath = StringHelper2.getAbstractPath(historyConfig.getPath());
		} else {
			// The web path and the configured path are joined as they are, with no separator added
			// between them.
			strPath = StringHelper2.getAbstractPath(AppConfig.Max_REAL__WEB_PATH
					+ historyConfig.getPath());
		}

		strPath = StringHelper2.getAbstractPath(strPath);

		// Any failure while creating the directory is ignored, and the path is returned whether or
		// not it exists.
		try {
			File file = new File(strPath);
			if (!file.exists())
				file.mkdirs();
		} catch (Exception e1) {

		}
		return strPath;
	}
}
