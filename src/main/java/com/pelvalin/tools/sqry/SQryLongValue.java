package com.pelvalin.tools.sqry;

/**
 * SQryLongValue is a SQryValue holding an Long
 *
 * @see SQryValue
 **/
public class SQryLongValue extends SQryValue {

  // 1. members
  // value
  protected Long value;

  // 2. methods
  // default constructor
  public SQryLongValue() {
    super();
  }

  // constructor with line initialization
  public SQryLongValue(long value) {
    this.value = new Long(value);
  }

  // constructor with line initialization
  public SQryLongValue(Long value) {
    this.value = value;
  }

  // set the value
  public void setLong(Long value) {
    this.value = value;
  }

  // get value in Long form
  public Long getLong() {
    return value;
  }

  // initialize the actual value by reading it from the SQryValueReader
  public void initBy(SQryValueReader reader)
      throws InvalidDataException {
    // Boxes the reader's primitive long, so a successful read never leaves null; if the reader
    // throws InvalidDataException, the previous value stays.
    value = new Long(reader.getLong());
  }

}
