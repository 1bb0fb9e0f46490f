/*
 * Pops one value, negates it and pushes the result; only Double and Integer are accepted.
 */
package com.galvitor.operators;

import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;

public class NegateCommand extends MathCommand {
    public NegateCommand() {
        numberOfParameters = 1;
    }

    public void run(Stack s)
            throws ParseException {
        checkStack(s);
        Object param = s.pop();
        Object result = umin(param);
        s.push(result);
    }

    public Object umin(Object param)
            throws ParseException {
        // Each case builds a new boxed value of the same type, so an Integer stays an Integer.
        if (param instanceof Double)
            return new Double(-((Double) param).doubleValue());
        // Under int arithmetic, negating Integer.MIN_VALUE wraps back to Integer.MIN_VALUE.
        if (param instanceof Integer)
            return new Integer(-((Integer) param).intValue());
        throw new ParseException((new StringBuffer("不支持的参数类型")).append(param.getClass().getName()).toString());
    }
}
