/*
 * Adapts a ReportTools record to MaxReportToolsConfigFace, passing the port and IP getters and
 * setters to the wrapped instance.
 */
package com.prilafen;

import com.maxcontrol.maxprojectsconfig.ReportTools;
import com.calvevio.config.MaxReportToolsConfigFace;

public class ReportToolsConfigAdapter implements MaxReportToolsConfigFace {

    /**
     * Set only by the one-argument constructor; the accessors need it to be non-null.
     */
    private ReportTools reportTools = null;

    public ReportToolsConfigAdapter () {
    }

    public ReportToolsConfigAdapter (ReportTools reportTools) {
        this.reportTools = reportTools;
    }

    public int       getPort() {
        return reportTools.getPort();
    }

    public void       setPort (int Port) {
        reportTools.setPort(Port);
    }

    public String    getIP() {
        return reportTools.getIP();
    }

    public void      setIP (String IP) {
        reportTools.setIP(IP);
    }

}
