/*
 * Returns an integer read from the current cell in the shared variable table. It gives int
 * property 6 when the optional boolean first argument is true, empty or absent, and property 5
 * when that argument is false.
 */
package com.app.grid.functions;

import com.garlevik.ObjectConst;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.report.builder.GridCell;

public class PreCellFunction extends MathCommand implements CallbackFace {
   public PreCellFunction() {
      this.numberOfParameters = -1;
   }

   /**
    * Assumes currentCell is present in the variable table; getColumn reads it the same way.
    */
   private int getRow() {
      GridCell cell = (GridCell)this.varTable.getObject("currentCell");
      return cell.getIntProperty((short)6);
   }

   private int getColumn() {
      GridCell cell = (GridCell)this.varTable.getObject("currentCell");
      return cell.getIntProperty((short)5);
   }

   public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
      int childCount = node.getNumChildren();
      boolean useRow = true;
      Node child;
      if (childCount >= 1) {
         child = node.getChild(0);
         if (child != null && !child.isEmptyNode()) {
            Object value = evaluator.eval(child);
            if (!(value instanceof Boolean)) {
               throw new ParseException("PreCell函数第一个参数应返回布尔值");
            }

            useRow = (Boolean)value;
         }
      }

      // For example, a false first argument skips getRow and returns property 5.
      int result = 0;
      if (useRow) {
         result = this.getRow();
      } else {
         result = this.getColumn();
      }

      return ObjectConst.getInteger(result);
   }
}
