/*
 * Formula function that returns its first argument's value, or null without one, and as a side
 * effect sets boolean property 47 on the sheet in currCells and on the current cell, and property
 * 49 of the cell to "asc".
 */
package com.app.grid.functions;

import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.report.builder.SheetModel;
import com.report.builder.GridCell;

/**
 * 标记当前单元格需要按升序排序，返回参数的值
 */
public class CellSortFunction extends MathCommand implements CallbackFace{
	public CellSortFunction() {
		numberOfParameters = -1;
	}
	
	public Object evaluate(Node node, EvaluatorFace evaluator)
			throws ParseException {
		
		int num=node.getNumChildren();
		
		// 处理参数项
		Node child=null;
		Object result=null;

		if(num>=1){
			child=node.getChild(0);
			if(child!=null&&!child.isEmptyNode()){
				result=evaluator.eval(child);
			}
		}
		
		SheetModel currCells=(SheetModel) this.varTable.getObject("currCells");
		// These flags are set even when no argument is given.
		currCells.setBoolProperty((short) 47, true);
		
		GridCell currentCell=(GridCell) this.varTable.getObject("currentCell");
		currentCell.setBoolProperty((short) 47, true);
		currentCell.setProperty((short) 49, "asc");
		
		return result;
	}
	
}
