package com.pelvalin.tools.sqry;

/**
 * SQryBooleanValue is a SQryValue holding a boolean ...
 *
 * @see SQryValue
 **/
public class SQryBooleanValue extends SQryValue {

  // 1. members
  // value
  protected boolean value;

  // 2. methods
  // default constructor
  public SQryBooleanValue() {
    // Without an argument the value starts as false, the Java default for a boolean field.
    super();
  }

  // constructor with line initialization
  public SQryBooleanValue(boolean value) {
    this.value = value;
  }

  // constructor with line initialization
  public SQryBooleanValue(Boolean value) {
    // The Boolean is unboxed, so a null argument throws NullPointerException; setBoolean(Boolean)
    // behaves the same.
    this.value = value.booleanValue();
  }

  // set the value form boolean
  public void setBoolean(boolean value) {
    this.value = value;
  }

  // set the value from java.lang.Boolean
  public void setBoolean(Boolean value) {
    this.value = value.booleanValue();
  }

  // get value in boolean form
  public boolean getBoolean() {
    return value;
  }

  // get value in boolean object form
  // (java.lang.Boolean)
  public Boolean getBooleanObj() {
    // Boxes the primitive, so the result is never null.
    return Boolean.valueOf(value);
  }

  // initialize the actual value by reading it from the SQryValueReader
  public void initBy(SQryValueReader reader)
      throws InvalidDataException {
    value = reader.getBoolean();
  }

}
