package com.pelvalin.tools.sqry;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * SQryGroup ...
 **/
public class SQryGroup extends SQryElement {

  // 1. members
  // group
  protected List group;

  // 2. methods
  // constructor
  public SQryGroup() {
    // A Vector backs the group, so its operations are synchronized; duplicates and nulls are kept
    // as given.
    group = new Vector();
  }

  // add specified element to the group
  public SQryGroup addElement(SQryElement sqe) {
    // in Java is add returning boolean,
    // personnaly, I would expect it
    // returning the added element,
    // like in C++
    // (that's why I return back
    // the group element for
    // (self)adding logic)
    group.add(sqe);
    // Returns the group itself so that calls chain: g.addElement(a).addElement(b).
    return this;
  }

  // get the group size
  public int getSize() {
    return group.size();
  }

  // get the list representing group
  public List getElementList() {
    // Returns the live list, not a copy; changes made through it change the group.
    return group;
  }

  // get an iterator of the group elements
  public Iterator elementIterator() {
    return group.iterator();
  }

}
