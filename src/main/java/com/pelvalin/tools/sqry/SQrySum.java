package com.pelvalin.tools.sqry;

/**
 * SQrySum is an aggregate function which sums the values
 * within one single group.
 *
 * @see SQryAggregateFunc
 * @see SQryCount
 **/
public class SQrySum extends SQryAggregateFunc {

  // 1. members
  // none

  // 2. methods
  // constructor
  public SQrySum(SQryElement operand) {
    this.operand = operand;
  }

}
