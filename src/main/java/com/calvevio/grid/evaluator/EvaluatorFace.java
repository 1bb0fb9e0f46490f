/*
 * Evaluates one parse node to its value for callback functions.
 */
package com.calvevio.grid.evaluator;

public interface EvaluatorFace {
	Object eval(Node node) throws ParseException;
}
