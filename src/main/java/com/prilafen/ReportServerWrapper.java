package com.prilafen;

import com.maxcontrol.maxprojectsconfig.ReportServer;
import com.calvevio.config.MaxReportServerFace;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;
import com.welvoLio.components.XmlComponent;

/**
 * Every accessor passes straight through to the wrapped ReportServer. An instance made with the
 * default constructor has none, so its accessors throw NullPointerException.
 */
public class ReportServerWrapper extends XmlComponent implements
		MaxReportServerFace {
	private ReportServer reportServer = null;

	/**
	 * Default Constructor
	 */
	public ReportServerWrapper() {
	}

	/**
	 * Constructor
	 * 
	 * @param reportServer
	 */
	public ReportServerWrapper(ReportServer reportServer) {
		this.reportServer = reportServer;
	}

	/**
	 * get IP
	 * 
	 * @return the IP
	 */
	public String getIP() {
		return reportServer.getIP();
	}

	/**
	 * set IP
	 * 
	 * @param ip
	 *            the IP
	 */
	public void setIP(String ip) {
		reportServer.setIP(ip);
	}

	/**
	 * get ContextName
	 * 
	 * @return the ContextName
	 */
	public String getContextName() {
		return reportServer.getContextName();
	}

	/**
	 * set ContextName
	 * 
	 * @param contextName
	 *            the ContextName
	 */
	public void setContextName(String contextName) {
		reportServer.setContextName(contextName);
	}

	/**
	 * get MainServlet
	 * 
	 * @return the MainServlet
	 */
	public String getMainServlet() {
		return reportServer.getMainServlet();
	}

	/**
	 * set MainServlet
	 * 
	 * @param mainServlet
	 *            the MainServlet
	 */
	public void setMainServlet(String mainServlet) {
		reportServer.setMainServlet(mainServlet);
	}

	/**
	 * get Report Server Port
	 * 
	 * @return the Report Server Port
	 */
	public int getPort() {
		return reportServer.getPort();
	}

	/**
	 * set Report Server Port
	 * 
	 * @param port
	 *            Report Server Port
	 */
	public void setPort(int port) {
		reportServer.setPort(port);
	}

	/**
	 * get View Version
	 * 
	 * @return the View Version
	 */
	public String getViewerVersion() {
		return reportServer.getViewerVersion();
	}

	/**
	 * set View Version
	 * 
	 * @param viewerVersion
	 *            View Version
	 */
	public void setViewerVersion(String viewerVersion) {
		reportServer.setViewerVersion(viewerVersion);
	}

	/**
	 * get Client View Path
	 * 
	 * @return the Client View Path
	 */
	public String getViewerPath() {
		return reportServer.getViewerPath();
	}

	/**
	 * set Client View Path
	 * 
	 * @param viewerPath
	 *            Client View Path
	 */
	public void setViewerPath(String viewerPath) {
		reportServer.setViewerPath(viewerPath);
	}

	/**
	 * get Report Server Base Address
	 * 
	 * @return the report server base address
	 */
	public String getHttp() {
		StringBuffer sb = new StringBuffer(100);
		sb.append("http://");
		sb.append(reportServer.getIP());
		if (reportServer.getPort() != 80) {
			sb.append(":");
			sb.append(String.valueOf(reportServer.getPort()));
		}
		String contextName = reportServer.getContextName();
		// A null context and "/" are both treated as no context, so nothing is written between the
		// two slashes.
		if (contextName == null || contextName.equals("/"))
			contextName = "";
		sb.append("/");
		sb.append(contextName);
		sb.append("/");
		return sb.toString();
	}

	/**
	 * get View Language
	 * 
	 * @return the View Language
	 */
	public String getViewerLanguage() {
		String language = reportServer.getViewerLanguage();
		// When no language is stored, including an empty string, "Chinese.Simplified" is returned.
		if (language == null || language.length() <= 0)
			language = "Chinese.Simplified";
		return language;
	}

	/**
	 * set View Language
	 * 
	 * @param viewerLanguage
	 *            View Language
	 */
	public void setViewerLanguage(String viewerLanguage) {
		reportServer.setViewerLanguage(viewerLanguage);
	}

	/**
	 * Appends the server settings as a TmaxReportServer XML element.
	 */
	protected void _toXmlText(StringBuffer buffer, Object obj) {
		// Only context name, IP, main servlet and port are copied into a fresh ReportServer, so
		// the viewer version, path and language are never written here.
		XmlOptions options = new XmlOptions();
		ReportServer reportServer2 = ReportServer.Factory.newInstance();
		reportServer2.setContextName(reportServer.getContextName());
		reportServer2.setIP(reportServer.getIP());
		reportServer2.setMainServlet(reportServer.getMainServlet());
		reportServer2.setPort(reportServer.getPort());
		// The element is named TmaxReportServer with no namespace. Save-outer keeps that element
		// in the text instead of only its content.
		options.setSaveSyntheticDocumentElement(XmlBeans.getQName("",
				"TmaxReportServer"));
		options.setSaveOuter();
		options.setCharacterEncoding("utf-8");
		String xml = reportServer2.xmlText(options);
		buffer.append(xml);
		// Each element ends with a line separator so several components can be appended to one
		// buffer.
		buffer.append(AppConstants.LINE_SEPARATOR);
	}

}
