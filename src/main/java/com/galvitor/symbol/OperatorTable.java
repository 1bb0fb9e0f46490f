/*
 * Builds one Operator per supported symbol in the constructor and hands them out through getters.
 * Each Operator pairs a symbol with the function object that evaluates it. The comparison and
 * logical operators each share one function class and differ only by the integer code passed to
 * its constructor. Fields are set once and never reassigned, so repeated calls to a getter on the
 * same table return the same object.
 */
package com.galvitor.symbol;

import com.galvitor.operators.ComparisonFunction;
import com.galvitor.operators.ModFunction;
import com.galvitor.operators.LogicalFunction;
import com.galvitor.operators.LikeFunction;
import com.galvitor.operators.NotFunction;
import com.galvitor.operators.InFunction;
import com.galvitor.operators.SubtractCommand;
import com.galvitor.operators.NegateCommand;
import com.galvitor.operators.AddCommand;
import com.galvitor.operators.DivideCommand;
import com.galvitor.operators.MultiplyCommand;

/**
 * 类似于符号表
 * 
 */
public class OperatorTable {
  /**
   * Getter names use short forms such as getGT, getEQ and getUMinus rather than the field names,
   * so search by getter when tracing use.
   */
  private Operator greaterThan;

  private Operator lessThan;

  private Operator equal;

  private Operator lessOrEqual;

  private Operator greaterOrEqual;

  private Operator notEqual;

  private Operator and;

  private Operator or;

  private Operator in;

  private Operator like;

  private Operator not;

  private Operator add;

  private Operator subtract;

  private Operator unaryMinus;

  private Operator multiply;

  private Operator divide;

  private Operator mod;

  private Operator assign;

  public OperatorTable() {
    // Comparison codes as passed here: "<" 0, ">" 1, "<=" 2, ">=" 3, "!=" 4, "==" 5.
    greaterThan = new Operator(">", new ComparisonFunction(1));
    lessThan = new Operator("<", new ComparisonFunction(0));
    equal = new Operator("==", new ComparisonFunction(5));
    lessOrEqual = new Operator("<=", new ComparisonFunction(2));
    greaterOrEqual = new Operator(">=", new ComparisonFunction(3));
    notEqual = new Operator("!=", new ComparisonFunction(4));
    // Logical codes: "&&" is 0 and "||" is 1.
    and = new Operator("&&", new LogicalFunction(0));
    or = new Operator("||", new LogicalFunction(1));
    in = new Operator("in", new InFunction());
    like = new Operator("like", new LikeFunction());
    not = new Operator("!", new NotFunction());
    add = new Operator("+", new AddCommand());
    subtract = new Operator("-", new SubtractCommand());
    // Unary minus uses the three-argument constructor with the name "UMinus" plus the symbol "-",
    // so it stays distinct from subtract, which has the same symbol.
    unaryMinus = new Operator("UMinus", "-", new NegateCommand());
    multiply = new Operator("*", new MultiplyCommand());
    divide = new Operator("/", new DivideCommand());
    mod = new Operator("%", new ModFunction());
    assign = new Operator("=", new ComparisonFunction(5));
  }

  public Operator getAdd() {
    return add;
  }

  public Operator getSubtract() {
    return subtract;
  }

  public Operator getUMinus() {
    return unaryMinus;
  }

  public Operator getMultiply() {
    return multiply;
  }

  public Operator getDivide() {
    return divide;
  }

  public Operator getMod() {
    return mod;
  }

  /**
   * Returns the "==" operator, a separate object from the one returned by getAssign.
   */
  public Operator getEQ() {
    return equal;
  }

  public Operator getNE() {
    return notEqual;
  }

  public Operator getGE() {
    return greaterOrEqual;
  }

  public Operator getGT() {
    return greaterThan;
  }

  public Operator getLE() {
    return lessOrEqual;
  }

  public Operator getLT() {
    return lessThan;
  }

  public Operator getAnd() {
    return and;
  }

  public Operator getOr() {
    return or;
  }

  public Operator getLike() {
    return like;
  }

  public Operator getIn() {
    return in;
  }

  public Operator getNot() {
    return not;
  }

  /**
   * Returns the "=" operator, held in its own field apart from equal.
   */
  public Operator getAssign() {
    return assign;
  }
}
