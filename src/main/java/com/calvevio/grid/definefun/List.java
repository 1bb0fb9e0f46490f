/*
 * Stack function that pops as many values as the call has arguments and pushes them back as one
 * ArrayList.
 */
package com.calvevio.grid.definefun;

import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.ArrayList;
import java.util.Stack;

/**
 * List(a, b, ...): the arguments as a java.util.List in source order.
 */
public class List extends MathCommand {
	public List() {
		numberOfParameters = -1;
	}

	public void run(Stack s) throws ParseException {
		checkStack(s);
		ArrayList list = new ArrayList(curNumberOfParameters);
		for (int i = 0; i < curNumberOfParameters; i++)
			list.add(0, s.pop());
		s.push(list);
	}
}
