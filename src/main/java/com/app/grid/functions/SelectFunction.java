/*
 * Implements a grid formula function that selects rows from a data source. The first argument is
 * evaluated and turned into a DataTable by DataSetParser, which is stored in varTable as
 * currDataSet. The table's current group is then filtered, optionally sorted, and asked to build
 * rows from the second argument. Arguments three to five are, in this order, the sort key, the
 * ordering and the filter.
 */
package com.app.grid.functions;

import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.galvitor.values.RowGroup;
import com.galvitor.values.DataSetRow;
import com.galvitor.values.DataTable;

import java.util.List;

/**
 * Select函数
 */
public class SelectFunction extends MathCommand implements CallbackFace {
    public SelectFunction() {
        super();
        numberOfParameters = -1;
    }

    public Object evaluate(Node node, EvaluatorFace evaluator) throws
            ParseException {
        int n = node.getNumChildren();
        if (n < 2) throw new ParseException("选择函数至少需要两个参数");

        Node srcNode = node.getChild(0);
        if (srcNode.isEmptyNode()) {
            throw new ParseException("选择函数第一个参数不能为空");
        }

        Object srcValue = evaluator.eval(srcNode); //解析出数据源分组对象
        DataTable dataSet = DataSetParser.parseDataSet(srcValue, varTable);

        if (dataSet == null) {
            throw new ParseException("选择函数:" + node.toString() + " 中 " +
                                     srcNode.toString() + "不是一个有效的数据源");
        }
        // The table is stored before the filter, sort and placement expressions are evaluated.
        varTable.putObject("currDataSet", dataSet);
        RowGroup useDs = dataSet.getCurrentGroup();

        Node placeNode = node.getChild(1);
        Node orderByNode = null;
        Node filterNode = null;
        Node sortNode = null;
        if (n >= 3)
            sortNode = node.getChild(2);
        if (n >= 4)
            orderByNode = node.getChild(3);
        if (n >= 5)
            filterNode = node.getChild(4);
        // Filtering runs before sorting and is called even when fewer than five arguments leave
        // filterNode null.
        useDs = useDs.filter(evaluator, filterNode);

        if ((sortNode != null && !sortNode.isEmptyNode()) ||
            (orderByNode != null && !orderByNode.isEmptyNode())) {
            // When only an ordering is given, the placement expression doubles as the sort key.
            if (sortNode != null && !sortNode.isEmptyNode()) {
                useDs = useDs.sort(evaluator, sortNode, orderByNode);
            } else {
                useDs = useDs.sort(evaluator, placeNode, orderByNode);
            }
        }
        useDs.buildRows(evaluator, placeNode);
        List<DataSetRow> rows = useDs.getRows();
        // A single row is returned as itself and several rows as the list. With none, the table's
        // empty row becomes its current row and is returned, so this method never returns an empty
        // list.
        if (rows.size() == 1) {
            return rows.get(0);
        } else if (rows.size() == 0) {
            DataSetRow row = dataSet.getEmptyRow();
            dataSet.setCurrentRow(row);
            return row;
        } else {
            return rows;
        }
    }

    public boolean canExtend() {
        return true;
    }
}
