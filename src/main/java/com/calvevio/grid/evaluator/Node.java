/*
 * A parse tree node with a parent, indexed children, open and close hooks, visitor dispatch and an
 * empty-node test, which IIF uses.
 */
package com.calvevio.grid.evaluator;

public interface Node {
	void open();

	void close();

	void setParent(Node n);

	Node getParent();

	void addChild(Node n, int i);

	Node getChild(int i);

	int getNumChildren();

	Object accept(ParserVisitor visitor, Object data) throws ParseException;

	void parse(Object data) throws ParseException;

	boolean isEmptyNode();

	boolean canExtend();
}
