/*
 * A tree node that names a function or operator and holds the command that computes it; the
 * evaluator reads getCommand and runs it over the children. setOperator takes the command and name
 * from the operator. setFunction sets them directly and leaves any operator in place.
 */
package com.galvitor.symbol;

import com.calvevio.grid.evaluator.FunctionNodeFace;
import com.calvevio.grid.evaluator.MathCommandFace;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.ParserVisitor;

public class FunctionNode extends SimpleNode implements FunctionNodeFace
{
  private MathCommandFace command;
  private String name;


  /**
   * Set only through setOperator; isOperator reports whether it is non-null.
   */
  private Operator operator = null;


  public FunctionNode(int type) {
    super(type);
  }
  public FunctionNode(ParseToken token, int type) {
    super(token, type);
  }
  public Object accept(ParserVisitor visitor, Object data) throws ParseException {
    return visitor.visit(this, data);
  }
  public void setFunction(String name, MathCommandFace command) {
    this.name = name;
    this.command = command;
  }

  /**
   * The operator must be non-null; its command and name replace any set earlier by setFunction.
   */
  public void setOperator(Operator operator) {
    this.operator = operator;
    this.command = operator.getCommand();
    this.name = operator.getName();
  }
  public String toString() {
    return "函数： \"" + name + "\"";
  }
  public MathCommandFace getCommand() {
    return command;
  }
  public String getName() {
    return name;
  }
  public Operator getOperator() {
    return operator;
  }
  public boolean isOperator() {
    if (this.operator != null)
      return true;
    return false;
  }
  /**
   * Parses each child in order with the same data; the node itself has nothing to parse.
   */
  public void parse(Object data) throws ParseException {
    for (int i = 0; i < getNumChildren(); i++) {
      getChild(i).parse(data);
    }
  }
  /**
   * The node's own command decides first; the operator's command is asked only when no command is
   * set, and with neither set the answer is false.
   */
  public boolean canExtend() {
    if (command != null) {
      return command.canExtend();
    } else if (operator != null) {
      return operator.getCommand().canExtend();
    }
    return false;
  }
}
