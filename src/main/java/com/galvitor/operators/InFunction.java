package com.galvitor.operators;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

/**
 * True when the left value equals an element of the right list (or the right value itself).
 */
public class InFunction extends MathCommand {
    public InFunction() {
        numberOfParameters = 2;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        Object right = s.pop();
        Object left = s.pop();
        boolean r = false;
        if (right instanceof Collection) {
            for (Iterator it = ((Collection) right).iterator(); !r && it.hasNext();)
                r = VariableTool.equals(left, it.next());
        } else
            r = VariableTool.equals(left, right);
        s.push(Boolean.valueOf(r));
    }
}
