/*
 * Implements a sum with a variable argument count, over either a data set or a list of grid cells,
 * chosen by whether the first argument is empty. Both paths can narrow the rows or cells with an
 * optional third-argument condition. They then add the numeric value of each non-null entry as a
 * double.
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
import com.galvitor.symbol.FunctionNode;
import com.galvitor.values.RowGroup;
import com.galvitor.values.DataSetRow;
import com.galvitor.values.CellRef;
import com.galvitor.values.DataTable;

import java.util.List;

public class SumFunction extends MathCommand
		implements CallbackFace {
	public SumFunction() {
		// -1 marks the argument count as variable, so evaluate and the two helpers check the
		// counts themselves.
		numberOfParameters = -1;
	}

	private Object sumDataSet(Node node,
			EvaluatorFace ctx) throws ParseException {
		int args = node.getNumChildren();
		if (args < 2)
			throw new ParseException("数据集求和至少需要两个参数");
		Node n = node.getChild(0);
		if (n.isEmptyNode())
			throw new ParseException("求和函数第一个参数不能为空");
		Object a = ctx.eval(n);
		DataTable dt = DataSetParser.parseDataSet(a,
				varTable);
		if (dt == null)
			throw new ParseException("求和函数:" + node.toString()
					+ " 中 " + n.toString() + "不是一个有效的数据源");
		// The resolved table is stored as currDataSet in the shared variable table before any
		// filter or field node is evaluated.
		varTable.putObject("currDataSet", dt);
		RowGroup currGroup = dt.getCurrentGroup();

		Node field = node.getChild(1);
		if (field.isEmptyNode())
			throw new ParseException("数据集求和第二个参数不能为空,必须为字段");

		Node filter = null;
		if (args >= 3)
			filter = node.getChild(2);
		// With only two arguments, filter stays null and is still passed to RowGroup.filter.
		currGroup = currGroup.filter(ctx, filter);

		int count = currGroup.getRowCount();
		double sum = 0f;
		for (int i = 0; i < count; i++) {
			DataSetRow dataRow = currGroup.getRow(i);
			// The field node is built once per row, and null results add nothing; for example,
			// rows giving 2, null and 3.5 sum to 5.5.
			Object value = dataRow.build(ctx, field);
			Object realValue = VariableTool.get_Value(value);
			if (realValue != null)
				sum = sum + VariableTool.doubleValue(realValue);
		}
		return new Double(sum);
	}

	private Object sumCells(Node node,
			EvaluatorFace ctx) throws ParseException {
		int args = node.getNumChildren();
		if (args < 2)
			throw new ParseException("单元格求和至少需要两个参数");

		// Child 0 is empty on this path, so the cells come from child 1, which is either a cell
		// reference variable or a function call.
		Node n = node.getChild(1);
		Node filter = null;
		if (args >= 3)
			filter = node.getChild(2);

		List cells = null;
		if (n instanceof VariableNodeFace) {
			VariableNodeFace varNode = (VariableNodeFace) n;
			Variable v = varNode.getVar();

			if (!(v instanceof CellRef))
				throw new ParseException("单元格求和第二个参数必须为有效单元格");

			CellRef cs = (CellRef) v;
			// The reference is parsed against the variable table before its cells are listed.
			cs.parse(varTable);
			cells = cs.getCells(null);
		} else if (n instanceof FunctionNode) {
			Object a = ctx.eval(n);

			if (a instanceof CellRef) {
				// A function may return a CellRef or a List; a CellRef is expanded to its cells so
				// that both forms reach the List check.
				a = ((CellRef) a).getCells(null);
			}

			if (!(a instanceof List))
				throw new ParseException("单元格求和第二个参数为函数必须返回列表");

			cells = (List) a;

		} else {
			throw new ParseException("单元格求和第二个参数必须为单元格或者列表");
		}

		if (filter != null && !filter.isEmptyNode()) {
			// 因为需要还原，所以需要一个临时变量来存储原值
			GridCell bak = (GridCell) varTable.getObject("currentCell");
			// 为了在eval的同时设置当前值可以通过currentCell访问到
			varTable.putObject("backCurrentCell", bak);
			// Each cell in turn becomes currentCell so the filter can read it, and the earlier
			// currentCell is put back after the loop.
			for (int e = 0; e < cells.size(); e++) {
				GridCell cell = (GridCell) cells.get(e);
				varTable.putObject("currentCell", cell);
				Object obj = ctx.eval(filter);
				if (!(obj instanceof Boolean))
					throw new ParseException("单元格求和第三个参数条件参数应返回布尔值");
				boolean tmp = ((Boolean) obj).booleanValue();
				// Removing a rejected cell shifts the rest left, so e is decremented to recheck
				// the same index; with A, B, C and B rejected, C moves to index 1 and is checked
				// next.
				if (tmp == false)
					cells.remove(e--);
			}

			varTable.putObject("currentCell", bak);
		}

		double sum = 0f;
		GridCell gc = null;
		for (int e = 0; e < cells.size(); e++) {
			gc = (GridCell) cells.get(e);
			Object v = VariableTool.get_Value(gc.getValue(false));
			if (v != null)
				sum = sum + VariableTool.doubleValue(v);
		}
		return new Double(sum);
	}

	// sum(dataset,fieldName,filter)
	// sum(,cellRef,filter)：filter 中可通过 currentCell 访问当前单元格
	public Object evaluate(Node node,
			EvaluatorFace ctx) throws ParseException {
		int args = node.getNumChildren();
		if (args < 1)
			throw new ParseException("求和函数至少需要二个参数");

		// An empty first argument, as in sum(,cellRef), selects cell summing; any other first
		// argument is treated as a data set.
		Node n = node.getChild(0);
		if (n.isEmptyNode())
			return sumCells(node, ctx);
		return sumDataSet(node, ctx);
	}
}
