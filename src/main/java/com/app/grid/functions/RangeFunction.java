/*
 * Implements the Range formula function, which groups a data source's current row group by one
 * field against an explicit list of values. evaluate checks that there are at least two arguments
 * and returns null when the first one is empty. Otherwise groupRange evaluates the source into a
 * DataTable and stores it as "currDataSet". It then validates the field, the value list and two
 * optional Boolean flags, applies an optional filter, and hands everything to RowGroup.group.
 */
package com.app.grid.functions;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.galvitor.values.RowGroup;
import com.galvitor.values.DataTable;

import java.util.List;

/**
 * 此类实现了Range函数
 */
public class RangeFunction extends MathCommand implements CallbackFace {

	/**
	 * constructor
	 */
	public RangeFunction() {
		numberOfParameters = -1;//Range函数可以有两个或者两个以上的参数.
	}

	/**
	 * Range第一个参数为空时不分组，返回null
	 *
	 * @param node
	 *        函数节点
	 * @param evaluator
	 *        求值器
	 */
	private Object evaluateEmpty(final Node node,
	                             final EvaluatorFace evaluator) throws ParseException {
		return null;
	}

	/**
	 * 对Range中有参数系列情况, 进行处理。
	 */
	private Object groupRange(final Node node, final EvaluatorFace evaluator)
			throws ParseException {
		int numChilds = node.getNumChildren();
		Node dataSetNode = node.getChild(0);
		if(dataSetNode.isEmptyNode()){
			throw new ParseException("Range函数第一个参数不能为空");
		}
		Object dataSetValue = evaluator.eval(dataSetNode);
		DataTable dataSet = DataSetParser.parseDataSet(dataSetValue, varTable);
		if(dataSet==null){
			throw new ParseException("Range函数:" + node.toString() + " 中 " + dataSetNode.toString() + "不是一个有效的数据源");
		}
		//将当前数据源添加在变量表中，供组内统计指标函数使用
		varTable.putObject("currDataSet", dataSet);					
		// Range always works on the current group; unlike Group, there is no option to use the
		// root group.
		RowGroup dsRowGroup = dataSet.getCurrentGroup();
		// 分组字段
		Node fieldNode = node.getChild(1);
		if (fieldNode.isEmptyNode()) {
			throw new ParseException("Range函数第二个参数不能为空,必须为字段");
		}
		// 组的字段值列表
		Node fieldListNode = numChilds < 3 ? null : node.getChild(2);
		if (fieldListNode == null || fieldListNode.isEmptyNode()) {
			throw new ParseException("Range函数第三个参数不能为空,必须为列表");
		}
		Object fieldListValue = evaluator.eval(fieldListNode);
		List fieldListList = null;
		if (fieldListValue instanceof List) {
			fieldListList = (List) fieldListValue;
		}else{
			throw new ParseException("Range函数第三个参数应该为一个列表");
		}
		// 此选项表示，组内数据是否保持充满。
		Node isFullGroupNode;
		// Defaults when an argument is absent or empty: isFullGroup is true and isRangeAlways is
		// false. A present non-Boolean value raises a RuntimeException rather than a
		// ParseException.
		boolean isFullGroup = true;
		if (numChilds >= 4) {
			isFullGroupNode = node.getChild(3);
			if (!isFullGroupNode.isEmptyNode()) {
				Object isFullGroupValue = evaluator.eval(isFullGroupNode);
				// The evaluated value goes through VariableTool.getValue before the Boolean check.
				isFullGroupValue = VariableTool.getValue(isFullGroupValue);
				if (isFullGroupValue instanceof Boolean) {
					isFullGroup = ((Boolean) isFullGroupValue).booleanValue();
				} else {
					throw new RuntimeException("Range函数第四个参数应该为空或null或布尔型值");
				}
			}
		}
		boolean isRangeAlways = false;
		//在第五个参数处加入区间永远显示标识 若未明确指定，默认为false
		if(numChilds >= 5){
			Node isAlwaysFullNode = node.getChild(4);
			if(!isAlwaysFullNode.isEmptyNode()){
				Object isAlwaysFullValue = evaluator.eval(isAlwaysFullNode);
				isAlwaysFullValue = VariableTool.getValue(isAlwaysFullValue);
				if(isAlwaysFullValue instanceof Boolean){
					isRangeAlways = ((Boolean)isAlwaysFullValue).booleanValue();
				}else{
					throw new RuntimeException("Range函数第五个参数应该为空或null或布尔型值");
				}
			}
		}	
		// 第六个参数为过滤条件
		Node whereNode = null;
		if(numChilds >= 6) {
			whereNode = node.getChild(5);
		}
		// Filtering happens before grouping, so only rows kept by the sixth argument reach group.
		// With fewer than six arguments, whereNode is null and is passed on as is.
		dsRowGroup = dsRowGroup.filter(evaluator,whereNode);
		return dsRowGroup.group(evaluator, fieldNode, fieldListList,
					isFullGroup, isRangeAlways);
	}

	/**
	 * 求值
	 *
	 * @param node
	 *        函数节点
	 * @param evaluator
	 *        求值器
	 */
	public Object evaluate(final Node node, final EvaluatorFace evaluator)
			throws ParseException {
		int numChilds = node.getNumChildren();
		if (numChilds < 2) {
			throw new ParseException("Range_函数至少需要两个参数");
		}
		Node firstNode = node.getChild(0);
		if (firstNode.isEmptyNode()) {
			// An empty first argument returns null at once, without checking or evaluating any
			// other argument.
			return evaluateEmpty(node, evaluator);
		} else {
			return groupRange(node, evaluator);
		}
	}

	/**
	 * 看组数据是否可以扩展
	 */
	public boolean canExtend() {
		return true;
	}
}
