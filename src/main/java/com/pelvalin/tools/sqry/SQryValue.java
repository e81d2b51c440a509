package com.pelvalin.tools.sqry;

/**
 * SQryValue is the base class for values used in SQry queries.
 * A value is created empty and initialized by reading it from
 * a SQryValueReader.
 *
 * @see SQryElement
 * @see SQryValueReader
 **/
abstract public class SQryValue extends SQryElement {

  // 1. members
  // none

  // 2. methods
  // initialize the actual value by reading it from the SQryValueReader
  abstract public void initBy(SQryValueReader reader)
      throws InvalidDataException;

}
