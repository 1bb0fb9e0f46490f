package com.galvitor.symbol;

/**
 * An <EM>Error</EM> that indicates a lexical problem found while
 * tokenizing. This class knows these kinds of TokenError:
 * 
 * * LEXICAL_ERROR
 * * STATIC_LEXER_ERROR
 * * INVALID_LEXICAL_STATE
 * * LOOP_DETECTED
 * 
 */
public class TokenError extends Error {
  /**
   * 序列化版本标识
   */
  private static final long serialVersionUID = 8857803621257866424L;
  /**
   * These codes are passed in as reason and kept in errorCode. The no-argument constructor leaves
   * errorCode at 0, which is LEXICAL_ERROR.
   */
  static final int LEXICAL_ERROR = 0;
  static final int STATIC_LEXER_ERROR = 1;
  static final int INVALID_LEXICAL_STATE = 2;
  static final int LOOP_DETECTED = 3;
  
  int errorCode;
  /**
   * Replaces control and non-ASCII characters by their escape sequences.
   */
  protected static final String addEscapes(String str) {
      StringBuffer retval = new StringBuffer();
      char ch;
      for (int i = 0; i < str.length(); i++) {
         switch (str.charAt(i))
         {
            // NUL characters are dropped from the output.
            case 0 :
               continue;
            case 0x22 :
               retval.append("\\\"");
               continue;
            case 0x27 :
              retval.append("\\\'");
               continue;
            case '\\' :
              retval.append("\\\\");
               continue;
            case '\n' :
               retval.append("\\n");
               continue;
            case '\t' :
              retval.append("\\t");
               continue;
            case '\b' :
              retval.append("\\b");
               continue;
            case '\r' :
              retval.append("\\r");
               continue;
            case '\f' :
              retval.append("\\f");
               continue;    
            default :
               if ( (ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                  String s = "0000" + Integer.toString(ch, 16);
                  retval.append("\\u" + s.substring(s.length() - 4, s.length()));
               } else {
                 retval.append(ch);
               }
               continue;
         }
      }
      return retval.toString();
   }
  /**
   * This static method is intended to generate meaningful error messages.
   */
  protected static String LexicalError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar)
  {
      // At end of input the message shows "<EOF> ". Otherwise it shows the escaped character and
      // its numeric code. lexState does not appear in the text.
      return("Lexical error at line " + errorLine + ", column " + errorColumn +
          ".  Encountered: " + (EOFSeen ? "<EOF> " : ("\"" + addEscapes(String.valueOf(curChar)) + "\"") + " (" + (int)curChar + "), ")
         + "after : \"" + addEscapes(errorAfter) + "\"");
  }
  /**
   * Retrieves the contruction message.
   */
  public String getMessage() {
    return super.getMessage();
  }

  public TokenError() {
  }

  public TokenError(String message, int reason) {
    super(message);
    errorCode = reason;
  }
  /**
   * This constructor calculates a meaningful message based on
   * the parameters it gets.
   */
  public TokenError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter,
    char curChar, int reason) {
    this(LexicalError( EOFSeen, lexState, errorLine, errorColumn, errorAfter, curChar), reason);
  }
}
