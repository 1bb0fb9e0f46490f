package com.galvitor.symbol;

import com.garlevik.Variable;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.ParserVisitor;
import com.calvevio.grid.evaluator.VariableNodeFace;

/**
 * Repr&#228;sentiert einen Knoten im AST der eine Variable ist.
 *
 */
public class VariableNode extends SimpleNode
    implements VariableNodeFace {
  private Variable variable;
  /**
   * Constructs a new instance of the VariableNode class.
   */
  public VariableNode(int type) {
    super(type);
    variable = null;
  }
  /**
   * Constructs a new instance of the VariableNode class.
   * @param token ParseToken
   * @param type int
   */
  public VariableNode(ParseToken token, int type) {
    // The variable stays null until setVar is called.
    super(token, type);
  }
  /**
   * @param visitor ParserVisitor 1
   * @param data Object 2
   * @return Object
   * @throws ParseException
   */
  public Object accept(ParserVisitor visitor, Object data) throws ParseException{
    return visitor.visit(this, data);
  }
  /**
   * Setzt die Variable.
   *
   * @param var Variable 1
   */
  public void setVar(Variable var) {
    variable = var;
  }
  /**
   * Liefert die Variable.
   *
   * @return Variable
   */
  public Variable getVar() {
    return variable;
  }
  /**
   * Liefert den Namen der Variable.
   *
   * @return String
   */
  public String getName() {
    // The name is null while no variable is set. toString then shows it as null.
    if (variable != null) {
      return variable.getName();
    } else {
      return null;
    }
  }
  /**
   * Liefert die Textdarstellung.
   *
   * @return String
   */
  public String toString() {
    return "变量: \"" + getName() + "\"";
  }
  /**
   * Parses the variable into an internal format.
   * @param obj obj
   */
  public void parse(Object obj) throws ParseException {
    // Does nothing while no variable is set.
    if (variable != null) {
      variable.parse(obj);
    }
  }
  /**
   * 变量值是否为空
   */
  public boolean isEmptyNode(){
   // A variable must be set first, because unlike getName and parse this method does not check for
   // null.
   return  variable.isNULL();
    
  }

}
