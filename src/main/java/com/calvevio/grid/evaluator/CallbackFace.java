/*
 * Lets a function evaluate its own argument nodes, through the given evaluator.
 */
package com.calvevio.grid.evaluator;

public interface CallbackFace {
	Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException;
}
