/*
 * Implements Cell2: it starts from the source cell of a CellRef variable and walks the sheet model
 * stored as "currCells" along one index. It counts the cells whose source is that origin and
 * returns the value of the cell where the count passes the requested repeat. A true or empty
 * second argument steps y by each visited cell's property 9, starting from the origin's properties
 * 6 and 5. A false second argument starts y from the "currentCell" entry and steps x by property
 * 8. Evaluation is refused unless the sheet state equals CELLS_STATE_NEXT.
 */
package com.app.grid.functions;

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
import com.report.exception.FormulaException;
import com.galvitor.values.CellRef;

/** 
 *  Cell2(单元格对象,是否水平移动,重复次数)
 *  本函数通过表达式语言解释器实现的
 */
public class CellSearchFunction extends MathCommand implements CallbackFace {
	public CellSearchFunction() {
		// 参数个数不固定
		this.numberOfParameters = -1;
	}

	// node:当前待解析的方法名节点,evaluator:语句解析器
	public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
		// 检查参数个数
		int childCount = node.getNumChildren();
		if (childCount < 3)
			throw new ParseException("Cell2函数至少需要三个参数");
		SheetModel sheetModel = (SheetModel) this.varTable.getObject("currCells");
		// A wrong state raises FormulaException instead of ParseException.
		if(!sheetModel.getState().equals(MaxCellConstant.CELLS_STATE_NEXT)) {
			throw new FormulaException();
		}
		
		// 取得第1个参数,类型检查
		Node childNode = node.getChild(0);
		GridCell originCell = null;
 
		if (childNode instanceof VariableNodeFace) {
			VariableNodeFace vNode = (VariableNodeFace) childNode;
			Variable var = vNode.getVar();
			// 该变量必须保证是CellRef
			if (!(var instanceof CellRef))
				throw new ParseException("Cell2第一个参数必须为有效单元格");
			CellRef cellRef = (CellRef) var;
			originCell = cellRef.getSource();

			// 取得第2个参数，默认是横向的
			boolean moveHor = true;
			childNode = node.getChild(1);
			// A missing or empty second argument keeps the default of true; any non-Boolean result
			// is rejected.
			if (childNode != null && !childNode.isEmptyNode()) {
				Object res = evaluator.eval(childNode);
				if (!(res instanceof Boolean))
					throw new ParseException("Cell2函数第二个参数应返回布尔值");
				else
					moveHor = (Boolean) res;
			}
			// 取得第3个参数
			childNode = node.getChild(2);
			Object vRepeat = evaluator.eval(childNode);
			if (!(vRepeat instanceof Integer))
				throw new ParseException("Cell2函数第三个参数应返回整数");
			// A repeat of 0 selects the first origin-sourced cell met, 1 selects the second, and
			// so on.
			int repeat = (Integer) vRepeat;

			// 进行查找，每遇到源单元格的扩展单元格重复次数减一
			// z:每次移动的步长
			int z = 0;
			GridCell nxtCell = originCell;
			if (moveHor) {
				int y = originCell.getIntProperty((short) 6);
				int x = originCell.getIntProperty((short) 5);
				// Example with repeat 1: the first matching cell lowers it to 0 and the loop
				// continues, the second lowers it to -1 and the loop ends. nxtCell is then that
				// second match, even though y has already moved past it.
				while (repeat >= 0) {
					nxtCell = sheetModel.getCell(y, x);
					if (nxtCell == null)
						break;
					z = nxtCell.getIntProperty((short) 9);
					// This is an identity comparison, so only cells whose getSource returns this
					// exact origin object are counted.
					if (nxtCell.getSource() == originCell)
						repeat--;
					y += z;
				}
			} else {
				// In this branch the row index comes from the cell currently being evaluated,
				// while the column comes from the origin.
				GridCell currCell = (GridCell) this.varTable.getObject("currentCell");
				int y = currCell.getIntProperty((short) 6);
				int x = originCell.getIntProperty((short) 5);
				while (repeat >= 0) {
					nxtCell = sheetModel.getCell(y, x);
					if (nxtCell == null)
						break;
					z = nxtCell.getIntProperty((short) 8);
					if (nxtCell.getSource() == originCell)
						repeat--;
					x += z;
				}
			}
			// nxtCell is null only when a lookup ran off the sheet before enough matches were
			// found.
			if (nxtCell != null)
				return nxtCell.getValue(false);
			return null;
		} else
			throw new ParseException("Cell2第一个参数必须为有效单元格");
	}
}
