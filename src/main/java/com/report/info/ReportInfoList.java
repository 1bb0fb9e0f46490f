/*
 * Treats a TmaxReportInfoList as a ReportDirectory and adds a lookup by name that yields null
 * instead of throwing.
 */
package com.report.info;

import com.maxcontrol.maxproject.TmaxReportInfoList;
import com.calvevio.MaxBaseComponentFace;
import com.calvevio.report.MaxReportInfoFace;
import com.calvevio.report.MaxReportInfoListFace;
import com.welvoLio.components.Project;

public class ReportInfoList 
    extends ReportDirectory
    implements MaxReportInfoListFace
{

    TmaxReportInfoList reportInfoList()
    {
        return (TmaxReportInfoList)baseComponent;
    }
    
    public 
    ReportInfoList()
        throws Exception
    {
    }
    
    
    public 
    ReportInfoList(TmaxReportInfoList reportList, Project p)
        throws Exception
    {
        super(reportList, p);
    }
    
    
    public MaxReportInfoFace 
    findReportInfo(String name)
        throws Exception
    {
        // Unlike getReportInfo, an empty or null name returns null here rather than raising an
        // exception.
        if ( name == null || name.length() <= 0 )
            return null;
        
        MaxBaseComponentFace item = findItem(name);
        // A null item, or one that is not a report, fails the instanceof test and also yields
        // null.
        if ( item instanceof MaxReportInfoFace )
            return (MaxReportInfoFace)item;
        return null;
    }

}
