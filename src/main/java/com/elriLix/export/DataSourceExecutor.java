/*
 * Runs a data source's SQL through a SqlExecutor and loads the result into the DataSourceEngine,
 * either as a DataTable or as field definitions plus one record per row. execDataSource is the
 * entry point: it hands the SQL and data source info to the executor, runs it, and then picks the
 * grid path when the report engine says the report is a grid, else execSmallData. execSmallData
 * first builds fields from the result metadata, then copies rows itself or passes the still-open
 * executor to a RecordExportThread for large data. On failure the executor is closed and the error
 * is rethrown with only its message.
 */
package com.elriLix.export;

import com.calvevio.datasource.MaxDataSourceFieldFace;
import com.calvevio.util.MaxMessageResources;
import com.galvitor.values.DataSetRow;
import com.galvitor.values.DataTable;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.pelnovia.report.ReportPrinter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class DataSourceExecutor
{

    /**
     * Each instance makes its own SqlExecutor, so parameters set through setParam apply only to
     * this instance's queries.
     */
    public DataSourceExecutor(DataSourceEngine datasource)
    {
        dataSource = null;
        sqlExecutor = new SqlExecutor();
        messages = AppConstants.max_ResMessage;
        dataSource = datasource;
    }

    private void execSmallData()
        throws Exception
    {
        // Fields are built in both branches, so they exist before rows are inserted here or by the
        // export thread.
        boolean largerData = dataSource.getDataSourceInfo().isLargerData();
        beginCreateMetaData();
        if(!largerData)
        {
            ChageResultToXml();
            // The executor is closed only on this path; the large-data branch leaves it open
            // because the export thread receives it.
            sqlExecutor.close();
            if(ReportPrinter.traceHigh)
                ReportPrinter.printMessage(messages.getMessage("datasource.exec.enddata"));
        } else
        {
            // Large data sets are handed over to a separate export thread
            RecordExportThread recordExportThread = new RecordExportThread(dataSource, sqlExecutor);
            // With run type 2 the thread's startThread returns the data files, which are cleared
            // here; any other run type calls start and does nothing more here.
            if(dataSource.reportEngine.runType == 2)
            {
                ReportDataFiles reportDataFiles = recordExportThread.startThread();
                reportDataFiles.clearDataFile();
            } else
            {
                recordExportThread.start();
            }
        }
    }

    private DataTable fillTable(DataTable table, ResultSetRecord resultsetrecord)
        throws Exception
    {
        // A null record gives null and leaves the passed table untouched.
        if(resultsetrecord == null)
            return null;
        ResultSetMetaData resultSetmetadata = resultsetrecord.getMetaData();
        if(table == null)
            table = new DataTable();
        // JDBC column indexes start at 1, so column j is read at j + 1.
        for(int j = 0; j < resultSetmetadata.getColumnCount(); j++)
            table.addColumn(resultSetmetadata.getColumnName(j + 1));

        for(int i = 0; resultsetrecord.next(); i++)
        {
            DataSetRow row = table.addRow();
            for(int idx = 1; idx <= table.getColumnCount(); idx++)
            {
                Object value = resultsetrecord.getObject(idx);
                // String values are converted from the executor's source code to its target code;
                // if CodeTran throws, the stack trace is printed and the unconverted string is
                // stored.
                if(value != null && (value instanceof String))
                    try
                    {
                        String str = StringHelper2.CodeTran((String)value, sqlExecutor.getDataFromCode(), sqlExecutor.getDataToCode());
                        value = str;
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                // Row data uses the same 1-based index as the result set.
                row.setData(idx, value);
            }

        }

        return table;
    }

    private void fillGridResult()
        throws Exception
    {
        DataTable table = new DataTable();
        // The return value is ignored because the table passed in is filled in place.
        fillTable(table, sqlExecutor.getResultSet());
        dataSource.setResultData(table);
        sqlExecutor.close();
    }

    public void execDataSource()
        throws Exception
    {
        // SQL and connection info must be set before execDatabase runs.
        sqlExecutor.setDataSourceInfo(dataSource.getDataSourceInfo(), dataSource.getSQL());
        try
        {
            if(ReportPrinter.traceHigh)
                ReportPrinter.printMessage(messages.getMessage("datasource.exec.begindata"));
            sqlExecutor.execDatabase();
            // If the report engine or its report info is null, the grid check is skipped and
            // execSmallData runs.
            if(dataSource.reportEngine != null && dataSource.reportEngine.getReportInfo() != null && dataSource.reportEngine.getReportInfo().IsGridReport())
                fillGridResult();
            else
                execSmallData();
        }
        catch(Exception ex)
        {
            // The executor is closed before rethrowing; the new Exception carries only the
            // message, so the original type and stack trace are lost.
            sqlExecutor.close();
            throw new Exception(ex.getMessage());
        }
    }

    public void setParam(String paramName, String value)
    {
        sqlExecutor.setParam(paramName, value);
    }

    public String getParam(String paramName)
    {
        return sqlExecutor.getParam(paramName);
    }

    private void createFields(ResultSetMetaData metaData)
        throws Exception
    {
        if(metaData == null)
            throw new Exception(messages.getMessage("datasource.exec.nullresultset"));
        try
        {
            for(int i = 1; i <= metaData.getColumnCount(); i++)
            {
                int columnType = metaData.getColumnType(i);
                String fldName = "";
                // Names are lowercased so that the per-row lookup in ChageResultToXml, which also
                // lowercases, finds the same field.
                fldName = metaData.getColumnName(i).toLowerCase();
                // Non-text types get a size of -1; for example INTEGER becomes "integer" and
                // DECIMAL becomes "float".
                switch(columnType)
                {
                case Types.CLOB:
                    dataSource.insertField(new DataField(fldName, "Clob",  -1, null));
                    break;

                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.BLOB:
                    dataSource.insertField(new DataField(fldName, "Binary",  -1, null));
                    break;

                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                    dataSource.insertField(new DataField(fldName, "integer",  -1, null));
                    break;

                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                    dataSource.insertField(new DataField(fldName, "float", -1, null));
                    break;

                // JDBC CHAR and VARCHAR keep their display size up to 1600. A
                // non-positive size becomes 100, and anything wider is stored as Text. For
                // example, a size of 2000 gives Text, and a size of 0 gives String(100).
                case Types.CHAR:
                case Types.VARCHAR:
                {
                    int displaySize = metaData.getColumnDisplaySize(i);
                    if(displaySize <= 0)
                        displaySize = 100;
                    if(displaySize > 1600)
                    {
                        dataSource.insertField(new DataField(fldName, "Text", -1, null));
                        break;
                    }
                    dataSource.insertField(new DataField(fldName, "String", displaySize, null));
                    break;
                }

                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    dataSource.insertField(new DataField(fldName, "DateTime",  -1, null));
                    break;

                case Types.LONGVARCHAR:
                    dataSource.insertField(new DataField(fldName, "Text",  -1, null));
                    break;

                // Any type not listed, such as BOOLEAN, becomes a String sized by its display
                // size; a non-positive size becomes 100, and unlike CHAR there is no 1600 limit,
                // so a size of 2000 stays String(2000).
                default:
                {
                    int displaySize = metaData.getColumnDisplaySize(i);
                    if(displaySize <= 0)
                        displaySize = 100;
                    dataSource.insertField(new DataField(fldName, "String", displaySize, null));
                    break;
                }
                }
            }

        }
        catch(SQLException ex)
        {
            // The SQLException is rebuilt from its message alone.
            throw new SQLException(ex.getMessage());
        }
    }

    private void beginCreateMetaData()
        throws Exception
    {
        // A missing result set fails here, before any field is created.
        if(sqlExecutor.getResultSet() == null)
            throw new Exception(messages.getMessage("datasource.exec.nullresultset"));
        beginCreateMetaData(sqlExecutor.getResultSet());
    }

    public void beginCreateMetaData(ResultSetRecord resultsetrecord)
        throws Exception
    {
        try
        {
            ResultSetMetaData metaData = resultsetrecord.getMetaData();
            createFields(metaData);
        }
        catch(Exception ex)
        {
            // Any failure, including a null-metadata error, is rethrown as an SQLException with
            // only its message.
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     * Handles a result set supplied by the caller: it builds the fields first, then inserts each
     * row; this method does not close the result set.
     */
    public void ChageResultToXml(ResultSet resultset)
        throws Exception
    {
        if(resultset == null)
            throw new Exception(messages.getMessage("datasource.exec.nullresultset"));
        // The two nulls are passed to the ResultSetRecord constructor.
        ResultSetRecord resultsetrecord = new ResultSetRecord(resultset, null, null);
        beginCreateMetaData(resultsetrecord);
        ChageResultToXml(resultsetrecord);
    }

    private void ChageResultToXml(ResultSetRecord resultsetrecord)
        throws Exception
    {
        int rowcount = 0;

        ResultSetMetaData metaData = null;
        try
        {
            metaData = resultsetrecord.getMetaData();
            FieldMapRecord fieldrecord = null;
            // Each row becomes one FieldMapRecord keyed by lowercase column name.
            while(resultsetrecord.next()) 
            {
                rowcount++;
                fieldrecord = new FieldMapRecord();
                for(int i = 1; i <= metaData.getColumnCount(); i++)
                {
                    String fieldname = metaData.getColumnName(i).toLowerCase();
                    MaxDataSourceFieldFace field = dataSource.maxdataMetaData.getField(fieldname);
                    // A column with no matching field stops the copy; the error is rethrown as an
                    // SQLException below, and rows already inserted stay in the data source.
                    if(field == null)
                        throw new Exception(messages.getMessage("datasource.exec.errorfield"));
                    // The value string is obtained from the record using the field definition
                    // built by createFields.
                    String fieldvalue = resultsetrecord.getFieldValue(field);
                    fieldrecord.setFieldValue(fieldname, fieldvalue);
                }

                dataSource.insertRecord(fieldrecord);
            }
        }
        catch(Exception ex)
        {
            throw new SQLException(ex.getMessage());
        }
    }

    private void ChageResultToXml()
        throws Exception
    {
        // Reads from the executor's current result set, which execDatabase must already have
        // produced.
        ResultSetRecord resultsetrecord = sqlExecutor.getResultSet();
        if(resultsetrecord == null)
            throw new Exception(messages.getMessage("datasource.exec.nullresultset"));
        ChageResultToXml(resultsetrecord);
    }

    /**
     * Set in the constructor; it receives fields, records or the grid table.
     */
    private DataSourceEngine dataSource;
    /**
     * Shared by every method here; it is closed after the small-data and grid paths and on
     * failure.
     */
    private SqlExecutor sqlExecutor;
    private MaxMessageResources messages;
}
