/*
 * Visitor over parse nodes, given each node and a caller-supplied data object.
 */
package com.calvevio.grid.evaluator;

public interface ParserVisitor {
	Object visit(Node node, Object data) throws ParseException;
}
