package com.pelvalin.tools.sqry;

/**
 * SQryUnaryFunc is an abstract base for SQry functions
 * having a single operand.
 *
 * @see SQryFunc
 * @see SQryAggregateFunc
 **/
abstract public class SQryUnaryFunc extends SQryFunc {

  // 1. members
  // none

  // 2. methods
  // get the operand
  abstract public SQryElement getOperand();

}
