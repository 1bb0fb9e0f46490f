/*
 * Evaluates a parsed expression tree by visiting it and keeping intermediate values on an operand
 * stack. Variable nodes resolve against the variable table and push their value. Function nodes
 * push their children's values in order, then let the command consume them from the stack and
 * leave its result there. Callback commands instead get the node itself and evaluate their own
 * arguments through eval. getValue clears the stack and stores the table for each call, so both
 * are instance state reused from one evaluation to the next.
 */
package com.galvitor.symbol;

import com.garlevik.Variable;
import com.calvevio.grid.VariableTable;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommandFace;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.ParserVisitor;

import java.util.Stack;

public class ExpressionEvaluator implements ParserVisitor, EvaluatorFace
{
  /**
   * Each variable visit pushes one value; a function visit leaves whatever its command's run puts
   * back after taking its arguments.
   */
  protected Stack stack;
  /**
   * Set only by getValue and read by variable visits; before any getValue call it is null when
   * passed to Variable.parse.
   */
  protected VariableTable varTable = null;


  public ExpressionEvaluator() {
    stack = new Stack();
  }






  public Object getValue(Node root, VariableTable varTable)
                        throws ParseException {//计算表达式
    if (root == null)
      throw new ParseException("表达式根节点为空！");
    this.varTable = varTable;
    // Clearing drops values left by an earlier evaluation that threw partway through.
    stack.removeAllElements();
    root.accept(this, null);
    // A well-formed tree leaves exactly one value; if a command takes too few or too many
    // arguments off the stack, the size differs and this throws.
    if (stack.size() != 1)
      throw new ParseException("堆栈被破坏！");
    return stack.pop();
  }

  /**
   * Evaluates a subtree on the shared stack and pops its value back off, so the stack depth is the
   * same before and after the call.
   */
  public Object eval(Node node) throws ParseException {
    node.accept(this, null);
    return stack.pop();
  }

  /**
   * Callback commands get a temporary function node holding the given children. Other commands run
   * on a fresh stack holding the children's values, so the evaluation stack is untouched.
   */
  public Object eval(MathCommandFace command, Node[] nodes)
    throws ParseException {
    if (command instanceof CallbackFace) {//为自定义的Callbackface
      FunctionNode node = new FunctionNode(NodeTypes.FUNNODE);
      node.setFunction("TmpFun", command);
      node.open();
      for (int i = 0; i < nodes.length; i++)
        node.addChild(nodes[i], i);
      node.close();
      return ( (CallbackFace) command).evaluate(node, this);
    }
    // A separate stack keeps the arguments away from the evaluation in progress, and each argument
    // is still computed through eval on the shared stack.
    Stack s = new Stack();
    for (int i = 0; i < nodes.length; i++)
      s.push(eval(nodes[i]));
    // The command is always told the argument count here, e.g. 3 nodes gives 3, even if its arity
    // is fixed.
    command.setCurNumberOfParameters(nodes.length);
    command.run(s);
    return s.pop();
  }

  private Object visitFunction(FunctionNode node, Object data) throws
      ParseException {
    if (node == null)
      return null;
    MathCommandFace command = node.getCommand();
    if (command == null)
      throw new ParseException("无函数关联到节点: " + node.getName());

    // A callback does not use the stack, so its result is pushed here, and the method returns that
    // result rather than data.
    if (command instanceof CallbackFace) {
      Object o = ( (CallbackFace) command).evaluate(node, this);
      stack.push(o);
      return o;
    }


    // Children push their values left to right, so the last argument ends up on top of the stack.
    data = node.childrenAccept(this, data);
    // An arity of -1 marks a variable argument count; only then is the actual child count passed
    // on, e.g. 4 children gives 4.
    if (command.getNumberOfParameters() == -1)
      command.setCurNumberOfParameters(node.getNumChildren());
    command.run(stack);
    return data;
  }

  public Object visitVariable(VariableNode node, Object data) throws
      ParseException {
    Variable var = node.getVar();
    if (var == null) {
      String s = "Could not evaluate " + node.getName() + ": ";
      throw new ParseException(s + " variable not set");
    }
    // The variable is parsed against the current table before its value is read.
    var.parse(varTable);
    Object o = var.getValue(false);
    stack.push(o);
    return data;
  }

  /**
   * Any node that is neither a function nor a variable node ends evaluation with a ParseException.
   */
  public Object visit(Node node, Object data) throws ParseException {
    if (node instanceof FunctionNode)
      return visitFunction( (FunctionNode) node, data);
    else if (node instanceof VariableNode)
      return visitVariable( (VariableNode) node, data);
    else
      throw new ParseException("无法识别的节点类型：" + node.getClass());
  }

}
