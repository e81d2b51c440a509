package com.pelvalin.tools.sqry;

/**
 * SQryLogicalGroup is a group of conditions joined by
 * a logical operator: and (type 1) or or (type 2).
 *
 * @see SQryGroup
 **/
public class SQryLogicalGroup extends SQryGroup {

  // 1. members
  // group type
  protected int type;

  // 2. methods
  // constructor
  public SQryLogicalGroup(int type) {
    super();
    this.type = type;
  }

  // get the group type
  public int getType() {
    return type;
  }

}
