/*
 * Report exception whose text is either given directly or chosen from a numeric error code, looked
 * up in the application's shared message resources only when getMessage is called.
 */
package com.pelnovia.report;

import com.calvevio.util.MaxMessageResources;
import com.torvemex.util.AppConstants;

public class ReportMessageException extends ReportException {

	private static final long serialVersionUID = 7270002459090278029L;
	/**
	 * Taken from the shared resources when the exception is built, so later lookups use that
	 * instance.
	 */
	private MaxMessageResources messages = AppConstants.max_ResMessage;
	private int errorCode = 0;
	
	public ReportMessageException(String message)
	{
		super(message);
	}
	/**
	 * The empty text passed up is never what callers see, because getMessage ignores it for any
	 * nonzero code.
	 */
	public ReportMessageException(int errorCode)
	{
		super("");
		this.errorCode = errorCode;
	}
	/**
	 * Text comes from errorCode, looked up in the shared message resources; code 0 (the string
	 * constructor) returns the text given there, any other unlisted code returns null.
	 */
	public String getMessage()
	{
		String message = errorCode == 0 ? super.getMessage() : null;
		switch(errorCode)
		{
		case 1 :
			message = messages.getMessage("reportengine.exec.erro");
			break;
		case 2 :
			message = messages.getMessage("reportengine.exec.erro2");
			break;
		case 201 :
			message = messages.getMessage("reportengine.exec.erro201");
			break;
		case 202 :
			message = messages.getMessage("reportengine.exec.erro202");
			break;
		// Codes 203 through 208 all use the erro203 key, so they show identical text.
		case 203 :
			message = messages.getMessage("reportengine.exec.erro203");
			break;
		case 204 :
			message = messages.getMessage("reportengine.exec.erro203");
			break;
		case 205 :
			message = messages.getMessage("reportengine.exec.erro203");
			break;
		case 206 :
			message = messages.getMessage("reportengine.exec.erro203");
			break;
		case 207 :
			message = messages.getMessage("reportengine.exec.erro203");
			break;
		case 208 :
			message = messages.getMessage("reportengine.exec.erro203");
			break;
		}
		return message;
	}
}
