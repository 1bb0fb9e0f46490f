/*
 * Base for a user expand class: sourceBeforeRun and sourceAfterRun do nothing here,
 * getRecordExpand gives no record hook, and both engine fields start null.
 */
package com.calvevio.datasource;

import com.elriLix.export.DataSourceEngine;
import com.report.engine.ReportEngine;

public class MaxDataSourceUserExpand {
	public DataSourceEngine dataSourceEngine = null;

	public ReportEngine reportEngine = null;

	public void sourceBeforeRun() throws Exception {
	}

	public void sourceAfterRun() throws Exception {
	}

	public MaxRecordUserExpand getRecordExpand() {
		return null;
	}
}
