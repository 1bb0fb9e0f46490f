/*
 * Multiplies stack operands through OperatorTool.multiply, folding from the top of the stack, and
 * pushes the one product back.
 */
package com.galvitor.operators;

import com.garlevik.OperatorTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;

public class MultiplyCommand extends MathCommand {
    public MultiplyCommand() {

        numberOfParameters = -1;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        Object result = s.pop();
        // Pops curNumberOfParameters values in all: with 2, 3, 4 pushed, mul(3, 4) runs, then
        // mul(2, 12).
        for (int i = 1; i < curNumberOfParameters; i++) {
            Object param = s.pop();
            result = mul(param, result);
        }

        s.push(result);
    }

    public Object mul(Object operand1, Object operand2)
            throws ParseException {
        Object result;
        try {
            result = OperatorTool.multiply(operand1, operand2);
        } catch (Exception e) {
            throw new ParseException((new StringBuffer("不支持的参数/类型 ")).append(operand1).append("->").append(operand1.getClass().getName()).append(" 和 ").append(operand2).append("->").append(operand2.getClass().getName()).toString());
        }
        return result;
    }
}
