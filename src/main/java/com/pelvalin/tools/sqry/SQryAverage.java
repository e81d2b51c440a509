package com.pelvalin.tools.sqry;

/**
 * Average is an aggregate function which computes the average
 * of a value within one single group.
 *
 * @see SQryAggregateFunc
 * @see SQryCount
 **/
public class SQryAverage extends SQryAggregateFunc {

  // 1. members
  // none

  // 2. methods
  // constructor
  public SQryAverage(SQryElement operand) {
    // Sets the inherited operand field directly; its type is not checked here.
    this.operand = operand;
  }

}
