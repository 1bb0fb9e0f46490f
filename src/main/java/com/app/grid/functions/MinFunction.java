/*
 * Finds the smallest value among a list of grid cells given by the first argument, keeping only
 * the cells that pass the optional boolean condition in the second argument. evaluate checks that
 * there is at least one argument and hands off to evaluateRange. evaluateRange gets the cell list
 * either from a cell-reference variable or by evaluating a function call. It runs the condition
 * once per cell, with that cell placed as "currentCell" in the shared varTable, and drops the
 * cells that fail. The values that remain go to findMin, which skips nulls.
 */
package com.app.grid.functions;

import com.garlevik.Variable;
import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.FunctionNodeFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.VariableNodeFace;
import com.report.builder.GridCell;
import com.galvitor.values.CellRef;

import java.util.List;

/**
 * 求最小值函数，第二个参数可选为过滤条件
 * @see EvaluatorFace
 */
public class MinFunction extends MathCommand implements CallbackFace {
	public MinFunction() {
		// Set to -1; evaluate checks the argument count itself and only requires at least one.
		numberOfParameters = -1;
	}

	/**
	 * 求第一个参数所给单元格列表（经过滤后）的最小值
	 * @param node Node
	 * @param evaluator EvaluatorFace
	 * @return Object
	 */
	@SuppressWarnings( { "rawtypes", "unchecked" })
	private Object evaluateRange(Node node, EvaluatorFace evaluator) throws
			ParseException {
		int i, numChildren = node.getNumChildren();
		Node child = node.getChild(0);
		Node child2 = null;
		// The condition is optional; with a single argument child2 stays null and no filtering
		// happens.
		if (numChildren >= 2) {
			child2 = node.getChild(1);
		}
		List collection = null;
		// 第一个参数为单元格或返回列表的函数
		if (child instanceof VariableNodeFace) {
			VariableNodeFace varNode = (VariableNodeFace) child;
			Variable var = varNode.getVar();
			if (var instanceof CellRef) {
				CellRef cell = (CellRef) var;
				// 将单元格转成多维解析方式
				cell.parse(varTable);
				Object value = cell.getCells(null);
				if (value instanceof List) {
					collection = (List) value;
				}
				else {
					throw new ParseException("第一个参数为函数必须返回列表");
				}
			}
			else {
				throw new ParseException("第一个参数必须为单元格");
			}
		}
		else if (child instanceof FunctionNodeFace) {
			// A function argument is evaluated first; a CellRef result is expanded to its cells,
			// so either a list or a cell reference is accepted.
			Object value = evaluator.eval(child);
			if (value instanceof CellRef) {
				CellRef cellRef = (CellRef) value;
				value = cellRef.getCells(null);
			}
			if (value instanceof List) {
				collection = (List) value;
			}
			else {
				throw new ParseException("第一个参数为函数必须返回列表");
			}
		}
		else {
			throw new ParseException("第一个参数必须为单元格或者列表");
		}
		// 计算第二个参数为过滤条件
		if (child2 != null && !child2.isEmptyNode()) {
			// The caller's current cell is saved, and also stored as "backCurrentCell", because
			// the loop overwrites "currentCell" with each cell in turn.
			GridCell currentCell = (GridCell) this.varTable.getObject(
					"currentCell");
			this.varTable.putObject("backCurrentCell", currentCell);
			// Elements are cast to GridCell, so the list must hold only grid cells.
			for (i = 0; i < collection.size(); i++) {
				GridCell cell = (GridCell) collection.get(i);
				this.varTable.putObject("currentCell", cell);
				Object value = evaluator.eval(child2);
				if (value instanceof Boolean) {
					if (value.equals(false)) {
						// 不满足条件的单元格从列表中删除
						collection.remove(i--);
					}
				}
				else {
					throw new ParseException("单元格计数第二个参数条件参数应返回布尔值");
				}
			}
			// Puts the saved cell back so that later evaluation sees the caller's current cell
			// again.
			this.varTable.putObject("currentCell", currentCell);
		}
		return findMin((List) VariableTool.getValue(collection));
	}

	/**
	 * 求表最小值
	 * @param collection List
	 * @return Object
	 */
	private Object findMin(List collection) {
		int i;
		Object min = null;
		// Null values are skipped, and the first non-null value starts as the minimum, so an empty
		// or all-null list returns null. For example, with 5, null, 3 the minimum starts at 5,
		// null is skipped, and compareTo(5, 3) > 0 replaces it.
		for (i = 0; i < collection.size(); i++) {
			Object o = collection.get(i);
			// 取单元格的值
			o = VariableTool.get_Value(o);
			if (o != null) {
				if (min == null) {
					min = o;
				}
				else {
					if (VariableTool.compareTo(min, o) > 0) {
						min = collection.get(i);
					}
				}
			}
		}
		return min;
	}

	/**
	 * 计算Min函数
	 * @param node Node
	 * @param evaluator EvaluatorFace
	 * @return Object
	 * @throws ParseException
	 */
	public Object evaluate(Node node, EvaluatorFace evaluator) throws
			ParseException {
		int numChildren = node.getNumChildren();
		// Zero arguments are rejected here before any evaluation.
		if (numChildren < 1) {
			throw new ParseException("Min函数至少需要一个参数");
		}
		return evaluateRange(node, evaluator);
	}
}
