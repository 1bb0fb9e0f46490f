package com.galvitor.symbol;

import com.garlevik.Variable;
import com.calvevio.grid.VariableTable;
import com.calvevio.grid.evaluator.ParseException;

/**
 * Every factory method here returns null, so a subclass must override the ones its parser calls.
 */
public class VariableFactory {
  /**
   * This stays null until setVariableTable is called, and subclasses read it directly.
   */
  protected VariableTable varTable;
  /**
   * Creates a new Number object with data contents 'o'. Returns null, if
   * the method is not overriden by subclasses.
   */
  public Variable createNumber(Object o) throws ParseException {
    return null;
  }
  /**
   * Creates a new Constant object with data contents 'o'. Returns null, if
   * the method is not overriden by subclasses.
   */
  public Variable createConstant(Object o) throws ParseException {
    return null;
  }
  /**
   * Creates a new Constant object with data contents 'o'. Returns null, if
   * the method is not overriden by subclasses.
   */
  public Variable createConstant(String name, Object o) throws ParseException {
    return null;
  }
  /**
   * Creates a new Variable object with name 'sVarName'. Returns null, if
   * the method is not overriden by subclasses.
   */
  public Variable createVariable(String sVarName) throws ParseException {
    return null;
  }
  /**
   * Sets the VariableTable.
   */
  public void setVariableTable(VariableTable vt) {
    varTable = vt;
  }
}
