/*
 * Checked exception that carries only a message string, passed to Exception unchanged.
 */
package com.pelvalin.tools.sqry;

public class SQryInterpreterException extends Exception {

  // constructor
  public SQryInterpreterException(String msg) {
    super(msg);
  }

}
