package com.calvevio.submitdata;

import com.calvevio.designer.MaxDesignerCommandFace;
import com.calvevio.report.MaxReportInfoFace;

/**
 * Base of the SubmitClassName plug-in. The handler has cleared the command before
 * DoReportSubmitData runs; the plug-in walks submitData, writes it and sets the command's
 * result and message.
 */
public abstract class MaxSubmitDataControl {

	public MaxReportInfoFace submitReport = null;

	public MaxDesignerCommandFace submitCommand = null;

	public MaxSubmitDataManagerFace submitData = null;

	public abstract void DoReportSubmitData() throws Exception;
}
