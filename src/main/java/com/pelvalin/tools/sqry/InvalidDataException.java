/*
 * Checked exception carrying another exception as its cause.
 */
package com.pelvalin.tools.sqry;

public class InvalidDataException extends Exception {

  public InvalidDataException(Exception e) {
    super(e);
  }

} // class InvalidDataException
