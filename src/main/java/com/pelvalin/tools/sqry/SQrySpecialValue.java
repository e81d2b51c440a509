package com.pelvalin.tools.sqry;

/**
 * SQrySpecialValue is a SQryValue standing for a special meaning
 * given by its id, not for data.
 *
 * @see SQryObserver.ObserverDesignator
 **/
public class SQrySpecialValue extends SQryValue {

  // 1. members
  // id
  protected String id;

  // 2. methods
  // constructor
  public SQrySpecialValue(String id) {
    this.id = id;
  }

  // the id given
  public String getId() {
    return id;
  }

  // a special value reads nothing
  public void initBy(SQryValueReader reader)
      throws InvalidDataException {
  }

}
