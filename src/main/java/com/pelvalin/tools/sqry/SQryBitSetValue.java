package com.pelvalin.tools.sqry;

import java.util.BitSet;

/**
 * SQryBitSetValue is SQryValue used to wrap java.util.BitSet
 *
 * @see SQryValue
 * @see java.util.BitSet
 **/
public class SQryBitSetValue extends SQryValue {

  // 1. members
  // value
  protected BitSet value;

  // 2. methods

  // constructor
  public SQryBitSetValue(BitSet value) {
    // The BitSet is held by reference, so changes the caller makes to it later are visible through
    // getBitSet.
    this.value = value;
  }

  // set methods
  public void setBitSet(BitSet value) {
    this.value = value;
  }

  // get methods
  public BitSet getBitSet() {
    return value;
  }

  // reading the value from the SQryValueReader is not implemented yet
  public void initBy(SQryValueReader reader)
      throws InvalidDataException {
  }

}
