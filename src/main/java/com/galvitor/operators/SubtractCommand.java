/*
 * Subtracts the top stack value from the one below it through OperatorTool.subtract and pushes the
 * difference.
 */
package com.galvitor.operators;

import com.garlevik.OperatorTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;

public class SubtractCommand extends MathCommand {
    public SubtractCommand() {
        numberOfParameters = 2;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        // The popping order makes the top the subtrahend: with 5 then 3 pushed, sub(5, 3) runs.
        Object operand2 = s.pop();
        Object operand1 = s.pop();
        Object result = sub(operand1, operand2);
        s.push(result);
    }

    public Object sub(Object operand1, Object operand2)
            throws ParseException {
        return OperatorTool.subtract(operand1, operand2);
    }

    //数字相减,结果转换为Double值
    public Double sub(Number n1, Number n2) {
        // Integer 7 minus Double 2.5 gives Double 4.5.
        return new Double(n1.doubleValue() - n2.doubleValue());
    }

}
