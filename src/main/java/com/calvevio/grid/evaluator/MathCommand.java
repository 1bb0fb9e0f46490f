/*
 * Base for grid functions: holds the declared and actual argument counts and a variable table, and
 * by default refuses stack execution with a ParseException.
 */
package com.calvevio.grid.evaluator;

import java.util.Stack;

import com.calvevio.grid.VariableTable;

public class MathCommand implements MathCommandFace {
	/** -1: any count, taken from curNumberOfParameters. */
	protected int numberOfParameters;
	protected int curNumberOfParameters;
	protected VariableTable varTable;

	public void run(Stack s) throws ParseException {
		throw new ParseException("函数不能按堆栈执行：" + getClass().getName());
	}

	protected void checkStack(Stack s) throws ParseException {
		// With -1 the count set for this call is checked; e.g. a call with three arguments needs
		// at least three stack entries.
		int n = numberOfParameters == -1 ? curNumberOfParameters : numberOfParameters;
		if (s == null || s.size() < n)
			throw new ParseException("堆栈参数不足");
	}

	public int getNumberOfParameters() {
		return numberOfParameters;
	}

	public void setCurNumberOfParameters(int n) {
		curNumberOfParameters = n;
	}

	public boolean canExtend() {
		return false;
	}

	public void setVarTable(VariableTable vt) {
		varTable = vt;
	}
}
