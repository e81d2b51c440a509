package com.pelvalin.tools.sqry;

/**
 * BinaryCondition is a fundamental implementation of a condition
 * consisting of two operands and one operand. We stick to the
 * one operator between two operands very simple principle.
 * Various implementations of conditions (like BetweenCondition,
 * IsNullCondition and others) may extend this class
 *
 * @see Condition
 **/
public class SQryBinaryCondition extends SQryCondition {

  // 1. members
  // left operand
  protected SQryElement left;
  // condition type
  protected int type;
  // right operand
  protected SQryElement right;

  // condition types constants
  public final static int T_EQUALS = 0;
  /**
   * The codes are not contiguous (4-6 and 9 are unused), so a code cannot serve as an array index;
   * SQryDynBinaryCondition maps names to codes through its own parallel table.
   */
  public final static int T_LESSTHAN = 1;
  public final static int T_GREATERTHAN = 2;
  public final static int T_EQUALSNOT = 3; // != (i.e. is not equal to)
  public final static int T_NOTLESSTHAN = 7; // >= (i.e. is not less than)
  public final static int T_NOTGREATERTHAN = 8; // <= (i.e. is not greater than)
  public final static int T_STARTSWITH = 10; // at present will be used only for Strings
  public final static int T_CONTAINS = 11; // at present will be used only for Strings
  public final static int T_CONTAINSNOT = 12; // at present will be used only for Strings
  public final static int T_ENDSWITH = 13; // at present will be used only for Strings...


  // 2. methods

  // constructor
  public SQryBinaryCondition(SQryElement left,
                             int type,
                             SQryElement right) {
    // The type is stored unchecked, so any int is accepted, including one that matches no T_
    // constant.
    this.left = left;
    this.type = type;
    this.right = right;
  }

  // set methods - the names are self-explanatory
  public void setLeft(SQryElement left) {
    this.left = left;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setRight(SQryElement right) {
    this.right = right;
  }

  // get method - names are self explanatory
  public SQryElement getLeft() {
    return left;
  }

  public int getType() {
    return type;
  }

  public SQryElement getRight() {
    return right;
  }

}
