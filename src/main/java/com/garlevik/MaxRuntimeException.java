/*
 * Unchecked exception for this package, with a no-argument constructor and one taking a message.
 */
package com.garlevik;

/**
 *<p/>
 * MAX的运行时异常类
 */

public class MaxRuntimeException extends RuntimeException {
  private static final long serialVersionUID = -6786738867136346229L;

  public MaxRuntimeException() {
  }

  public MaxRuntimeException(String s) {
    super(s);
  }
}
