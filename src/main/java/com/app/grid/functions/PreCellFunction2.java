/*
 * Evaluates a formula function that returns the value of the cell directly left of, or directly
 * above, the current cell. It reads the sheet from the shared variable table under "currCells" and
 * the current cell under "currentCell". An optional Boolean first argument picks the direction:
 * true or absent means left, false means up. A missing sheet raises ParseException, while a
 * missing current cell or neighbour yields null.
 */
package com.app.grid.functions;

import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.report.builder.SheetModel;
import com.report.builder.GridCell;

public class PreCellFunction2 extends MathCommand implements CallbackFace {
  public PreCellFunction2(){
    // A count of -1 is set here; evaluate handles zero or one argument itself and ignores any
    // further children.
    numberOfParameters = -1;
  }

  public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
    int childCount = node.getNumChildren();
    SheetModel cellData = (SheetModel) varTable.getObject("currCells");
    if (cellData == null) {
      throw new ParseException("Cells 处理错误: Cells NULL");
    }
    boolean leftCell = true; // 如果没有指定参数，则表示往左取
    if (childCount >= 1) {
      Node n = node.getChild(0);
      // An empty first child counts as no argument, so the left default stays.
      if ((n != null) && !n.isEmptyNode()) {
        Object o = evaluator.eval(n);
        if (o instanceof Boolean) {
          leftCell = ((Boolean) o).booleanValue();
        } else {
          // Any non-Boolean result, including null, fails here because instanceof is false for
          // null.
          throw new ParseException("PreCell函数第一个参数应返回布尔值");
        }
      }
    }

    // 获取当前的Cell
    GridCell currCell = (GridCell) varTable.getObject("currentCell");
    if (currCell != null) {
      int col = currCell.getIntProperty((short) 5);
      int row = currCell.getIntProperty((short) 6);
      // 其上一个单元格
      int preRow, preCol;
      // Example: current cell at col 3, row 2 gives (row 2, col 2) for left and (row 1, col 3) for
      // up; getCell takes the row first.
      if (leftCell) {
        preCol = col - 1;
        preRow = row;
      } else {
        preCol = col;
        preRow = row - 1;
      }
      // At the first column or row the index is -1, and a null cell yields
      // null.
      GridCell preCell = cellData.getCell(preRow, preCol);
      if (preCell != null) {
        return preCell.getValue(false);
      } else {
        return null;
      }
    } else {
      return null;
    }
  }
}
