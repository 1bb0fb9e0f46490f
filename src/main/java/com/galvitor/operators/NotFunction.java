/*
 * Pops one operand, converts it to a boolean through VariableTool and pushes its negation as a
 * Boolean.
 */
package com.galvitor.operators;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;

public class NotFunction extends MathCommand {
    public NotFunction() {
        numberOfParameters = 1;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        s.push(Boolean.valueOf(!VariableTool.booleanValue(s.pop())));
    }
}
