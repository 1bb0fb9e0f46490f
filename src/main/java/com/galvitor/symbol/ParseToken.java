/*
 * Turns formula text into an evaluation tree. tokenize first scans the whole text into a linked
 * token list. Then expr, unary, primary and call descend through that list by moving the token
 * field, pushing leaves and operator nodes onto the node stack. parse resets that stack, starts at
 * the lowest level and returns the stack's root, with leaf values made by the variable factory and
 * call names resolved by the function registry.
 */
package com.galvitor.symbol;

import com.garlevik.Variable;
import com.calvevio.grid.VariableTable;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.MathCommandFace;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.PrepareFace;
import com.report.builder.GridCell;
import com.report.builder.SheetModel;

/**
 * Recursive-descent parser of formula text. An optional leading '=' is dropped. Precedence, lowest
 * first: || or; &amp;&amp; and; == = !=; &lt; &gt; &lt;= &gt;= in like; + -; * / %; unary - ! not.
 * An omitted argument becomes an empty node; a call named after a cell of the sheet resolves to the
 * Cells function with that cell appended as its last argument.
 */
public class ParseToken {
  static final int EOF = 0;
  static final int NUMBER = 1;
  static final int STRING = 2;
  static final int NAME = 3;
  static final int OP = 4;

  private VariableFactory factory;
  private VariableTable varTable;
  private OperatorTable operators = new OperatorTable();
  /**
   * Stack the parsing methods push onto; parse resets it first, so one instance holds the state of
   * one parse at a time.
   */
  private NodeStack nodes = new NodeStack();
  private String text;
  /**
   * Current token; the parsing methods advance it along next, and error reports its column.
   */
  private Token token;

  public ParseToken(VariableFactory factory, VariableTable varTable) {
    this.factory = factory;
    this.varTable = varTable;
  }

  /**
   * Empty text gives an empty node.
   */
  public Node parse(String expr) throws ParseException {
    text = expr == null ? "" : expr.trim();
    if (text.startsWith("="))
      text = text.substring(1);
    nodes.reset();
    try {
      token = tokenize();
    } catch (TokenError e) {
      // A bad character or an unclosed quote is reported as a ParseException, like any other
      // formula error.
      throw new ParseException(e.getMessage());
    }
    // Blank text, or just "=", yields a null constant leaf without using the node stack.
    if (token.kind == EOF)
      return leaf(factory.createConstant(null), NodeTypes.CONSTANT);
    expr(0);
    // Leftover input is an error: in "1 2" the 2 is not an operator, so the error points at column
    // 3.
    if (token.kind != EOF)
      throw error("多余的内容");
    return nodes.rootNode();
  }

  private static boolean isNameChar(char ch) {
    return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '#' || ch == '$' || ch == '@';
  }

  /**
   * Columns are 1-based and endColumn is the column of a token's last character, so "<=" at the
   * start spans 1 to 2.
   */
  private Token tokenize() {
    Token first = null, last = null;
    int n = text.length(), i = 0;
    while (true) {
      while (i < n && Character.isWhitespace(text.charAt(i)))
        i++;
      Token t = Token.newToken(EOF);
      t.beginLine = t.endLine = 1;
      t.beginColumn = i + 1;
      int j = i;
      char ch = i < n ? text.charAt(i) : 0;
      if (i >= n) {
        t.image = "";
      } else if (ch == '"' || ch == '\'') {
        StringBuffer sb = new StringBuffer();
        for (j++; j < n && text.charAt(j) != ch; j++) {
          char c = text.charAt(j);
          // A backslash takes the next character literally unless it is n, t or r, so 'it\'s'
          // yields it's; a trailing backslash leaves the string unclosed.
          if (c == '\\' && j + 1 < n) {
            c = text.charAt(++j);
            c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
          }
          sb.append(c);
        }
        // An unclosed quote is a lexical error reported at the end of the text.
        if (j >= n)
          throw new TokenError(true, 0, 1, n + 1, text.substring(i), ch, TokenError.LEXICAL_ERROR);
        j++;
        t.kind = STRING;
        t.image = sb.toString();
      } else if (Character.isDigit(ch)) {
        // Digits and dots run together, so 1.2.3 is one NUMBER token; .5 starts with a name
        // character and scans as a name.
        while (j < n && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.'))
          j++;
        t.kind = NUMBER;
      } else if (isNameChar(ch) || ch == ':') {
        for (j++; j < n && isNameChar(text.charAt(j)); j++);
        t.kind = NAME;
      } else if (j + 1 < n && " == != <= >= && || ".indexOf(" " + text.substring(i, i + 2) + " ") >= 0) {
        j += 2;
        t.kind = OP;
      } else if ("+-*/%<>=!(),".indexOf(ch) >= 0) {
        j++;
        t.kind = OP;
      } else
        throw new TokenError(false, 0, 1, i + 1, text.substring(0, i), ch, TokenError.LEXICAL_ERROR);
      if (t.image == null)
        t.image = text.substring(i, j);
      t.endColumn = j;
      if (first == null)
        first = t;
      else
        last.next = t;
      last = t;
      i = j;
      if (t.kind == EOF)
        return first;
    }
  }

  private ParseException error(String msg) {
    return new ParseException("公式错误：" + msg + "，第" + token.beginColumn + "个字符（" + text + "）");
  }

  private boolean at(String op) {
    return token.kind == OP && token.image.equals(op);
  }

  /**
   * Names are lower-cased so AND, Or and LIKE act as keywords; strings and numbers never match an
   * operator.
   */
  private String word() {
    return token.kind == OP ? token.image : token.kind == NAME ? token.image.toLowerCase() : "";
  }

  private Operator binaryOperator(int level) {
    String s = word();
    switch (level) {
      case 0: return s.equals("||") || s.equals("or") ? operators.getOr() : null;
      case 1: return s.equals("&&") || s.equals("and") ? operators.getAnd() : null;
      case 2: return s.equals("==") ? operators.getEQ() : s.equals("=") ? operators.getAssign()
          : s.equals("!=") ? operators.getNE() : null;
      case 3: return s.equals("<") ? operators.getLT() : s.equals(">") ? operators.getGT()
          : s.equals("<=") ? operators.getLE() : s.equals(">=") ? operators.getGE()
          : s.equals("in") ? operators.getIn() : s.equals("like") ? operators.getLike() : null;
      case 4: return s.equals("+") ? operators.getAdd() : s.equals("-") ? operators.getSubtract() : null;
      default: return s.equals("*") ? operators.getMultiply() : s.equals("/") ? operators.getDivide()
          : s.equals("%") ? operators.getMod() : null;
    }
  }

  /**
   * Levels 0 to 5 are binary operators from lowest precedence up; each parses the next level first
   * and then loops, so a-b-c groups as (a-b)-c and in 1+2*3 the right operand of + is 2*3.
   */
  private void expr(int level) throws ParseException {
    if (level > 5) {
      unary();
      return;
    }
    expr(level + 1);
    for (Operator op; (op = binaryOperator(level)) != null;) {
      token = token.next;
      FunctionNode n = new FunctionNode(NodeTypes.FUNNODE);
      n.setOperator(op);
      nodes.openNodeScope(n);
      expr(level + 1);
      nodes.closeNodeScope(n, 2);
    }
  }

  /**
   * Calls itself, so --1 and not not x nest; unary binds tighter than *, so -2*3 is (-2)*3.
   */
  private void unary() throws ParseException {
    String s = word();
    Operator op = at("-") ? operators.getUMinus() : at("!") || s.equals("not") ? operators.getNot() : null;
    if (op == null) {
      primary();
      return;
    }
    token = token.next;
    FunctionNode n = new FunctionNode(NodeTypes.FUNNODE);
    n.setOperator(op);
    nodes.openNodeScope(n);
    unary();
    nodes.closeNodeScope(n, 1);
  }

  private void primary() throws ParseException {
    Token t = token;
    if (t.kind == NUMBER) {
      token = t.next;
      nodes.pushNode(leaf(factory.createNumber(t.image), NodeTypes.CONSTANT));
    } else if (t.kind == STRING) {
      token = t.next;
      nodes.pushNode(leaf(factory.createConstant(t.image), NodeTypes.CONSTANT));
    } else if (t.kind == NAME) {
      token = t.next;
      // A name directly followed by '(' is a call; otherwise it is a variable.
      if (at("("))
        call(t);
      else
        nodes.pushNode(leaf(factory.createVariable(t.image), NodeTypes.VARNODE));
    } else if (at("(")) {
      token = t.next;
      expr(0);
      expect(")");
    } else
      throw error(t.kind == EOF ? "表达式不完整" : "无法识别的符号 " + t.image);
  }

  private void call(Token t) throws ParseException {
    String name = t.image;
    MathCommandFace cmd = FunctionRegistry.getInstance().getFunction(name);
    if (cmd == null) {
      // Moving back to the name makes error report the function's column.
      token = t;
      throw error("未知的函数 " + name);
    }
    FunctionNode n = new FunctionNode(NodeTypes.FUNNODE);
    n.setFunction(name, cmd);
    if (cmd instanceof MathCommand)
      ((MathCommand) cmd).setVarTable(varTable);
    // Functions that rewrite the sheet must run while it is prepared (property 30014).
    if (cmd instanceof PrepareFace && varTable.getObject("prepareCell") instanceof GridCell)
      ((GridCell) varTable.getObject("prepareCell")).setBoolProperty((short) 30014, true);
    nodes.openNodeScope(n);
    token = token.next;
    if (!at(")"))
      while (true) {
        // An empty argument becomes a null constant: f(,) gets two, f(a,) gets a and one; f() gets
        // none because the ')' check skips the loop.
        if (at(",") || at(")"))
          nodes.pushNode(leaf(factory.createConstant(null), NodeTypes.CONSTANT));
        else
          expr(0);
        if (!at(","))
          break;
        token = token.next;
      }
    expect(")");
    Object sheet = varTable.getObject("currCells");
    // The cell variable is pushed after the arguments, before the scope closes.
    if (sheet instanceof SheetModel && ((SheetModel) sheet).getCell(name) != null)
      nodes.pushNode(leaf(factory.createVariable(name), NodeTypes.VARNODE));
    nodes.closeNodeScope(n, true);
  }

  private void expect(String op) throws ParseException {
    if (!at(op))
      throw error("缺少 " + op);
    token = token.next;
  }

  private static VariableNode leaf(Variable v, int type) {
    VariableNode n = new VariableNode(type);
    n.setVar(v);
    return n;
  }
}
