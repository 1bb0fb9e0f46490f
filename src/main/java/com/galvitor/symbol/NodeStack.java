/*
 * Builds a tree bottom-up as parsing proceeds. Finished nodes are pushed, and opening a scope for
 * a new node records where its children start. Closing the scope pops those children and attaches
 * them to the node, which is then pushed in their place. scopeStack saves each outer start
 * position so scopes can nest, and each openNodeScope must be matched by one closeNodeScope or
 * clearNodeScope.
 */
package com.galvitor.symbol;

import com.calvevio.grid.evaluator.Node;

import java.util.Stack;

class NodeStack {
  private Stack nodeStack = new Stack();
  private Stack scopeStack = new Stack();
  /**
   * nodeCount tracks the size of nodeStack; scopeStart is the count at the moment the current
   * scope opened.
   */
  private int nodeCount = 0;
  private int scopeStart = 0;
  /**
   * Holds the outcome of the last closeNodeScope; reset leaves it unchanged.
   */
  private boolean created;

  boolean nodeCreated() {
    return created;
  }

  void reset() {
    nodeStack.removeAllElements();
    scopeStack.removeAllElements();
    nodeCount = scopeStart = 0;
  }
  Node rootNode() {
    return (Node) nodeStack.elementAt(0);
  }
  void pushNode(Node node) {
    nodeStack.push(node);
    ++nodeCount;
  }
  Node popNode() {
    // Popping below the current scope's start means a node of the enclosing scope was taken, so
    // the outer start is restored.
    if (--nodeCount < scopeStart) {
      scopeStart = ( (Integer) scopeStack.pop()).intValue();
    }
    return (Node) nodeStack.pop();
  }
  Node peekNode() {
    return (Node) nodeStack.peek();
  }
  int nodeArity() {
    return nodeCount - scopeStart;
  }
  void clearNodeScope(Node n) {
    while (nodeCount > scopeStart)
      popNode();
    scopeStart = ( (Integer) scopeStack.pop()).intValue();
  }
  void openNodeScope(Node n) {
    scopeStack.push(new Integer(scopeStart));
    scopeStart = nodeCount;
    n.open();
  }
  void closeNodeScope(Node n, int num) {
    scopeStart = ( (Integer) scopeStack.pop()).intValue();
    // Children are stored from the last index down, because the top of the stack is the last
    // child; e.g. num 3 fills slots 2, 1, 0.
    while (num-- > 0) {
      Node c = popNode();
      c.setParent(n);
      n.addChild(c, num);
    }
    n.close();
    pushNode(n);
    created = true;
  }
  void closeNodeScope(Node n, boolean condition) {
    if (condition) {
      // The arity is read before scopeStart is restored, because afterwards it would measure the
      // outer scope.
      int a = nodeArity();
      scopeStart = ( (Integer) scopeStack.pop()).intValue();
      while (a-- > 0) {
        Node c = popNode();
        c.setParent(n);
        n.addChild(c, a);
      }
      n.close();
      pushNode(n);
      created = true;
    } else {
      // When the condition fails, the scope is dropped but its nodes stay on the stack for the
      // enclosing scope.
      scopeStart = ( (Integer) scopeStack.pop()).intValue();
      created = false;
    }
  }

}
