package com.galvitor.symbol;

import com.calvevio.grid.VariableTable;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;

/**
 * Parses one formula and evaluates it against a sheet's variable table. Parse and evaluation
 * errors are recorded (hasError/getErrorInfo); runtime exceptions of the evaluation, which the
 * sheet schedules cells on, pass through.
 */
public class ExpressionParser {
  private VariableTable varTable;
  private ParseToken parser;
  private Node root;
  private String errorInfo;

  public ExpressionParser(VariableFactory factory, VariableTable vt) {
    factory.setVariableTable(vt);
    varTable = vt;
    parser = new ParseToken(factory, vt);
  }

  public void addVariable(String name, Object value) {
    varTable.putObject(name, value);
  }

  public VariableTable getVariableTable() {
    return varTable;
  }

  public Node parseExpression(String expression) {
    errorInfo = null;
    root = null;
    try {
      root = parser.parse(expression);
    } catch (ParseException e) {
      errorInfo = e.getMessage();
    } catch (RuntimeException e) {
      errorInfo = String.valueOf(e.getMessage());
    }
    return root;
  }

  /**
   * A new tree, not kept; an empty text gives an empty node.
   */
  public Node parse(String expression) throws ParseException {
    return parser.parse(expression);
  }

  public boolean hasError() {
    return errorInfo != null;
  }

  public String getErrorInfo() {
    return errorInfo;
  }

  public boolean canExtend() {
    return root != null && root.canExtend();
  }

  public Object getValue() {
    if (root == null)
      return null;
    try {
      errorInfo = null;
      return new ExpressionEvaluator().getValue(root, varTable);
    } catch (ParseException e) {
      errorInfo = e.getMessage();
      return null;
    }
  }
}
