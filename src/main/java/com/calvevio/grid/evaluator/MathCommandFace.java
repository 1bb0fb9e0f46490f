/*
 * Functions run on an operand stack; the actual argument count is set before run.
 */
package com.calvevio.grid.evaluator;

import java.util.Stack;

public interface MathCommandFace {
	void run(Stack s) throws ParseException;

	int getNumberOfParameters();

	void setCurNumberOfParameters(int n);

	boolean canExtend();
}
