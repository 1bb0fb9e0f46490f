/*
 * Keeps a table of named columns and 1-based rows, storing each row's values as an Object array in
 * rowData. Row groups hold DataSetRow handles that refer back to the table by row number. addRow
 * registers each new row with the root group, and newRootGroup rebuilds an equivalent group from
 * the row count. Callers set the current group and current row, and one empty-row object is
 * created lazily and shared.
 */
package com.galvitor.values;

import java.util.ArrayList;

public class DataTable {

    private ArrayList columnNames;

    private ArrayList rowData;

    private RowGroup rootGroup;

    private RowGroup currentGroup;

    private DataSetRow currentRow;

    /**
     * Counts the rows added so far and is also the number of the last row, since rows are numbered
     * from 1.
     */
    private volatile int rowCount;

    private NullRowVariable emptyRow=null;

    public DataTable() {
        rowCount = 0;
        columnNames = new ArrayList();
        rowData = new ArrayList();
        rootGroup = new RowGroup(this, true);
        currentGroup = rootGroup;
    }

    public DataSetRow getEmptyRow()
    {
        if (emptyRow==null)
        {
            // generate it...
            emptyRow=new NullRowVariable(this);
        }
        return emptyRow;
    }

    public final int getColumnCount() {
        return columnNames.size();
    }

    /**
     * Existing row arrays are not resized, so columns added or inserted after rows exist leave
     * those arrays shorter than getColumnCount.
     */
    public final void insertColumn(int columnNo, String columnName) {
        columnNames.add(columnNo, columnName);
    }

    public final void addColumn(String columnName) {
        columnNames.add(columnName);
    }

    /**
     * Returns the column identified by the given column name, or by "#n" for
     * the n-th column. Column numbers start at 1; -1 means not found.
     */
    public final int getColumnNo(String name) {
        // The "#n" form returns n when n is within the column count, and a non-numeric suffix
        // returns -1. A number above the count falls through to a literal name match, so "#9" in a
        // 3-column table is compared against the names.
        if (name != null && name.length() > 1
                && name.charAt(0) == '#') {
            try {
                int no = Integer.parseInt(name.substring(1));
                if (no <= columnNames.size()) {
                    return no;
                }
            } catch (Exception e) {
                return -1;
            }
        }
        for (int i = 0; i < columnNames.size(); i++) {
            if (name.equalsIgnoreCase((String) columnNames.get(i))) {
                // Converts the 0-based list index to a 1-based column number.
                return i + 1;
            }
        }
        return -1;
    }

    public final String getColumnName(int columnNo) {
        if (columnNo >= 1 && columnNo - 1 < columnNames.size()) {
            return (String) columnNames.get(columnNo - 1);
        }
        return null;
    }

    /**
     * Is the given text potentially a column name ?
     */
    public final boolean isColumnName(String text) {
        if (getColumnNo(text) >= 1) {
            return true;
        }
        return false;
    }

    public final int getRowCount() {
        return rowCount;
    }

    public DataSetRow addRow() {
        // Incremented before use so the first row gets number 1, matching the rowNo-1 index used
        // by getRowData.
        rowCount++;
        DataSetRow row = new DataSetRow(this, rowCount);
        rowData.add(new Object[getColumnCount()]);
        rootGroup.addRow(row);
        return row;
    }

    public final RowGroup getRootGroup() {
        return rootGroup;
    }

    /**
     * Creates a new root group holding every row of the table in row order.
     */
    public final RowGroup newRootGroup() {
        RowGroup group = new RowGroup(this, rowCount, true);
        for (int i = 1; i <= rowCount; i++) {
            // Creates fresh DataSetRow objects for rows 1 to rowCount rather than reusing those
            // held by rootGroup.
            group.addRow(new DataSetRow(this, i));
        }
        return group;
    }

    public void setData(final int rowNo, final int columnNo,
                        final Object value) {
        final Object[] data = getRowData(rowNo);
        // Both indices are 1-based: setData(2, 3, v) writes element 2 of the second array in
        // rowData.
        data[columnNo -1] = value;
    }

    public Object getData(final int rowNo, final int columnNo) {
        final Object[] data = getRowData(rowNo);
        return data[columnNo -1];
    }

    public Object[] getRowData(final int rowNo) {
        return (Object[])rowData.get(rowNo-1);
    }

    public void finish() {
    }

    public final void setCurrentGroup(RowGroup grp) {
        this.currentGroup = grp;
    }

    public final RowGroup getCurrentGroup() {
        return this.currentGroup;
    }

    public final void setCurrentRow(DataSetRow row) {
        this.currentRow = row;
    }

    public final DataSetRow getCurrentRow() {
        return this.currentRow;
    }
}
