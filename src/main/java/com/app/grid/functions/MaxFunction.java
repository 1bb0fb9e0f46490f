/*
 * Implements a grid formula function that returns the largest value among a set of cells. The
 * first argument is either a cell reference, which is parsed against varTable and expanded, or a
 * nested function call whose result must be a list or a CellRef. An optional second argument
 * filters the cells and is evaluated with varTable's currentCell set to each one in turn. The
 * cells that survive go through VariableTool.getValue and are then scanned by findMax.
 */
package com.app.grid.functions;

import com.garlevik.Variable;
import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.FunctionNodeFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.VariableNodeFace;
import com.report.builder.GridCell;
import com.galvitor.values.CellRef;

import java.util.List;

/**
 * 取最大值函数
 */
public class MaxFunction extends MathCommand implements CallbackFace {
    public MaxFunction() {
        super();
        numberOfParameters = -1;
    }

    /**
     * Gathers the cells, applies the filter and returns the maximum, so evaluate only needs to
     * check the argument count before delegating here.
     */
    private Object collectCells(Node node, EvaluatorFace evaluator) throws
            ParseException {
        int n = node.getNumChildren();
        Node varNode = node.getChild(0);
        Node criteriaNode = null;
        if (n >= 2)
            criteriaNode = node.getChild(1);

        List<GridCell> cells = null;
        //判断参数是否为单元格中的定义
        if (varNode instanceof VariableNodeFace) {
            VariableNodeFace vnf = (VariableNodeFace) varNode;
            Variable var = vnf.getVar();
            if (var instanceof CellRef) {
                CellRef cell = (CellRef) var;
                cell.parse(varTable);
                Object subCells = cell.getCells(null);
                if (subCells instanceof List && subCells != null) {
                    cells = (List<GridCell>) subCells;
                } else {
                    throw new ParseException("第一个参数为函数必须返回列表");
                }
            } else {
                throw new ParseException("第一个参数必须为单元格");
            }
        } else if (varNode instanceof FunctionNodeFace) {
            Object subCells = evaluator.eval(varNode);
            // A nested function may return a CellRef instead of a list. It is expanded here
            // directly, without the parse step that a plain reference goes through.
            if (subCells instanceof CellRef) {
                subCells = ((CellRef) subCells).getCells(null);
            }

            if (subCells instanceof List && subCells != null) {
                cells = (List<GridCell>) subCells;
            } else {
                throw new ParseException("第一个参数为函数必须返回列表");
            }
        } else {
            throw new ParseException("第一个参数必须为单元格或者列表");
        }

        if (criteriaNode != null && !criteriaNode.isEmptyNode()) {
            // The caller's current cell is saved and then restored after the loop, because each
            // condition evaluation overwrites currentCell with the cell under test.
            GridCell preCell = (GridCell) varTable.getObject("currentCell");
            varTable.putObject("backCurrentCell", preCell);

            for (int i = 0; i < cells.size(); i++) {
                GridCell gridCell = cells.get(i);
                varTable.putObject("currentCell", gridCell);
                Object ret = evaluator.eval(criteriaNode);

                if (ret instanceof Boolean) {
                    if (ret.equals(Boolean.FALSE)) {
                        // Stepping i back after removal keeps the next cell from being skipped
                        // once the list shifts left.
                        cells.remove(i--);
                        continue;
                    }
                } else {
                    throw new ParseException("单元格计数第二个参数条件参数应返回布尔值");
                }
            }
            varTable.putObject("currentCell", preCell);
        }

        // The filtered cell list passes through VariableTool.getValue before the scan, and the
        // result must be a List or the cast fails.
        return findMax((List) VariableTool.getValue(cells));
    }

    /**
     * Skips null values and takes the first non-null one as the running maximum, replacing it
     * whenever compareTo reports it smaller than the current element. For values 3, null, 7 the
     * result is 7; an empty or all-null list gives null.
     */
    private Object findMax(List cells) {
        Object maxCell = null;
        for (int i = 0; i < cells.size(); i++) {
            Object obj = VariableTool.get_Value(cells.get(i));
            if (obj == null) continue;
            if (maxCell == null) {
                maxCell = obj;
            } else {
                if (VariableTool.compareTo(maxCell, obj) < 0) {
                    maxCell = cells.get(i);
                }
            }

        }
        return maxCell;
    }

    public Object evaluate(Node node, EvaluatorFace evaluator) throws
            ParseException {
        int n = node.getNumChildren();
        // Only the first argument is mandatory; the condition argument is optional.
        if (n < 1) throw new ParseException("Max函数至少需要一个参数");
        return collectCells(node, evaluator);
    }
}
