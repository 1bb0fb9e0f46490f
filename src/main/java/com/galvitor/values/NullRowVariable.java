/*
 * A row that stands in for an empty child table: it is built with row index -1, every read returns
 * null and every write is dropped, so formulas see empty values.
 */
package com.galvitor.values;

/**
 * 在子表为空时, 相当于取了一个空行
 */
public class NullRowVariable extends DataSetRow {
    public NullRowVariable(DataTable parentTable) {
        super(parentTable, -1);
    }

    public void setData(int iColumn, Object obj) {
        // do nothing
    }

    public void setData(String colName, Object obj) {
        // do nothing
    }

    public Object getData(int iColumn) {
        return null;
    }

    public Object getData(String colName) {
        return null;
    }

    public void setValue(Object obj) {
        // do nothing
    }

    public Object getValue(boolean bDynamic) {
        // do nothing
        return null;
    }
}
