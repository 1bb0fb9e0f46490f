/*
 * A base tree node that stores a type code, a parent link and a child array that grows on demand.
 * Visitors reach it through accept, and childrenAccept passes a visitor on to each child. open,
 * close and parse do nothing here, so subclasses override only what they need.
 */
package com.galvitor.symbol;

import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.ParserVisitor;

public class SimpleNode implements Node
{
  private Node parent;
  private Node[] children;
  private int nodeID;


  public SimpleNode(int type) {
    nodeID = type;
  }
  /**
   * The token is not kept; only the type code is stored.
   */
  public SimpleNode(ParseToken token, int type) {
    this(type);
  }
  public void open() {}
  public void close() {}
  public void setParent(Node p) {
    parent = p;
  }
  public Node getParent() {
    return parent;
  }
  /**
   * Puts a child at index i and grows the array to length i+1 by copying when needed. Skipped
   * slots stay null, e.g. adding at 2 to an empty node gives length 3 with slots 0 and 1 null.
   * NodeStack fills from the highest index, so its first call sets the final size.
   */
  public void addChild(Node n, int i) {
    if (children == null)
      children = new Node[i + 1];
    else if (i >= children.length) {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }
  /**
   * Appends by copying into an array one slot longer on every call.
   */
  public void addChild(Node c) {
    if (children == null)
      children = new Node[1];
    else {
      Node newChildren[] = new Node[children.length + 1];//扩展子节点数组
      System.arraycopy(children, 0, newChildren, 0, children.length);
      children = newChildren;
    }
    children[children.length - 1] = c;//放入新子节点
  }
  public Node getChild(int i) {
    return children[i];
  }
  public int getNumChildren() {
    return (children == null) ? 0 : children.length;
  }
  public Object accept(ParserVisitor visitor, Object data) throws ParseException {
    return visitor.visit(this, data);
  }
  public void parse(Object data) throws ParseException {}
  public boolean isEmptyNode() {
    return false;
  }
  /**
   * Visits each child in order with the same data and ignores their results, returning the data it
   * was given.
   */
  public Object childrenAccept(ParserVisitor visitor, Object data)
      throws ParseException {
    if (children != null) {
      for (int i = 0; i < children.length; ++i) {
        children[i].accept(visitor, data);
      }
      return data;
    } else {
      return data;
    }
  }
  public String toString() {
    // nodeID must be between 0 and 4 to index NodeName.
    return NodeTypes.NodeName[nodeID];
  }
  public int getNodeID() {
    return nodeID;
  }
  public boolean canExtend() {
    return false;
  }
}
