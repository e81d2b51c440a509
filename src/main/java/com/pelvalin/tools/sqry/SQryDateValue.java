package com.pelvalin.tools.sqry;

import java.util.Date;

/**
 * SQryDateValue is a SQryValue holding a Date
 *
 * @see SQryValue
 **/
public class SQryDateValue extends SQryValue {

  // 1. members
  // value
  protected Date value;

  // 2. methods
  // default constructor
  public SQryDateValue() {
    // The value stays null until setDate or initBy assigns it.
    super();
  }

  // constructor with line initialization
  public SQryDateValue(Date value) {
    this.value = value;
  }

  // set the value from java.util.Date
  public void setDate(Date value) {
    this.value = value;
  }

  // get date in java.util.Date form
  public Date getDate() {
    return value;
  }

  // get date in java.sql.Date object form
  // (for the reading interface this would then be in
  // form of Date) ...
  public java.sql.Date getSQLDate() {
    // Builds a new java.sql.Date from the millisecond time on every call; throws
    // NullPointerException while the value is null.
    return new java.sql.Date(value.getTime());
  }

  // initialize the actual value by reading it from the SQryValueReader
  public void initBy(SQryValueReader reader)
      throws InvalidDataException {
    value = reader.getDate();
  }

}
