/*
 * Computes a formula function that returns an integer count of cells, found by walking the left or
 * top head chain of the evaluating cell up to a base cell. evaluate reads the sheet model and the
 * current cell from the shared variable table and refuses to run unless the sheet is in the NEXT
 * state. It then sets the leftDirection and baseCell fields from the optional arguments.
 * countCells and its helpers read those fields, so they only mean something after evaluate has set
 * them.
 */
package com.app.grid.functions;

import com.garlevik.ObjectConst;
import com.garlevik.Variable;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.VariableNodeFace;
import com.report.builder.SheetModel;
import com.report.builder.GridCell;
import com.app.exception.CellsNotReadyException;
import com.galvitor.symbol.FunctionNode;
import com.galvitor.values.CellRef;

public class CellNumFunction extends MathCommand implements CallbackFace {
    // true walks the left heads, false walks the top heads
    private boolean leftDirection = true;
    /**
     * Its source marks where head walks stop: cell (0, 0) of the sheet, or the cell named by the
     * second argument.
     */
    private GridCell baseCell = null;

    public CellNumFunction() {
        this.numberOfParameters = -1;
    }

    /**
     * Passes null through, so callers can step past the end of a chain without their own check.
     */
    private GridCell getNextCell(GridCell cell) {
        return cell == null ? null : (this.leftDirection ? (GridCell)cell.getLeftHead() : (GridCell)cell.getTopHead());
    }

    /**
     * Starts at the current cell's first head, not the current cell, and returns null if the chain
     * ends before a head shares the base cell's source.
     */
    private GridCell findStartCell() {
        GridCell cell = (GridCell)this.varTable.getObject("currentCell");

        do {
            if (cell == null) {
                return null;
            }

            cell = this.getNextCell(cell);
        } while(cell != null && cell.getSource() != this.baseCell.getSource());

        return cell;
    }

    /**
     * Stops at the first head with more than one extend cell, at stopCell, or at null. For
     * example, heads with extend counts 1, 1, 3 stop at the third.
     */
    private GridCell findLastCellBefore(GridCell stopCell) {
        GridCell cell = (GridCell)this.varTable.getObject("currentCell");

        for(cell = this.getNextCell(cell); cell != null && stopCell != cell && cell.getExtendCount() <= 1; cell = this.getNextCell(cell)) {
            ;
        }

        return cell;
    }

    /**
     * Looks only at parent's first sub cell and counts its extend cells that share target's
     * source, searching each non-matching one recursively; a null parent or one without sub cells
     * gives 0.
     */
    private int countExtendCells(GridCell target, GridCell parent) {
        int count = 0;
        int subSize = 0;
        if (parent != null) {
            subSize = parent.getSubSize();
        }

        if (subSize > 0) {
            GridCell subCell = parent.getSubCell(0);
            int extendCount = subCell.getExtendCount();

            for(int i = 0; i < extendCount; ++i) {
                GridCell extendCell = subCell.getExtendCell(i);
                if (extendCell != null && extendCell.getSource() == target.getSource()) {
                    ++count;
                } else {
                    // A null extend cell also reaches here and adds 0.
                    count += this.countExtendCells(target, extendCell);
                }
            }

            return count;
        } else {
            return count;
        }
    }

    private int countCells() {
        if (this.baseCell == null) {
            return 0;
        } else {
            GridCell cell = this.findStartCell();
            GridCell lastCell = this.findLastCellBefore(cell);
            // A branching head with index 2 starts the count at 3; with no branching head the
            // count is 1 and the loop below is skipped.
            int count = lastCell == null ? 1 : lastCell.getIndex() + 1;
            cell = this.getNextCell(lastCell);

            // Each head from the branching one toward the start cell adds, for each of its extend
            // cells below its own index, the matches of lastCell's source beneath it.
            for(cell = lastCell; cell != null && cell.getSource() != this.baseCell.getSource(); cell = this.getNextCell(cell)) {
                int index = cell.getIndex();

                for(int i = 0; i < index; ++i) {
                    GridCell extendCell = cell.getExtendCell(i);
                    count += this.countExtendCells(lastCell, extendCell);
                }
            }

            return count;
        }
    }

    public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
        int childCount = node.getNumChildren();
        SheetModel cells = (SheetModel)this.varTable.getObject("currCells");
        if (cells == null) {
            throw new ParseException("Cells 处理错误: Cells NULL");
        } else {
            GridCell currentCell = (GridCell)this.varTable.getObject("currentCell");
            // Cleared only after the state check passes, so the property stays set when
            // CellsNotReadyException is thrown.
            currentCell.setBoolProperty((short)30011, true);
            if (!cells.getState().equals(MaxCellConstant.CELLS_STATE_NEXT)) {
                throw new CellsNotReadyException();
            } else {
                currentCell.setBoolProperty((short)30011, false);
                Node child;
                // Reset on every call because the field outlives one evaluation.
                this.leftDirection = true;
                if (childCount >= 1) {
                    child = node.getChild(0);
                    if (child != null && !child.isEmptyNode()) {
                        Object value = evaluator.eval(child);
                        if (!(value instanceof Boolean)) {
                            throw new ParseException("Num函数第一个参数应返回布尔值");
                        }

                        // An absent or empty first argument keeps the default, true.
                        this.leftDirection = (Boolean)value;
                    }
                }

                this.baseCell = cells.getCell(0, 0);
                if (childCount >= 2) {
                    child = node.getChild(1);
                    if (!child.isEmptyNode()) {
                        // Only a variable node holding a CellRef is accepted. A function call
                        // gets its own message.
                        if (!(child instanceof VariableNodeFace)) {
                            if (child instanceof FunctionNode) {
                                throw new ParseException("Num第二个参数当前只能为某个单元格，不能为函数");
                            }

                            throw new ParseException("Num第二个参数必须为某个单元");
                        }

                        VariableNodeFace variableNode = (VariableNodeFace)child;
                        Variable variable = variableNode.getVar();
                        if (!(variable instanceof CellRef)) {
                            throw new ParseException("Num第二个参数必须为有效单元格");
                        }

                        CellRef cellVariable = (CellRef)variable;
                        this.baseCell = cellVariable.getSource();
                    }
                }

                return ObjectConst.getInteger(this.countCells());
            }
        }
    }
}
