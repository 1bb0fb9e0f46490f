/*
 * Binary comparison operator for the stack evaluator: pops two operands, picks a test by the code
 * given at construction and pushes the Boolean outcome.
 */
package com.galvitor.operators;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;

/**
 * Code 0 &lt;, 1 &gt;, 2 &lt;=, 3 &gt;=, 4 !=, 5 ==.
 */
public class ComparisonFunction extends MathCommand {
    private int code;

    public ComparisonFunction(int code) {
        numberOfParameters = 2;
        this.code = code;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        // The right operand comes off first because it was pushed last; reversing the pops would
        // make 1 < 2 test 2 < 1.
        Object right = s.pop();
        Object left = s.pop();
        boolean r;
        switch (code) {
            case 0: r = VariableTool.compareTo(left, right) < 0; break;
            case 1: r = VariableTool.compareTo(left, right) > 0; break;
            case 2: r = VariableTool.compareTo(left, right) <= 0; break;
            case 3: r = VariableTool.compareTo(left, right) >= 0; break;
            case 4: r = !VariableTool.equals(left, right); break;
            // Codes outside 0 to 4, not just 5, test equality.
            default: r = VariableTool.equals(left, right);
        }
        s.push(Boolean.valueOf(r));
    }
}
