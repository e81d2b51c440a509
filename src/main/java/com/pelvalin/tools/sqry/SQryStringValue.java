package com.pelvalin.tools.sqry;

/**
 * SQryStringValue is a SQryValue holding a String
 *
 * @see SQryValue
 **/
public class SQryStringValue extends SQryValue {

  // 1. members
  // value
  protected String value;

  // 2. methods
  // default constructor
  public SQryStringValue() {
    super();
  }

  // constructor with line initialization
  public SQryStringValue(String value) {
    this.value = value;
  }

  // get value in String form
  public String getString() {
    return value;
  }

  // initialize the actual value by reading it from the SQryValueReader
  public void initBy(SQryValueReader reader)
      throws InvalidDataException {
    value = reader.getString();
  }

}
