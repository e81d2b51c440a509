package com.pelvalin.tools.sqry;

/**
 * SQryNameInNS represents SQryName aliased (i.e. named) in a particular
 * namespace. The namespace in represented as a SQryName where the
 * entity matches the class for which the specific SQryObserver
 * interface is provided (i.e. matches the namespace provided in the
 * from statement - the respected SQryObserver interface handles the
 * read/write process for it).
 **/
public class SQryNameInNS extends SQryName {

  // 1. members
  // namespace
  protected SQryName nameSpace;

  // 2. methods

  // constructor
  public SQryNameInNS(String name,
                      SQryName nameSpace) {
    super(name);
    this.nameSpace = nameSpace;
  }

  // set namespace
  public void setNS(SQryName nameSpace) {
    this.nameSpace = nameSpace;
  }

  // get namespace
  public SQryName getNS() {
    return nameSpace;
  }

  // overridden for producing the namespace part of the id
  public String getId() {
    // The namespace id, a dot, then the inherited id: namespace id "ns" and own id "x" give
    // "ns.x". A null namespace throws NullPointerException.
    return new StringBuffer(String.valueOf(nameSpace.getId()))
        .append(".")
        .append(super.getId())
        .toString();
  }


}
