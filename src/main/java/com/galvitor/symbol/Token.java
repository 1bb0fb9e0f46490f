package com.galvitor.symbol;

/**
 * Describes the input token stream.
 * <PRE>
 * kind : the specific type of token's number
 * beginLine, beginColumn : position in source file where token begins
 * endLine, endColumn : position in where ends
 * image : character sequence associated with this token.
 * next : a reference to the next regular token.
 * specialToken : a reference to a preceding special token.
 * </PRE>
 *
 */
public class Token {
  /** Type of token. */
  public int kind;
  /** Line number of token beginning. */
  public int beginLine;
  /** Column number of token beginning. */
  public int beginColumn;
  /** Line number of token end. */
  public int endLine;
  /** Column number of token end. */
  public int endColumn;
  /** concatenated image of the token. */
  public String image;
  /** A reference to the next regular token. */
  public Token next;
  /** A reference to a preceding special token. */
  public Token specialToken;
  /**
   * returns a string representation of the token
   */
  public String toString() {
    // Returns null when no image has been set.
    return image;
  }
  /**
   * Returns a fresh new token.
   */
  public static final Token newToken(int ofKind) {
    switch (ofKind)
    {
      // Every kind gives a plain Token. The kind is left at 0, so the caller must assign it.
      default : return new Token();
    }
  }
}
