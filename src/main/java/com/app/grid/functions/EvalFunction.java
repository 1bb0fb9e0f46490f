/*
 * Evaluates its first argument, turns the result into text, and parses that text as a data-set
 * column expression against the shared variable table, returning the resolved value; extra
 * arguments are ignored.
 */
package com.app.grid.functions;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.galvitor.values.DataSetColumnVariable;

/**
 * 
 * <p>Description:eval函数,用于执行一个字符串参数的表达式 </p>
 *
 */
public class EvalFunction
    extends MathCommand
    implements CallbackFace {
  public EvalFunction() {
    numberOfParameters = -1;
  }

  public Object evaluate(final Node node, final EvaluatorFace evaluator) throws ParseException {
    Node tmp = node.getChild(0);
    Object result = null;
    // An empty first argument skips the parsing and yields null.
    if (!tmp.isEmptyNode()) {
      Object str = evaluator.eval(tmp);
      DataSetColumnVariable var = new DataSetColumnVariable(VariableTool.toString(str));
      var.parse(varTable);
      result = var.getValue(false);
    }
    return result;
  }
}
