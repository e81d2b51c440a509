package com.pelvalin.tools.sqry;

/**
 * SQryAlias is class implementing the alias for the selected
 * elements in SQry queries.<br>
 * For time being it encapsulates the alias name together with
 * the original element being aliased.<br>
 * NOTE:This particular implementation has been done specifically
 * for SQryExecAgent but could be used by user agents.
 **/
public class SQryAlias extends SQryElement {

  // 1. members
  // alias name
  protected String alias;
  // original (aliased) element
  protected SQryElement original;

  // 2. methods
  // constructor
  public SQryAlias(String alias, SQryElement original) {
    // Both values are stored as given, nulls included; the original is held by reference, so later
    // changes to it show through the alias.
    this.alias = alias;
    this.original = original;
  }

  // sets the alias name
  public void setAlias(String alias) {
    this.alias = alias;
  }

  // gets the alias name
  public String getAlias() {
    return alias;
  }

  // sets the original (aliased) element
  public void setOriginal(SQryElement original) {
    this.original = original;
  }

  // gets the original (aliased) element
  public SQryElement getOriginal() {
    return original;
  }

}
