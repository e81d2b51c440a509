package com.pelvalin.tools.sqry;

/**
 * SQryCount is an aggregate function which counts the number
 * of values within one single group.
 *
 * @see SQryAggregateFunc
 * @see SQryAverage
 **/
public class SQryCount extends SQryAggregateFunc {

  // 1. members
  // none

  // 2. methods
  // constructor
  public SQryCount(SQryElement operand) {
    // Sets the inherited operand field directly; its type is not checked here.
    this.operand = operand;
  }

}
