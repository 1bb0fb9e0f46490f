/*
 * Callback function that evaluates its second argument tree as many times as its first argument
 * says, collecting each result in order.
 */
package com.calvevio.grid.definefun;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;

import java.util.ArrayList;

/**
 * Loop(count, expression): evaluates the expression count times and gives the values as a list.
 */
public class Loop extends MathCommand implements CallbackFace {
	public Loop() {
		numberOfParameters = -1;
	}

	public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
		if (node.getNumChildren() < 2)
			throw new ParseException("Loop函数需要两个参数");
		// A count of zero or below gives an empty list.
		int count = VariableTool.intValue(evaluator.eval(node.getChild(0)));
		ArrayList list = new ArrayList();
		for (int i = 0; i < count; i++)
			list.add(evaluator.eval(node.getChild(1)));
		return list;
	}
}
