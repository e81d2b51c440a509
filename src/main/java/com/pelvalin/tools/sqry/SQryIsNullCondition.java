package com.pelvalin.tools.sqry;

/**
 * SQryIsNullCondition is ...
 *
 * @see SQryCondition
 **/
public class SQryIsNullCondition extends SQryCondition {

  // 1. members
  // tested element
  protected SQryElement tested;

  // 2. methods

  // constructor
  public SQryIsNullCondition(SQryElement tested) {
    // The tested element is stored unchecked, so null is accepted here.
    this.tested = tested;
  }

  // set the tested
  public void setTested(SQryElement tested) {
    this.tested = tested;
  }

  // get the tested
  public SQryElement getTested() {
    return tested;
  }

}
