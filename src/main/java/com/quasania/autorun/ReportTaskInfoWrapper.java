/*
 * Adapts an XML-bound report task record to the report task interface, passing fields through to
 * it. Mail and error-handling flags are parsed from the single "extend" string, shaped like
 * "1,a;b|1": first character is the mail flag, the text between the first "," and the first "|" is
 * a ";"-separated recipient list, and the part after "|" is the continue-on-error flag.
 * getTaskReport resolves the report definition by project and report name.
 */
package com.quasania.autorun;

import com.maxcontrol.maxtaskmanager.TmaxReportTaskInfo;
import com.calvevio.MaxProjectFace;
import com.welvoLio.components.ProjectManager;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.report.MaxReportInfoFace;
import com.calvevio.report.MaxReportInfoListFace;
import com.calvevio.taskmanager.MaxReportTaskInfoFace;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 
 * 功能：xml定义的报表任务信息对象
 */
public class ReportTaskInfoWrapper extends AutoRunTaskInfo implements
		MaxReportTaskInfoFace {
	/**
	 * Cached result of getTaskReport; stays null until a lookup finds something.
	 */
	private MaxReportInfoFace reportInfo = null;

	protected TmaxReportTaskInfo taskInfo() {
		return (TmaxReportTaskInfo) taskInfo;
	}

	public ReportTaskInfoWrapper() throws Exception {
		throw new Exception("can not create taskInfo");
	}

	public ReportTaskInfoWrapper(TmaxReportTaskInfo taskInfo) {
		super(taskInfo);
	}

	public String getProjectName() {
		return taskInfo().getProjectName();
	}

	public void setProjectName(String projectName) {
		taskInfo().setProjectName(projectName);
	}

	public String getReportName() {
		return taskInfo().getReportName();
	}

	public void setReportName(String reportName) {
		taskInfo().setReportName(reportName);
	}

	public String getUserID() {
		return taskInfo().getUserID();
	}

	public void setUserID(String userId) {
		taskInfo().setUserID(userId);
	}

	public String getExtend() {
		return taskInfo().getExtend();
	}

	public void setExtend(String extend) {
		taskInfo().setExtend(extend);
	}

	public String[] getMailList() {
		List mailList = new ArrayList();
		String extend = taskInfo().getExtend();
		// Requires a "," followed later by a "|"; if either is missing or out of order, substring
		// throws. For "1,a;b|1" the slice is "a;b", giving ["a", "b"].
		String mailListStr = extend.substring(extend.indexOf(",") + 1, extend
				.indexOf("|"));
		StringTokenizer st = new StringTokenizer(mailListStr, ";");
		while (st.hasMoreTokens()) {
			mailList.add(st.nextToken());
		}
		String[] s = new String[mailList.size()];
		mailList.toArray(s);
		return s;
	}

	public boolean canMail() {
		String extend = taskInfo().getExtend();
		// Only the first character counts, so "1,a;b|1" yields true and "0,..." false; an empty
		// extend makes substring throw.
		String s_canMail = extend.substring(0, 1);
		if (s_canMail != null) {
			s_canMail = s_canMail.trim();
		} else {
			s_canMail = "";
		}
		if ("1".equalsIgnoreCase(s_canMail)) {
			return true;
		} else {
			return false;
		}
	}

	// 发生异常时是否继续执行
	public boolean errorContinue() {
		String extend = taskInfo().getExtend();
		// The first "|" token (flag and mail list) is skipped; for "1,a;b|1" the second token "1"
		// is the answer.
		StringTokenizer st = new StringTokenizer(extend, "|");
		if (st.hasMoreTokens()) {
			st.nextToken();
		}

		// With no "|" part, such as "1,a;b", the result is false.
		if (st.hasMoreTokens()) {
			String s_errorContinue = st.nextToken();
			if (s_errorContinue != null) {
				s_errorContinue = s_errorContinue.trim();
			} else {
				s_errorContinue = "";
			}
			if ("1".equalsIgnoreCase(s_errorContinue)) {
				return true;
			}
		}

		return false;
	}

	public MaxReportInfoFace getTaskReport() {
		if (reportInfo != null) {
			return reportInfo;
		}
		MaxProjectsManagerFace projectsManager = ProjectManager
				.getInstance();
		MaxProjectFace project;
		// On failure the stack trace is printed and null returned; null is not cached, so later
		// calls retry.
		try {
			project = projectsManager.getProject(getProjectName());
			MaxReportInfoListFace reportInfoList = project.getReportInfoList();
			reportInfo = reportInfoList.findReportInfo(getReportName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return reportInfo;
	}
}
