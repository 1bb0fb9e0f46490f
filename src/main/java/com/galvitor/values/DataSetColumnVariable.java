/*
 * Refers to one column of a data table, by number or by name, and reads that column from the
 * table's current row. parse takes the table from a VariableTable (the "currDataSet" entry, or a
 * named table when the name has a "table.column" prefix) and hands it to setDataSet, which fills
 * in the missing half of the column number/name pair and sets resolved. Until resolved, getValue
 * returns the variable's name.
 */
package com.galvitor.values;

import com.calvevio.grid.VariableTable;
import com.calvevio.grid.evaluator.ParseException;

public class DataSetColumnVariable extends AbstractVariable {
    private int columnNo;
    private DataTable dataSet;

    private String columnName;
    private boolean resolved;

    /**
     * 指定字段名,   columnNo <=0, columnName != null
     * 指定字段序号,  columnNo > 0, columnName == null
     * NULL引用,  columnNo == 0, columnName == null
     */
    public DataSetColumnVariable(int iColumn) {
        this.columnNo = iColumn;

        this.resolved = false;
    }

    /**
     * 通过名称
     */
    public DataSetColumnVariable(String name) {
        this.baseName = name;

        this.resolved = false;
    }

    public void setDataSet(DataTable dataSet) {
        this.dataSet = dataSet;
        if (this.dataSet != null) {
            // A variable made by name looks its name up in each table; one made by number takes
            // the name from that number.
            if (columnNo > 0 && baseName == null) {
                // 预先设置单元格的字段名, 以后会引用
                columnName = this.dataSet.getColumnName(columnNo);
            } else if (columnName != null) {
                // 根据字段名, 得到字段序号
                columnNo = this.dataSet.getColumnNo(columnName);
            }
        }
        // Resolved needs a table, a positive column number and a column name; a variable made by
        // name gets columnName only through parse, so calling setDataSet before parse leaves it
        // unresolved.
        this.resolved = (this.dataSet != null && columnNo > 0 && columnName != null);
    }

    /**
     * get Value of this Variable
     */
    public Object getValue(boolean force) {
        if (this.dataSet == null || !resolved) {
            // 没有得到数据集指针, 返回外部未定义的参数名
            return this.getName();
        }

        // Current
        DataSetRow currRow = dataSet.getCurrentRow();

        if (null != currRow) {
            return currRow.getData(columnNo);
        } else {
            return null;
        }
    }

    public void parse(Object obj) throws ParseException {
        if (false == obj instanceof VariableTable) {
            return;
        }
        VariableTable vt = (VariableTable) obj;

        // 当前的数据集
        DataTable table = (DataTable) vt.getObject("currDataSet");

        // 名称类变量才需要进一步解析
        String dataName = this.getName();
        if (null != dataName && dataName.length() > 0) {
            // 该变量是否包含外部数据集名称 Var名中可能包含点, 需要排除数字与点的组合
            int pos = dataName.indexOf('.');
            // Example: "orders.amount" splits at the dot into table "orders" and column "amount",
            // but only if "orders" is a known data name; a name starting with a digit, such as
            // "1.5", is skipped so decimals are not read as table references.
            if (pos > 0 && !Character.isDigit(dataName.charAt(0))) {
                // 外部数据集名
                String exTableName = dataName.substring(0, pos);
                // 是否是外部数据集名
                if (vt.isDataName(exTableName)) {
                    // 外部数据集
                    table = (DataTable) vt.getData(exTableName);
                    // 实际字段名
                    dataName = dataName.substring(pos + 1);
                    // 校验数据集
                    if (table == null) {
                        throw new ParseException("有不可识别的数据集函数"
                                .concat(String.valueOf(String.valueOf(dataName))));
                    }
                    // 校验字段
                    if (table.isColumnName(dataName)) {
                        this.columnName = dataName;
                    } else {
                        throw new ParseException("未知的字段:" + dataName);
                    }

                }
            }
        }

        if (null != table) {
            this.dataSet = table;
        }

        // 需要设置字段名
        if (null != this.dataSet && this.columnName == null) {
            // With no table prefix the whole name is used as the column name.
            this.columnName = this.baseName;
        }

        // 更新
        if (null != table) {
            setDataSet(table);
        }
    }

    public boolean isNULL() {
        boolean ret = false;

        // So isNULL is true only for a variable with no name and a column number of zero or less.
        ret = ret || (baseName != null || columnNo > 0);

        return !ret;
    }
}
