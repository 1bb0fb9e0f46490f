/*
 * Numeric node type codes; each value is the index of that type's display name in NodeName.
 */
package com.galvitor.symbol;

public interface NodeTypes {
  public static final int START = 0;
  public static final int VOID = 1;
  public static final int FUNNODE = 2;
  public static final int VARNODE = 3;
  public static final int CONSTANT = 4;

  public static final String[] NodeName = {
    "Start", "void", "FunNode", "VarNode", "Constant"
  };
}
