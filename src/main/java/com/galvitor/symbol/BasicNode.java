/*
 * A tree node that carries only a type code and hands any visitor back to itself through
 * visitor.visit(this, data).
 */
package com.galvitor.symbol;

import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.ParserVisitor;

public class BasicNode extends SimpleNode {

  public BasicNode(int type) {
    super(type);
  }
  public BasicNode(ParseToken token, int type) {
    super(token, type);
  }
  public Object accept(ParserVisitor visitor, Object data) throws
      ParseException {
    return visitor.visit(this, data);
  }
}
