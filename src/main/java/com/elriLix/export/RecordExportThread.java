/*
 * Streams a query's result set into a series of numbered .data files, one record's bytes after
 * another, while a shared progress object tracks the last finished page and the last write time.
 * The first row creates the progress object, registers it in a shared map unless the run type is
 * 2, and opens page 1. Rows then roll over to a new page at the size limit, and reaching the end
 * of the result marks the progress written over. Starting the thread or calling startThread
 * directly drives the whole export.
 */
package com.elriLix.export;

import com.calvevio.datasource.MaxDataSourceFieldFace;
import com.torvemex.util.AppConstants;
import com.torvemex.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSetMetaData;

public class RecordExportThread extends Thread
{
  private DataSourceEngine dataSource;
  private SqlExecutor query = null;

  private FileOutputStream outputStream = null;
  /**
   * Count of data files opened so far; it starts at 0 so the first file is page 1, and closeOutput
   * copies it into the progress as the last page number.
   */
  private int pageNumber = 0;
  private String projectName = null;
  private String reportName = null;
  private ReportDataFiles progress = null;
  /**
   * Copied from the report engine; the value 2 keeps the progress out of the shared map.
   */
  private int runType = 0;

  public RecordExportThread(DataSourceEngine dataSource, SqlExecutor query)
  {
    this.dataSource = dataSource;
    this.query = query;
    this.runType = dataSource.reportEngine.runType;
    this.reportName = dataSource.reportEngine.getReportInfo().getName();
    this.projectName = dataSource.reportEngine.getReportInfo().getProject().getName();
  }

  /**
   * Returns the progress only after every row is written; on any exception, a failed write
   * included, it closes the query and returns null. An empty result set also ends in null, because
   * no progress object is ever created.
   */
  public ReportDataFiles startThread()
  {
    int wholeSize = 0; int size = 0;
    try {
      ResultSetRecord rs = this.query.getResultSet();
      ResultSetMetaData resultMetaData = rs.getMetaData();
      FieldMapRecord record = new FieldMapRecord();
      record.maxMetadata = this.dataSource.maxdataMetaData;
      while (rs.next()) {
        if (this.outputStream == null) {
          this.progress = new ReportDataFiles(this.dataSource.getDataSourceInfo().getName(), this.dataSource.getDataSourceInfo().getInstanceID());
          this.progress.setWriteOver(false);
          this.progress.setRunType(this.runType);
          this.progress.setProjectName(this.projectName);
          this.progress.setReportName(this.reportName);
          if (this.runType != 2) {
            AppConstants.max_DATA_MAP.put(this.progress.toString(), this.progress);
          }
          openOutput();
        }

        wholeSize++;
        size++;

        record.clear();
        for (int i = 1; i <= resultMetaData.getColumnCount(); i++) {
          // Each column name is lowercased and used both to find its metadata field, which is
          // passed to the result set to read the value, and as the record's key.
          String fieldname = resultMetaData.getColumnName(i).toLowerCase();
          MaxDataSourceFieldFace field = this.dataSource.maxdataMetaData.getField(fieldname);
          String value = rs.getFieldValue(field);
          record.setFieldValue(fieldname, value);

        }

        // start a new data file every 20000 records
        if (size >= 20000) {
          // The rollover runs before the current row is written, so that row opens the new page:
          // page 1 holds rows 1 to 19999, page 2 rows 20000 to 39999, and each later page 20000
          // rows.
          closeOutput();
          this.progress.setLastTime(System.currentTimeMillis());
          openOutput();
          size = 0;
        }

        byte[] bytes = record.toRecordBytes();
        writeRecord(bytes);
      }
      closeOutput();
      this.progress.setWriteOver(true);
      this.progress.setLastTime(System.currentTimeMillis());
      closeQuery();
      return this.progress;
    }
    catch (Exception e) {
      // A failed export is not marked written over; its progress leaves the shared map, so a client
      // reading the pages is told that the data is not there.
      if (this.progress != null) {
        AppConstants.max_DATA_MAP.remove(this.progress.toString());
      }
      try
      {
        closeQuery();
      } catch (Exception e2) {
      }
    }return null;
  }

  public void run()
  {
    // The returned progress is dropped here, so it stays reachable only through the shared map,
    // and only when it was registered there.
    startThread();
  }

  private void writeRecord(byte[] bytes) throws Exception {
    this.outputStream.write(bytes);
  }

  private void closeOutput()
  {
    try {
      if (this.outputStream != null) {
        this.outputStream.close();
      }
      // Runs even when no stream is open, recording the current page as the last finished one.
      this.progress.setLastPageNO(this.pageNumber);
      this.progress.setLastTime(System.currentTimeMillis());
    } catch (Exception e) {
    }
  }

  private void openOutput() {
    // The page number is bumped before the name is built, so names run as data source name plus
    // instance ID followed by _1.data, _2.data and so on, under the configured web and temp
    // directories.
    this.pageNumber += 1;
    StringBuffer sbf = new StringBuffer("");
    sbf.append(this.dataSource.getDataSourceInfo().getName());
    sbf.append(this.dataSource.getDataSourceInfo().getInstanceID());

    String datafile = sbf + "_" + this.pageNumber + ".data";
    datafile = new StringBuffer().append(AppConfig.Max_REAL__WEB_PATH)
      .append(AppConfig.Max_TEMP_HOME).append(datafile).toString();
    try {
      File file = new File(datafile);
      this.outputStream = new FileOutputStream(file);
    }
    catch (Exception e) {
    }
  }

  private void closeQuery() throws Exception {
    // A null query is skipped, so the close can be reached from both the normal end and the catch
    // block without a further check.
    if (this.query != null)
      this.query.close();
  }
}
