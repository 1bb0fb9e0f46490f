/*
 * Implements ToExcel: it evaluates a flag and a data object, then stores the data object on the
 * "currCells" sheet model under property 65 when the flag is 0 or property 66 when it is 1. It
 * returns the evaluated second argument in every case.
 */
package com.app.grid.functions;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.report.builder.SheetModel;

/** 
 *  ToExcel(0:含标题,1:不含标题,数据集对象)
 *  本函数通过表达式语言解释器实现的
 */
public class ExcelExportFunction extends MathCommand implements CallbackFace {
	public ExcelExportFunction() {
		// 参数个数不固定
		this.numberOfParameters = -1;
	}

	// node:当前待解析的方法名节点,evaluator:语句解析器
	public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
		// 检查参数个数
		int childCount = node.getNumChildren();
		if (childCount < 2)
			throw new ParseException("ToExcel至少需要两个参数");
		
		SheetModel sheetModel = (SheetModel)this.varTable.getObject("currCells");
		// 取得第1个参数，是否含标题
		int vHasHead = 0;
		Node childNode = node.getChild(0);
		Object vObj = evaluator.eval(childNode);
		// The result is unwrapped with getValue first, so a variable that holds an Integer still
		// counts as a flag.
		vObj = VariableTool.getValue(vObj);
		if(vObj instanceof Integer) {
			vHasHead = ((Integer)vObj).intValue();
		}
		childNode = node.getChild(1);
		Object vXml = evaluator.eval(childNode);
		//写入到Sheet属性中
		if(vHasHead == 0) {
			sheetModel.setProperty((short) 65, vXml);
		}
		else if(vHasHead == 1) {
			sheetModel.setProperty((short) 66, vXml);
		}
		return vXml;
	}
}
