package com.pelvalin.tools.sqry;

/**
 * SQryIntegerValue is a SQryValue holding an Integer
 *
 * @see SQryValue
 **/
public class SQryIntegerValue extends SQryValue {

   // 1. members
   // value
   protected Integer value;

   // 2. methods
   // default constructor
   public SQryIntegerValue() {
      // The value stays null until setInteger or initBy assigns it.
      super();
   }

   // constructor with line initialization
   public SQryIntegerValue(Integer value) {
      this.value = value;
   }

   // constructor with line initialization
   public SQryIntegerValue(int value) {
      // Boxes the int, so getInteger does not return null until a later set or read.
      this.value = new Integer(value);
   }

   // set the value
   public void setInteger(Integer value) {
      this.value = value;
   }

   // get value in Integer form
   public Integer getInteger() {
      return value;
   }

   // initialize the actual value by reading it from the SQryValueReader
   public void initBy(SQryValueReader reader)
   throws InvalidDataException {
      // Takes the reader's Integer as returned, which may be null; if the reader throws
      // InvalidDataException, the previous value stays.
      value = reader.getInteger();
   }

}
