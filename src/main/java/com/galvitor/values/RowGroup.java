/*
 * Holds a list of rows from one DataTable and derives new groups from it by filtering, sorting,
 * selecting, intersecting and splitting, each driven by expression nodes evaluated per row through
 * an EvaluatorFace. Filter and sort work on a clone, so the receiver's row list is left unchanged,
 * while buildRows stores a computed value on each row it holds. Grouping either runs filter, then
 * sort, then a pass that starts a new group whenever the evaluated value changes, or places rows
 * into fixed buckets by comparing against split values. Every group made here shares the same
 * DataTable, and cross relies on that shared row numbering.
 */
package com.galvitor.values;

import com.garlevik.ObjectConst;
import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用于分组的行对象  设置行数组，以及过滤函数
 */

public class RowGroup extends AbstractVariable implements Cloneable {
    private DataTable dataSet;
    /**
     * Raw list whose elements are cast to DataSetRow on every read, so only DataSetRow objects may
     * be added.
     */
    private ArrayList rows;   // 该层的行集

    private boolean isRootGroup = false; // 是否是语句中的第一个分组的表达式

    public RowGroup(DataTable dataSet, int initCapacity, boolean isRootGroup) {
        this.dataSet = dataSet;
        this.rows = new ArrayList(initCapacity);
        this.isRootGroup = isRootGroup;
    }

    public RowGroup(DataTable dataSet, boolean isRootGroup) {
        this(dataSet, 20, isRootGroup);
    }

    public RowGroup(DataTable dataSet) {
        this(dataSet, 20, false);
    }

    public DataTable getDataSet() {
        return dataSet;
    }

    public boolean isRootGroup() {
        return isRootGroup;
    }

    /**
     * The clone shares dataSet and the row objects but gets its own list, so filtering or sorting
     * the copy does not change this group's rows.
     */
    public Object clone() {
        try {
            RowGroup ds = (RowGroup) super.clone();
            ds.rows = (ArrayList) this.rows.clone();
            return ds;
        } catch (CloneNotSupportedException e) {
            // 不会发生
            throw new RuntimeException(e.getMessage());
        }
    }

    public final int getRowCount() {
        return rows.size();
    }

    public final void addRow(DataSetRow row) {
        rows.add(row);
    }

    public final void addRows(List rows) {
        this.rows.addAll(rows);
    }

    /**
     * Returns the live backing list, not a copy, so callers that change it change this group.
     */
    public final List getRows() {
        return rows;
    }

    public final DataSetRow getRow(int i) {
        return (DataSetRow) rows.get(i);
    }

    public final void trimToSize() {
        rows.trimToSize();
    }

    /**
     * Evaluates buildNode once per row and stores the result on that row through setValue.
     */
    public final void buildRows(EvaluatorFace evaluator, Node buildNode) throws ParseException {
        for (int i = 0; i < rows.size(); i++) {
            DataSetRow row = (DataSetRow) rows.get(i);
            Object value = row.build(evaluator, buildNode);
            row.setValue(value);
        }
    }

    /**
     * With no condition, returns the first row, or the data set's empty row when the group is
     * empty; otherwise returns the first row that passes the filter, falling back to the empty row
     * when none does.
     */
    public final DataSetRow selectRow(EvaluatorFace evaluator, Node conditionNode) throws ParseException {
        if (conditionNode == null || conditionNode.isEmptyNode()) {
            if (rows.size() == 0)
                return dataSet.getEmptyRow();
            else
                return (DataSetRow) rows.get(0);
        }
        for (int i = 0; i < rows.size(); i++) {
            DataSetRow row = (DataSetRow) rows.get(i);
            if (row.checkFilter(evaluator, conditionNode)) {
                return row;
            }
        }
        return dataSet.getEmptyRow();
    }

    /**
     * Replaces the row list rather than editing it in place, so it must only be called on a clone.
     * Initial capacity is 10 for up to 1000 rows, else one percent of the size, so 5000 rows start
     * at 50.
     */
    private final void filterRows(EvaluatorFace evaluator, Node filterNode) throws ParseException {
        int size = rows.size();
        ArrayList arr = new ArrayList(size <= 1000 ? 10 : size / 100);

        for (int i = 0; i < size; i++) {
            DataSetRow row = (DataSetRow) rows.get(i);
            if (row.checkFilter(evaluator, filterNode))
                arr.add(row);
        }
        arr.trimToSize();
        this.rows = arr;
    }

    /**
     * A missing or empty filter returns this same object, not a copy, so callers may get back the
     * receiver itself.
     */
    public final RowGroup filter(EvaluatorFace evaluator, Node filterNode) throws ParseException {
        if (filterNode == null || filterNode.isEmptyNode())
            return this;

        RowGroup result = (RowGroup) this.clone();
        result.isRootGroup = false;
        result.filterRows(evaluator, filterNode);
        return result;
    }

    private final void sortRows(EvaluatorFace evaluator, Node sortNode, Boolean descending) {
        Collections.sort(rows, new RowComparator(evaluator, sortNode, descending));
    }

    /**
     * Only a null sortNode skips sorting. The descending flag must evaluate to a Boolean; a
     * missing or empty descendingNode leaves it null, which the comparator treats as ascending.
     */
    public final RowGroup sort(EvaluatorFace evaluator, Node sortNode, Node descendingNode) throws ParseException {
        if (sortNode == null)
            return this;

        Boolean descending = null;
        if (descendingNode != null && !descendingNode.isEmptyNode()) {
            Object result = evaluator.eval(descendingNode);
            result = VariableTool.getValue(result);
            if ((result instanceof Boolean))
                descending = (Boolean) result;
            else
                throw new RuntimeException("group函数第4个参数应该为空或null或布尔型值");
        }
        RowGroup result = (RowGroup) this.clone();
        result.sortRows(evaluator, sortNode, descending);
        return result;
    }

    /**
     * Grouping only merges adjacent equal values, so sorting must come first. If only a direction
     * is given, rows are sorted by the group expression itself so equal values end up next to each
     * other.
     */
    private List groupRows(EvaluatorFace evaluator, Node groupNode, Node sortNode, Node descendingNode, Node filterNode) throws ParseException {
        RowGroup g = this;
        if (filterNode != null && !filterNode.isEmptyNode()) {
            g = g.filter(evaluator, filterNode);
        }
        if ((sortNode != null && !sortNode.isEmptyNode()) ||
                (descendingNode != null && !descendingNode.isEmptyNode())) {
            if (sortNode != null && !sortNode.isEmptyNode())
                g = g.sort(evaluator, sortNode, descendingNode);
            else
                g = g.sort(evaluator, groupNode, descendingNode); // 没有设置排序属性，先以分组表达式排序，再分组
        }
        return g.groupByValue(evaluator, groupNode);
    }

    public List group(EvaluatorFace evaluator, Node groupNode, Node sortNode, Node descendingNode, Node filterNode) throws ParseException {
        return groupRows(evaluator, groupNode, sortNode, descendingNode, filterNode);
    }

    // 按splitValues 分段分组，共生成 splitValues.size()+1 个组
    public List group(EvaluatorFace evaluator, Node groupNode, List splitValues, boolean backSplitValue, boolean inclusive) throws ParseException {
        List result = new ArrayList();

        int size = splitValues.size();
        for (int i = 0; i <= size; i++) {
            // Each bucket's value is its index, 0 to size, so callers can tell which range a group
            // covers.
            RowGroup g = new RowGroup(dataSet, false);
            g.setValue(ObjectConst.getInteger(i));
            result.add(g);
        }

        if (backSplitValue) {
            // 反向,将大于当前数字的实始点放在第一项中
            for (int i = 0; i < rows.size(); i++) {
                DataSetRow row = (DataSetRow) rows.get(i);
                Object value = row.build(evaluator, groupNode);
                int index = 0;

                // The first split value k that the value is at or below (strictly below when not
                // inclusive) gives group k+1. With splits [10,20], not inclusive, 5 gives index 1,
                // 15 index 2, and 25 matches nothing and stays at index 0.
                for (int k = 0; k < size; k++) {
                    int re = VariableTool.compareTo(value, splitValues.get(k));
                    if ((inclusive && re <= 0) || (!inclusive && re < 0)) {
                        index = k + 1;
                        break;
                    }
                }
                RowGroup g = (RowGroup) result.get(index);
                g.addRow(row);
            }
        } else {
            for (int i = 0; i < rows.size(); i++) {
                DataSetRow row = (DataSetRow) rows.get(i);
                Object value = row.build(evaluator, groupNode);
                int index = 0;

                // There is no break, so the last split value k that the value reaches (or exceeds,
                // when not inclusive) gives group k+1. With splits [10,20], inclusive, 10 gives
                // index 1, 20 index 2, and 5 stays at index 0.
                for (int k = 0; k < size; k++) {
                    int re = VariableTool.compareTo(value, splitValues.get(k));
                    if ((inclusive && re >= 0) || (!inclusive && re > 0)) {
                        index = k + 1;
                    }
                }
                RowGroup g = (RowGroup) result.get(index);
                g.addRow(row);
            }
        }
        return result;
    }

    // 对groupNode的求值结果进行分组，值相同的相邻行分入一组
    private final List groupByValue(EvaluatorFace evaluator, Node groupNode) throws ParseException {
        // Unsorted input with values A, B, A gives three groups, not two. An empty row list gives
        // an empty result.
        List result = new ArrayList();

        RowGroup rg = null;
        Object cur_value = null;
        Object pre_value = null;
        DataSetRow row = null;
        for (int i = 0; i < rows.size(); i++) {
            row = (DataSetRow) rows.get(i);
            cur_value = row.build(evaluator, groupNode);
            if (i == 0) {
                rg = new RowGroup(dataSet, false);
                rg.setValue(cur_value);
                result.add(rg);
            } else if (!VariableTool.equals(cur_value, pre_value)) {
                // Shrinks the finished group to its size before a new group is started.
                rg.trimToSize();
                // 因属于同一数据集，故直接新建即可
                rg = new RowGroup(dataSet, false);
                rg.setValue(cur_value);
                result.add(rg);
            }
            rg.addRow(row);
            pre_value = cur_value;
        }
        return result;
    }

    // 取两组行共同的部分
    public final RowGroup cross(RowGroup rg) {
        // Marks this group's row numbers in an array indexed by row number, so each row numbering
        // must lie between 0 and the data set's row count. The result keeps the order of rg's
        // rows, not of this group.
        int[] rowNos = new int[dataSet.getRowCount() + 1];

        for (int i = 0; i < rows.size(); i++) {
            DataSetRow row = (DataSetRow) rows.get(i);
            rowNos[row.getRowNo()] = row.getRowNo();
        }
        RowGroup result = new RowGroup(dataSet, false);
        for (int i = 0; i < rg.rows.size(); i++) {
            DataSetRow row = (DataSetRow) rg.rows.get(i);
            // A slot holds the row's own number when marked and 0 otherwise, so a positive value
            // means the row is in both groups.
            if (rowNos[row.getRowNo()] > 0) {
                result.addRow(row);
            }
        }
        rowNos = null;
        result.trimToSize();
        return result;
    }


    /**
     * Non-static inner class, so each comparator also keeps a reference to the enclosing RowGroup.
     */
    class RowComparator implements Comparator {
        private boolean descending;
        private Node sortNode;
        private EvaluatorFace evaluator;

        public RowComparator(EvaluatorFace evaluator, Node sortNode, Boolean descending) {
            if (descending != null)
                this.descending = descending.booleanValue();
            else
                this.descending = false;
            this.sortNode = sortNode;
            this.evaluator = evaluator;
        }

        public RowComparator(EvaluatorFace evaluator, Node sortNode) {
            this.descending = false;
            this.sortNode = sortNode;
            this.evaluator = evaluator;
        }

        public int compare(Object row1, Object row2) {
            DataSetRow sr = (DataSetRow) row1;
            DataSetRow dr = (DataSetRow) row2;

            Object s = null;
            Object d = null;
            // If building either value throws, the exception is dropped and that value stays null,
            // and the comparison then works on the null.
            try {
                s = sr.build(evaluator, sortNode);
                d = dr.build(evaluator, sortNode);
            } catch (Exception e) {

            }
            int re = VariableTool.compareTo(s, d);
            // Descending order simply negates the ascending comparison.
            if (descending)
                re = -re;
            return re;
        }
    }
}
