/*
 * Wraps a TmaxReportDirectory node, held in the inherited baseComponent, and exposes its
 * subdirectories and reports as new ReportDirectory and ReportInfoComponent wrappers bound to
 * thisProject. getReportInfo searches only this directory's own reports, not nested ones.
 * find_all_element_objects lists subdirectories before reports. Each call rebuilds the wrappers
 * from the underlying arrays.
 */
package com.report.info;

import com.maxcontrol.maxproject.TmaxReportDirectory;
import com.maxcontrol.maxproject.TmaxReportInfo;
import com.calvevio.report.MaxReportDirectoryFace;
import com.calvevio.report.MaxReportInfoFace;
import com.welvoLio.components.DirectoryInfo;
import com.welvoLio.components.Project;

import java.util.List;

public class ReportDirectory 
    extends DirectoryInfo
    implements MaxReportDirectoryFace
{


    /**
     * The cast throws ClassCastException when baseComponent is not a TmaxReportDirectory, which
     * every lookup here relies on.
     */
    private TmaxReportDirectory 
    getReportDirectory()
    {
        return (TmaxReportDirectory)baseComponent;
    }
    
    
    public 
    ReportDirectory()
        throws Exception
    {
    }
    
    
    public 
    ReportDirectory(TmaxReportDirectory report, Project project)
        throws Exception
    {
        super(report, project);
    }
    
    
    public MaxReportInfoFace[] getReportInfoArray()
        throws Exception
    {
        TmaxReportInfo [] infoArr = getReportDirectory().getTmaxReportInfoArray();
        // The runtime array type is ReportInfoComponent[], so only that class can be stored in it.
        MaxReportInfoFace[] reports = new ReportInfoComponent[infoArr.length];
        for (int i=0; i<infoArr.length; ++i)
            reports[i] = new ReportInfoComponent(infoArr[i], thisProject);
        return reports;
    }
    
    
    /**
     * The match ignores case and takes the first hit, so "Sales" finds a report named "SALES". A
     * null name, an empty name or no match all end in the exception rather than a null return.
     */
    public MaxReportInfoFace 
    getReportInfo(String name) throws Exception
    {
        if ( name != null && name.length() > 0 )
        {
            TmaxReportInfo [] arr = getReportDirectory().getTmaxReportInfoArray();
            for (int i = 0; i < arr.length; ++i)
            {
                if ( name.equalsIgnoreCase(arr[i].getName()) )
                    return new ReportInfoComponent(arr[i], thisProject);
            }
        }
        throw new Exception("can find report:" + name);
    }

    
    
    public MaxReportDirectoryFace[]
    getReportDirectoryArray()
        throws Exception
    {        
        TmaxReportDirectory[] dirArr = getReportDirectory().getTmaxReportDirectoryArray();
        MaxReportDirectoryFace[] dirs = new ReportDirectory[dirArr.length];
        for (int i=0; i<dirArr.length; ++i)
            dirs[i] = new ReportDirectory(dirArr[i], thisProject);
        return dirs;
    }
    
    
    protected void 
    find_all_element_objects(List list)
        throws Exception
    {
        MaxReportDirectoryFace[] dirArr = getReportDirectoryArray();
        for (int i=0; i<dirArr.length; ++i)
            list.add(dirArr[i]);
        
        MaxReportInfoFace[] reportInfo = getReportInfoArray();
        for (int i=0; i<reportInfo.length; ++i)
            list.add(reportInfo[i]);
    }
}
