/*
 * Report server address (IP, port, context name and main servlet, all settable), plus read-only
 * viewer version, path and language; through MaxComponentFace it can also write itself as XML.
 */
package com.calvevio.config;

import com.calvevio.MaxComponentFace;

public interface MaxReportServerFace extends MaxComponentFace {
	String getIP();

	void setIP(String ip);

	String getContextName();

	void setContextName(String contextName);

	String getMainServlet();

	void setMainServlet(String mainServlet);

	int getPort();

	void setPort(int port);

	String getViewerVersion();

	String getViewerPath();

	String getViewerLanguage();
}
