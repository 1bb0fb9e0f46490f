/*
 * Pops the divisor and then the dividend, unwraps and parses each through VariableTool, and pushes
 * their remainder.
 */
package com.galvitor.operators;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;

/**
 * Remainder: two Integers give an Integer, other numbers a Double; null on either side gives null.
 */
public class ModFunction extends MathCommand {
    public ModFunction() {
        numberOfParameters = 2;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        Object b = VariableTool.parse(VariableTool.get_Value(s.pop()));
        Object a = VariableTool.parse(VariableTool.get_Value(s.pop()));
        if (a == null || b == null) {
            s.push(null);
            return;
        }
        if (a instanceof Integer && b instanceof Integer) {
            int d = ((Integer) b).intValue();
            // Only the Integer path rejects a zero divisor; the Double path follows Java, so 5.0 %
            // 0 yields NaN.
            if (d == 0)
                throw new ParseException("除数为0");
            // Java's remainder keeps the dividend's sign: -7 % 3 gives -1 and 7 % -3 gives 1.
            s.push(Integer.valueOf(((Integer) a).intValue() % d));
        } else
            s.push(new Double(VariableTool.doubleValue(a) % VariableTool.doubleValue(b)));
    }
}
