/*
 * Implements a grid formula function that picks one cell from a cell reference by zero-based
 * position. Before picking, it can drop cells for which a condition expression is false. The first
 * argument must be a variable node and the second gives the position. The optional third argument
 * is evaluated once per cell, with varTable's currentCell pointing at that cell.
 */
package com.app.grid.functions;

import com.garlevik.Variable;
import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.VariableNodeFace;
import com.report.builder.GridCell;
import com.galvitor.values.CellRef;

import java.util.ArrayList;
import java.util.List;

/**
 * CELL函数
 */
public class CellFunction extends MathCommand implements CallbackFace {
    public CellFunction() {
        // The argument count is set to -1 here, and evaluate checks the number of children itself.
        numberOfParameters = -1;
    }

    public Object evaluate(Node node, EvaluatorFace evaluator) throws
            ParseException {
        int n = node.getNumChildren();
        // Two children are required at minimum: the cell argument and the position.
        if (n < 2) throw new ParseException("Cell函数至少需要一个参数");

        Node varNode = node.getChild(0);
        if (varNode != null && !varNode.isEmptyNode()) {
            if (varNode instanceof VariableNodeFace) {
                VariableNodeFace vnf = (VariableNodeFace) varNode;
                Variable var = vnf.getVar();
                List cells = null;
                // A CellRef is resolved against varTable and expanded into its cells. Any other
                // variable is evaluated and wrapped as a one-element list, which the criteria loop
                // then casts to GridCell.
                if (var instanceof CellRef) {
                    CellRef cell = (CellRef) var;
                    cell.parse(varTable);
                    cells = cell.getCells(null);
                } else {
                    cells = new ArrayList();
                    Object res = evaluator.eval(varNode);
                    cells.add(res);
                }
                Node indexNode = node.getChild(1);
                if (indexNode != null && !indexNode.isEmptyNode()) {
                    Object index = evaluator.eval(indexNode);
                    // The evaluated position is converted to an int with VariableTool, so numeric
                    // strings or boxed numbers can both reach the bounds check below.
                    int iIndex = VariableTool.intValue(index, 1);

                    Node criteriaNode = null;
                    if (n >= 3)
                        criteriaNode = node.getChild(2);

                    if (criteriaNode != null && !criteriaNode.isEmptyNode()) {
                        // The caller's current cell is saved before the loop rebinds currentCell
                        // to each candidate, and it is put back after the loop so later evaluation
                        // sees it again.
                        GridCell preCell = (GridCell) varTable.getObject(
                                "currentCell");
                        varTable.putObject("backCurrentCell", preCell);

                        for (int i = 0; i < cells.size(); i++) {
                            GridCell gridCell = (GridCell) cells.get(i);
                            varTable.putObject("currentCell", gridCell);
                            Object ret = evaluator.eval(criteriaNode);
                            if (ret instanceof Boolean) {
                                if (ret.equals(Boolean.FALSE)) {
                                    // The i-- keeps the loop at the same position after a removal:
                                    // for [A,B,C] with B false, C moves to position 1 and is still
                                    // tested.
                                    cells.remove(i--);
                                    continue;
                                }
                            } else {
                                throw new ParseException(
                                        "单元格求和第三个参数条件参数应返回布尔值");
                            }
                        }
                        varTable.putObject("currentCell", preCell);
                    }

                    // Positions count from zero on the filtered list: with three cells left, 2
                    // returns the last one and 3 throws.
                    if (cells.size() > iIndex) {
                        return cells.get(iIndex);
                    } else {
                        throw new ParseException("Cell函数参数越界: " + iIndex);
                    }
                } else {
                    throw new ParseException("Cell函数参数必须为数值");
                }
            } else {
                throw new ParseException("Cell函数必须针对单元格操作");
            }
        } else {
            throw new ParseException("Cell函数必须针对单元格操作");
        }
    }
}
