package com.calvevio.grid.definefun;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;

/**
 * IIF(condition, value if true, value if false): only the chosen branch is evaluated; a missing
 * or empty branch gives null.
 */
public class IIF extends MathCommand implements CallbackFace {
	public IIF() {
		numberOfParameters = -1;
	}

	public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
		if (node.getNumChildren() < 1)
			throw new ParseException("IIF函数缺少条件参数");
		int i = VariableTool.booleanValue(evaluator.eval(node.getChild(0))) ? 1 : 2;
		if (i >= node.getNumChildren() || node.getChild(i).isEmptyNode())
			return null;
		return evaluator.eval(node.getChild(i));
	}
}
