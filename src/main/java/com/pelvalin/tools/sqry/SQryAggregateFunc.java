package com.pelvalin.tools.sqry;

/**
 * SQryAggregateFunc is the base class for aggregate functions
 * (like count, average, min, max and so on)<br>
 * It provides everything generic for all agregate functions.<br>
 * For time being aggregate functions were described in the grammar
 * as having only one operand.<br>
 * UNRESOLVED PROBLEM: what will happen in case of function like sum, avg,...
 * - which will extend this class ... they will almost certainly make
 * a calculation on the operands which will definitely be of numerical type ...
 * but actually the best option would be to use as operand an integer constact
 * (PK in table) ... is this possible ??? ... otherwise we risk having a
 * ClassCastException
 *
 * @see SQryUnaryFunc
 * @see SQryCount
 * @see SQryAverage
 **/
abstract public class SQryAggregateFunc extends SQryUnaryFunc {

  // 1. members
  // single operand
  protected SQryElement operand;

  // 2. methods

  // set the operand
  public void setOperand(SQryElement operand) {
    // Replaces the single operand; SQryCount and SQryAverage set this same protected field
    // directly from their constructors, without passing through here.
    this.operand = operand;
  }

  // get the operand
  public SQryElement getOperand() {
    return operand;
  }

}
