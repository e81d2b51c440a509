package com.pelvalin.tools.sqry;

/**
 * SQryOrder orders by an element, ascending (type 1)
 * or descending (type -1).
 *
 * @see SQryObserver
 **/
public class SQryOrder extends SQryElement {

  // 1. members
  // ordered element
  protected SQryElement by;
  // order type
  protected int type;

  // 2. methods
  // constructor
  public SQryOrder(SQryElement by, int type) {
    this.by = by;
    this.type = type;
  }

  // get the ordered element
  public SQryElement getBy() {
    return by;
  }

  // get the order type
  public int getType() {
    return type;
  }

}
