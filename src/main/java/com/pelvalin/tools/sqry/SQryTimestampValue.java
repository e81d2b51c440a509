package com.pelvalin.tools.sqry;

import java.util.Date;

/**
 * SQryTimestampValue is a SQryValue holding a point in time
 *
 * @see SQryValue
 **/
public class SQryTimestampValue extends SQryValue {

  // 1. members
  // value
  protected Date value;

  // 2. methods
  // default constructor
  public SQryTimestampValue() {
    super();
  }

  // constructor with line initialization
  public SQryTimestampValue(Date value) {
    this.value = value;
  }

  // get the value in java.sql.Timestamp form
  public java.sql.Timestamp getSQLTimestamp() {
    return new java.sql.Timestamp(value.getTime());
  }

  // initialize the actual value by reading it from the SQryValueReader
  public void initBy(SQryValueReader reader)
      throws InvalidDataException {
    value = reader.getDate();
  }

}
