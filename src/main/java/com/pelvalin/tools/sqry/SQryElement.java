package com.pelvalin.tools.sqry;

import java.io.Serializable;

/**
 * SQryElement ...
 *
 * @see SQryValue ...
 **/
public class SQryElement implements Serializable {

  // 1. members
  // 2. methods
  public String getId() {
    // The id is "class ", the class name, "@" and hashCode(); subclasses may override it.
    return getClass() + "@" + hashCode();
  }

}
