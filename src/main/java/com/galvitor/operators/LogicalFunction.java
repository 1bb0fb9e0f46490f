/*
 * Combines two operands, each converted to a boolean, with AND when the code is 0 and OR for any
 * other code, and pushes a Boolean.
 */
package com.galvitor.operators;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;

/**
 * Code 0 &&, 1 ||.
 */
public class LogicalFunction extends MathCommand {
    private int code;

    public LogicalFunction(int code) {
        numberOfParameters = 2;
        this.code = code;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        // Both sides were evaluated before this runs, so there is no short-circuit.
        boolean right = VariableTool.booleanValue(s.pop());
        boolean left = VariableTool.booleanValue(s.pop());
        s.push(Boolean.valueOf(code == 0 ? left && right : left || right));
    }
}
