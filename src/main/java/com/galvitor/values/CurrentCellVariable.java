/*
 * Stands for the cell now being calculated: instead of holding a value, each read looks up the
 * "currentCell" entry in the sheet's variable table, so the answer follows whichever cell the
 * sheet has set there.
 */
package com.galvitor.values;

import com.report.builder.SheetModel;
import com.report.builder.GridCell;

public class CurrentCellVariable extends AbstractVariable {
    /**
     *當前計算的Cell,保存Cells的指針
     */
    private SheetModel cellGrid = null;

    public CurrentCellVariable(SheetModel cells) {
        this.cellGrid = cells;
    }

    /**
     * 取得当前计算的单元格的临时值
     */
    public Object getValue(boolean flag) {
        GridCell cell = (GridCell) cellGrid.getVarTable()
                .getObject("currentCell");
        return cell.getValue(flag);
    }

    /**
     * 当前单元格为空时返回 true
     */
    public boolean isNULL() {
        // True only when the variable table has no current cell set.
        GridCell cell = (GridCell) cellGrid.getVarTable()
                .getObject("currentCell");
        if (null == cell) {
            return true;
        } else {
            return false;
        }
    }
}
