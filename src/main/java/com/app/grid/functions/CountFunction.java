/*
 * Counts either the rows of a data set or the cells of a cell reference or list, optionally
 * keeping only those for which a second, boolean condition argument holds. evaluate looks at the
 * first argument's node type and hands the whole call to one of two private counters. Both
 * counters share state with the condition through varTable: the row counter stores the data set
 * under "currDataSet", and the cell counter swaps each cell into "currentCell" while the condition
 * is evaluated.
 */
package com.app.grid.functions;

import com.garlevik.Variable;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.FunctionNodeFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.VariableNodeFace;
import com.report.builder.GridCell;
import com.galvitor.values.RowGroup;
import com.galvitor.values.CellRef;
import com.galvitor.values.DataTable;

import java.util.List;

public class CountFunction extends MathCommand implements CallbackFace {
    /**
     * Sets numberOfParameters to -1; evaluate itself enforces a minimum of one argument.
     */
    public CountFunction() {
        numberOfParameters = -1;
    }


    /**
     * Evaluates the first argument and turns the result into a DataTable, then filters the table's
     * current row group with the optional second argument and returns how many rows remain.
     */
    private Object countDataSetRows(Node node, EvaluatorFace ev) throws ParseException {
        int num = node.getNumChildren();
        Node n = node.getChild(0);
        if (n.isEmptyNode()) {
            throw new ParseException("数据计数函数第一个参数不能为空");
        }

        Object obj = ev.eval(n);
        DataTable ds = DataSetParser.parseDataSet(obj, varTable);
        if (ds == null) {
            throw new ParseException("数据计数函数:" + node.toString() + " 中 " + n.toString() + "不是一个有效的数据源");
        }

        // The table is stored before filtering so that a condition evaluated inside filter can
        // look it up.
        varTable.putObject("currDataSet", ds);
        RowGroup view = ds.getCurrentGroup();
        Node pNode = null;
        if (num >= 2) {
            pNode = node.getChild(1);
        }
        // With a single argument pNode stays null and is still passed to filter.
        view = view.filter(ev, pNode);

        return new Integer(view.getRowCount());

    }


    /**
     * Builds a list of cells from the first argument, drops those failing the optional condition
     * and returns the list's size.
     */
    private Object countCells(Node node, EvaluatorFace ev) throws ParseException {
        int num = node.getNumChildren();
        Node n = node.getChild(0);
        Node pNode = null;
        if (num >= 2) {
            pNode = node.getChild(1);
        }
        List list = null;
        if (n instanceof VariableNodeFace) {
            VariableNodeFace nb = (VariableNodeFace) n;
            Variable var = nb.getVar();
            if (!(var instanceof CellRef)) {
                throw new ParseException("单元格计数第一个参数必须为单元格");
            }
            CellRef cr = (CellRef) var;
            // A cell-reference variable is parsed against varTable before its cells are read; a
            // reference returned by a function call is read directly.
            cr.parse(varTable);
            list = cr.getCells(null);
        } else if (n instanceof FunctionNodeFace) {
            Object obj = ev.eval(n);

            if (obj instanceof CellRef) {
                CellRef cr = (CellRef) obj;
                list = cr.getCells(null);
            } else if (obj instanceof List) {
                list = (List) obj;
            } else {
                throw new ParseException("单元格计数第一个参数为函数必须返回列表");
            }

        } else {
            throw new ParseException("单元格求和第一个参数必须为单元格或者列表");
        }


        // A second argument that is an empty node counts every cell, the same as no second
        // argument.
        if (pNode != null && !pNode.isEmptyNode()) {
            GridCell currCell = (GridCell) varTable.getObject("currentCell");
            // The current cell is saved so it can be restored once the loop has moved
            // "currentCell" through the list.
            varTable.putObject("backCurrentCell", currCell);
            for (int i = 0; i < list.size(); i++) {
                GridCell cell = (GridCell) list.get(i);
                varTable.putObject("currentCell", cell);
                Object temp = ev.eval(pNode);
                if (!(temp instanceof Boolean)) {
                    throw new ParseException("单元格计数第二个参数条件参数应返回布尔值");
                }
                // drop cells that do not satisfy the condition
                if (temp.equals(Boolean.FALSE)) {
                    // Decrementing i offsets the loop's increment, so the element shifted into the
                    // removed slot is checked next; for [a, b, c] with b false at i=1, i returns
                    // to 1 and c is tested.
                    list.remove(i--);
                }
            }

            varTable.putObject("currentCell", currCell);
        }

        return new Integer(list.size());
    }

    /**
     * Dispatches on the first argument: a variable that is not a CellRef counts data set rows,
     * while a CellRef variable or any function call counts cells, so a function result must be a
     * CellRef or List.
     */
    public Object evaluate(Node node, EvaluatorFace ev) throws ParseException {
        int num = node.getNumChildren();
        if (num < 1) {
            throw new ParseException("Count函数至少需要一个参数");
        }
        Node n = node.getChild(0);
        if (n instanceof VariableNodeFace) {
            VariableNodeFace nb = (VariableNodeFace) n;
            Variable var = nb.getVar();
            if (!(var instanceof CellRef)) {
                return countDataSetRows(node, ev);
            } else {
                return countCells(node, ev);
            }
        } else if (n instanceof FunctionNodeFace) {
            return countCells(node, ev);
        }

        throw new ParseException("Count函数不支持的参数类型");
    }
}
