package com.pelvalin.tools.sqry;

/**
 * SQrySpecialElement holds the special elements shared by SQry parts.
 * They are compared by identity.
 **/
public class SQrySpecialElement extends SQryElement {

  // 1. members
  // the element standing for nothing
  public static final SQryElement NOTHING = new SQrySpecialElement();

  // 2. methods
  // none

}
