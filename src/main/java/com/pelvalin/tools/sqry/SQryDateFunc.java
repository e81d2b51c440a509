package com.pelvalin.tools.sqry;

/**
 * SQryDateFunc is a function operating on dates.
 *
 * @see SQryFunc
 **/
public class SQryDateFunc extends SQryFunc {

  // 1. members
  // operands
  protected SQryElement[] operands;
  // function type
  protected int type;

  // function types
  public final static int T_DAYOFYEAR = 10;

  // 2. methods
  // constructor
  public SQryDateFunc(int type,
                      SQryElement[] operands) {
    this.type = type;
    this.operands = operands;
    // Any type other than T_DAYOFYEAR, or T_DAYOFYEAR without exactly one operand, makes the
    // constructor throw RuntimeException.
    if (!checkOperands(type, operands))
      throw new RuntimeException("Invalid operands for SQryDateFunc...");
  }

  // constructor
  public SQryDateFunc(int type,
                      SQryElement operand) {
    // Wraps the operand in a one-element array, which is what the T_DAYOFYEAR check requires.
    this(type, new SQryElement[]{operand});
  }

  // set the operands
  public void setOperands(SQryElement[] operands) {
    // The setters do not re-run checkOperands, so they can leave a type or operand count that the
    // constructor would reject.
    this.operands = operands;
  }

  // set the function type
  public void setType(int type) {
    this.type = type;
  }

  // get the operands
  public SQryElement[] getOperands() {
    return operands;
  }

  // get the function type
  public int getType() {
    return type;
  }

  // check whether the actual operands are suitable for
  //this function
  public boolean checkOperands(int type, SQryElement[] operands) {
    boolean ok = false;
    switch (type) {
      case T_DAYOFYEAR:
        ok = (operands.length == 1);
    }
    return ok;
  }

}
