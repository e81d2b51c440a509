package com.pelvalin.tools.sqry;

/**
 * StructuredQry joins a source with the query parts that an SQryObserver
 * builds from its readers, as an interpreter reads them.
 *
 * @see SQryObserver
 * @see HibernateSQryInterpreter
 **/
public class StructuredQry {

  // 1. members
  // source
  protected SQryElement source;
  // observer building the other parts
  protected SQryObserver observer;

  // 2. methods
  // constructor
  public StructuredQry(SQryElement source, SQryObserver observer) {
    this.source = source;
    this.observer = observer;
  }

  public SQryElement getSource() {
    return source;
  }

  public SQryElement getRequiredData() throws InvalidDataException {
    return observer.getRequiredData();
  }

  public SQryElement getCondition() throws InvalidDataException {
    return observer.getCondition();
  }

  public SQryElement getGrouping() throws InvalidDataException {
    return observer.getGrouping();
  }

  public SQryElement getOrder() throws InvalidDataException {
    return observer.getOrder();
  }

  public long getPageSize() throws InvalidDataException {
    return observer.getPageSize();
  }

  public long getPageNr() throws InvalidDataException {
    return observer.getPageNr();
  }

}
