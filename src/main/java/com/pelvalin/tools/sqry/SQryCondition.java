package com.pelvalin.tools.sqry;

/**
 * SQryCondition is a generic is serve just the differentiation
 *
 * @see SQryElement
 **/
public class SQryCondition extends SQryElement {

  // 1. members
  // none

  // 2. methods
  // none

}
