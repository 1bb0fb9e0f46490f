/*
 * Picks one row from a data source and attaches a computed value to it. The first argument is
 * resolved through DataSetParser and stored as "currDataSet". The optional third expression
 * selects a row from the current group, and that row becomes the data set's current row before the
 * second expression is evaluated into it.
 */
package com.app.grid.functions;

import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.galvitor.values.DataSetRow;
import com.galvitor.values.DataTable;
import com.galvitor.values.RowGroup;

/**
 * 返回指定行数据对象
 */

public class SingleRowFunction extends MathCommand implements CallbackFace {

	public SingleRowFunction() {
		numberOfParameters = -1;
	}

	/**
	 * 返回数据源中选中的一行，并设置其值
	 * @param node Node
	 * @param evaluator EvaluatorFace
	 * @return Object
	 * @throws ParseException
	 */
	public Object evaluate(Node node, EvaluatorFace evaluator) throws
			ParseException {
		DataTable dataSet;
		int paraNum = node.getNumChildren();
		if (paraNum < 2) {
			throw new ParseException("返回单行函数至少需要两个参数");
		}
		Node node1 = node.getChild(0);
		if (node1.isEmptyNode()) {
			throw new ParseException("返回单行函数第一个参数不能为空");
		}
		// 分析数据源
		Object value = evaluator.eval(node1);
		dataSet = DataSetParser.parseDataSet(value, varTable);
		if (dataSet == null) {
			throw new ParseException("返回单行函数:" + node.toString() +
									 " 中 " + node1.toString() + "不是一个有效的数据源");
		}
		varTable.putObject("currDataSet", dataSet);
		RowGroup rowGroup = dataSet.getCurrentGroup();

		// 第二个参数为行值表达式
		Node node2 = node.getChild(1);

		// 第三个参数为选行表达式
		Node node3 = null;
		// With only two arguments node3 stays null, and selectRow receives null as its selection
		// expression.
		if (paraNum >= 3) {
			node3 = node.getChild(2);
		}
		//返回一行数据
		DataSetRow row = rowGroup.selectRow(evaluator, node3);
		// The row is made current before node2 is evaluated, so the value expression runs against
		// the selected row.
		dataSet.setCurrentRow(row);
		row.setValue(evaluator.eval(node2));
		return row;
	}

}
