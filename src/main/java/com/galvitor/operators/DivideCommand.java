/*
 * Divides the second-from-top stack value by the top value through OperatorTool.divide and pushes
 * the quotient.
 */
package com.galvitor.operators;

import com.garlevik.OperatorTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;

public class DivideCommand extends MathCommand {
    public DivideCommand() {
        numberOfParameters = 2;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        // The top of the stack is the divisor, so with 8 then 2 pushed, div(8, 2) runs.
        Object operand2 = s.pop();
        Object operand1 = s.pop();
        Object result = div(operand1, operand2);
        s.push(result);
    }

    public Object div(Object operand1, Object operand2)
            throws ParseException {
        return OperatorTool.divide(operand1, operand2);
    }
}
