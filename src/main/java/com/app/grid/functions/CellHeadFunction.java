/*
 * Implements the Ele expression function: it takes a cell variable, a Y offset and an optional X
 * offset, resolves that variable's CellRef against the shared variable table, and looks up a left
 * head and a top head at those offsets. When both are found, it stores them on the same CellRef
 * and returns it. The first argument is read from the parse node without being evaluated, while
 * the offsets are evaluated through the supplied evaluator.
 */
package com.app.grid.functions;

import com.garlevik.Variable;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.VariableNodeFace;
import com.report.builder.GridCell;
import com.galvitor.values.CellRef;

/** 
 *  Ele(变量,Y坐标,[X坐标])
 *  本函数通过表达式语言解释器实现的,返回指定坐标下的单元格
 */
public class CellHeadFunction extends MathCommand implements CallbackFace {
	public CellHeadFunction() {
		// 参数个数为2
		this.numberOfParameters = 2;
	}

	// node:当前待解析的方法名节点,evaluator:语句解析器
	public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
		// 检查参数个数
		int childCount = node.getNumChildren();
		if (childCount < 2)
			throw new ParseException("Ele操作至少两个参数");
		// 取得第1个参数,类型检查
		Node childNode = node.getChild(0);
		if (!(childNode instanceof VariableNodeFace))
			throw new ParseException("Ele第一个参数必须为单元格");
		// The argument is taken as a variable node rather than evaluated, so the CellRef object
		// itself is obtained, and it is changed further down.
		VariableNodeFace vNode = (VariableNodeFace) childNode;
		Variable var = vNode.getVar();
		// 该变量必须保证是CellRef
		if (!(var instanceof CellRef))
			throw new ParseException("Ele第一个参数必须为单元格");
		CellRef cellRef = (CellRef) var;

		// 取得第2个参数,计算其值
		childNode = node.getChild(1);
		Object vOffset = evaluator.eval(childNode);
		if (!(vOffset instanceof Integer))
			throw new ParseException("Ele函数参数应为整数");
		int nOffsetY = (Integer) vOffset;
		// The X offset defaults to 0, so a call with only two arguments looks up the top head at
		// offset 0.
		int nOffsetX = 0;
		//判断有无第三个参数
		if(childCount >= 3) {
			childNode = node.getChild(2);
			vOffset = evaluator.eval(childNode);
			if (!(vOffset instanceof Integer))
				throw new ParseException("Ele函数参数应为整数");
			nOffsetX =  (Integer) vOffset;
		}
		// The reference is resolved against this.varTable before either head lookup reads it.
		cellRef.parse(this.varTable);
		GridCell leftHeadCell = cellRef.getLeftHead(nOffsetY); 
		GridCell topHeadCell = cellRef.getTopHead(nOffsetX);
		// If either lookup fails, the function returns null and leaves the CellRef's heads
		// unchanged.
		if(leftHeadCell == null || topHeadCell == null)
			return null;
		// These setters change the same instance the variable holds, so later uses of that
		// variable see the new heads.
		cellRef.setLeftHead(leftHeadCell);
		cellRef.setTopHead(topHeadCell);
		return cellRef;
	}
}
