/*
 * Implements the Group formula function. It evaluates the first argument into a DataTable and
 * stores that table in the variable table under "currDataSet". It then asks either the table's
 * current group or its root group to split rows by up to four key expressions. The key nodes go
 * unevaluated to RowGroup.group together with the evaluator, and the list it returns is the
 * function's value.
 */
package com.app.grid.functions;

import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.galvitor.values.RowGroup;
import com.galvitor.values.DataTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class GroupFunction extends MathCommand implements CallbackFace {		
	public GroupFunction() {
		// -1 leaves the argument count open; evaluate itself requires at least two arguments and
		// reads at most six.
		numberOfParameters = -1;
	}

	static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * 求值
	 *
	 * 原型：
	 * 	Group(源数据集,一维的组键名字,二维的组键名字,三维的组键名字,
	 * 			四维的组键名字,设置根组) 
	 *
	 * 如果设置为根组就会取得根组
	 */
	public Object evaluate(final Node node, final EvaluatorFace evaluator)
			throws ParseException {
		int numChilds = node.getNumChildren();
		if (numChilds < 2) {
			throw new ParseException("分组函数至少需要两个参数");
		}
		Node dataSetNode = node.getChild(0);
		if(dataSetNode.isEmptyNode()){
			throw new ParseException("分组函数第一个参数不能为空");
		}
		Object dataSetValue = evaluator.eval(dataSetNode);
		DataTable dataSet = DataSetParser.parseDataSet(dataSetValue, varTable);
		if(dataSet==null){
			throw new ParseException("分组函数:" + node.toString() + " 中 " + dataSetNode.toString() + "不是一个有效的数据源");
		}
		//将当前数据源添加在变量表中，供组内统计指标函数使用
		varTable.putObject("currDataSet", dataSet);
		
		RowGroup dsRowGroup = null;
		Node level1FieldNode = node.getChild(1);
		Node level2FieldNode = null;
		Node level3FieldNode = null;
		Node level4FieldNode = null;
		
		// level2-
		if (numChilds >= 3) {
			level2FieldNode = node.getChild(2);
		}
		
		// level3-
		if (numChilds >= 4) {
			level3FieldNode = node.getChild(3);
		}
		
		// level4-
		if (numChilds >= 5) {
			level4FieldNode = node.getChild(4);
		}
		
		// rootGroup
		boolean isRootGroup=false;
		if (numChilds >= 6) {
			Node rootNode=node.getChild(5);
			if(rootNode!= null && !rootNode.isEmptyNode()) {
				Object rootValue=evaluator.eval(rootNode);
				// Only a Boolean result sets the flag; any other value, or an empty sixth
				// argument, keeps grouping on the current group.
				if (rootValue instanceof Boolean) {
				     isRootGroup=((Boolean)rootValue).booleanValue();
				}
			}
		}
		if (!isRootGroup) {
			dsRowGroup = dataSet.getCurrentGroup();
		} else {
			dsRowGroup = dataSet.getRootGroup();			
		}
		List result = dsRowGroup.group(evaluator, level1FieldNode,
					level2FieldNode, level3FieldNode, level4FieldNode);
		//分组完成后将当前分组数据源信息删除
		varTable.removeObject("currDataSet");
		
		return result;		
	}

	/**
	 * 看组数据是否可以扩展
	 */
	public boolean canExtend() {
		return true;
	}
}
