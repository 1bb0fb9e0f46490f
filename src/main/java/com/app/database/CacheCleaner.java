/*
 * Runs forever as a background thread that every ten minutes first clears and unregisters data
 * files in AppConstants.max_DATA_MAP that are done being written and idle for five minutes, then
 * evicts ReportCache entries with no timestamp or one older than the cache's timeout. Errors in
 * the data-file pass are ignored; errors in the report-cache pass end the current loop and are
 * counted, and the thread stops after ten.
 */
package com.app.database;

import com.torvemex.util.AppConstants;
import com.elriLix.export.ReportDataFiles;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Every ten minutes removes finished data files and expired cached reports.
 */
public class CacheCleaner extends Thread
{
    public void run()
    {
        int errorCount = 0;
        boolean running = true;

        // The outer loop restarts the inner loop after an escaped exception; errorCount is never
        // reset, so ten failures in total, not in a row, stop the thread.
        while(running)
        try
        {
            while(running)
            {
                try
                {
                    // Sleeping comes before the first pass, so nothing is cleaned in the first ten
                    // minutes; an interrupt just cuts the wait short.
                    Thread.sleep(1000 * 60 * 10);
                }
                catch(Exception e)
                {
                }
                try
                {
                    // Keys are collected first and removed after the iteration ends, so the map is
                    // not changed while its iterator is live.
                    ArrayList al = new ArrayList();
                    ReportDataFiles oneRep = null;
                    Iterator it = AppConstants
                            .max_DATA_MAP.values().iterator();
                    while(it.hasNext())
                    {
                        oneRep = (ReportDataFiles) it.next();
                        if(oneRep.isWriteOver())
                        {
                            // Integer division floors to whole minutes: 299999 ms gives 4 and is
                            // kept, 300000 ms gives 5 and is cleared.
                            long disTime = System.currentTimeMillis()
                                    - oneRep.getLastTime();
                            //相差时间超过5分钟
                            if((disTime / 1000 / 60) >= 5)
                            {
                                // The entry is later removed from the map under the file object's
                                // toString() value.
                                al.add(oneRep.toString());
                                oneRep.clearDataFile();
                            }
                        }
                    }

                    String key = null;
                    for(int i = 0; i < al.size(); i++)
                    {
                        key = (String) al.get(i);
                        if(key != null)
                        {
                            AppConstants.max_DATA_MAP.remove(key);
                        }
                    }
                    al.clear();
                    al = null;
                }
                catch(Exception e)
                {
                }

                //计算并清除内存缓存
                ArrayList al = new ArrayList();
                Map reports = ReportCache.getReports();
                Hashtable times = ReportCache.getTimes();
                int timeOut = ReportCache.getTimeOut();
                Iterator it = reports.keySet().iterator();
                while(it.hasNext())
                {
                    String key = (String) it.next();
                    Date time = (Date) times.get(key);
                    // A cached report with no recorded time is evicted at once.
                    if(time == null)
                    {
                        al.add(key);
                    }
                    else
                    {
                        long disTime = new Date().getTime()
                                - time.getTime();
                        // timeOut is in minutes, so 30 gives a limit of 1800000 ms.
                        if(disTime > timeOut * 60 * 1000)
                        {
                            al.add(key);
                        }
                    }
                }
                for(int i = 0; i < al.size(); i++)
                {
                    String key = (String) al.get(i);
                    ReportCache.remove(key);
                }
                al.clear();
                al = null;
            }
        }
        catch(Exception e)
        {
            ++errorCount;
            if(errorCount >= 10)
            {
                running = false;
            }
        }

    }
}
