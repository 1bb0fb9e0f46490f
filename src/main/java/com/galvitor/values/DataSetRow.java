/*
 * Gives one DataTable row as a variable; reads and writes go to the table by row number, and build
 * evaluates nodes with this row made current.
 */
package com.galvitor.values;

import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;

/**
 * 行数据记录对象
 */
public class DataSetRow extends AbstractVariable {

    private DataTable dataSet;
    private int rowNo;

    public DataSetRow(DataTable dataSet, int rowNo) {
        this.dataSet = dataSet;
        this.rowNo = rowNo;
    }

    public DataTable getDataSet() {
        return dataSet;
    }

    public int getRowNo() {
        return rowNo;
    }

    private final Object[] getRowValues() {
        return dataSet.getRowData(rowNo);
    }

    public Object getData(int columnNo) {
        // Column numbers start at 1: column 1 reads array index 0.
        return getRowValues()[columnNo - 1];
    }

    public Object getData(String alias) {
        // The alias is mapped to its 1-based column number first, then read like getData(int).
        return getRowValues()[dataSet.getColumnNo(alias) - 1];
    }

    public void setData(int columnNo, Object value) {
        dataSet.setData(rowNo, columnNo, value);
    }

    public void setData(String alias, Object value) {
        setData(dataSet.getColumnNo(alias), value);
    }

    /**
     * 返回当前记录是否符合给定的过滤条件
     *
     * @param filter 过滤条件
     * @return 是否符合给定的过滤条件
     */
    public boolean checkFilter(EvaluatorFace parser, Node filter) throws ParseException {
        Object ret = this.build(parser, filter);
        // Any non-Boolean result, null included, raises ParseException rather than being read as
        // false.
        if (ret instanceof Boolean)
            return ((Boolean) ret).booleanValue();
        else
            throw new ParseException("行数据过滤条件必须返回真假");
    }

    public Object build(EvaluatorFace parser, Node node) throws ParseException {
        // The current row is set before eval and is not restored afterwards.
        dataSet.setCurrentRow(this);
        return parser.eval(node);
    }
}
