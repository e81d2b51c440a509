package com.pelvalin.tools.sqry;

/**
 * SQryName is a name of an entity or of its field.
 * Its id is the name itself; two names with the same id are equal.
 *
 * @see SQryNameInNS
 **/
public class SQryName extends SQryElement {

  // 1. members
  // name
  protected String name;

  // 2. methods
  // constructor
  public SQryName(String name) {
    this.name = name;
  }

  // get the name
  public String getName() {
    return name;
  }

  // the id is the name
  public String getId() {
    return name;
  }

  public boolean equals(Object o) {
    return (o instanceof SQryName)
        && getId().equals(((SQryName) o).getId());
  }

  public int hashCode() {
    return getId().hashCode();
  }

}
