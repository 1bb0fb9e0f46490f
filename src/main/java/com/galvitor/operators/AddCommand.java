/*
 * Sums stack operands through OperatorTool.add and pushes the one result back.
 */
package com.galvitor.operators;

import com.garlevik.OperatorTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;

public class AddCommand extends MathCommand {
    public AddCommand() {
        numberOfParameters = -1;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        Object result = s.pop();
        // Pops curNumberOfParameters values in all, folding from the top: with 1, 2, 3 pushed,
        // add(2, 3) runs, then add(1, 5).
        for (int i = 1; i < curNumberOfParameters; i++) {
            Object param = s.pop();
            result = add(param, result);
        }

        s.push(result);
    }

    public Object add(Object operand1, Object operand2)
            throws ParseException {
        return OperatorTool.add(operand1, operand2);
    }
}
