package com.pelvalin.tools.sqry;

import com.pelvalin.tools.generic.iface.StringTransformer;

import java.util.Date;

/**
 * SQVRWrapper is a wrapper for SQryValueReader that serves
 * as the base class for other wrappers.<br>
 * Wrappers are various SQryElements which implement the SQryValueReader
 * interface allowing to redirect the call of specific interface methods
 * to respective methods of contained (and wrapped) SQryValueReader.<br>
 * An example of this wrapper type may be an alias element allowing to
 * asociate an arbitrary name with an element (typically a value reader)
 *
 * @see SQryValueReader
 **/
abstract public class SQVRWrapper extends SQryElement implements SQryValueReader {

  // 1. members
  // contained SQryValueReader
  private SQryValueReader sqvr;

  // 2. methods

  /**
   * sets contained SQryValueReader
   */

  public void setSQVR(SQryValueReader sqvr) {
    this.sqvr = sqvr;
  }

  /**
   * gets contained SQryValueReader
   */

  public SQryValueReader getSQVR() {
    return sqvr;
  }

  /*
   * public interface methods from SQryValueReader
   */

  public void updateContext(Object uid, Object ctx) {
    // Every delegating method below dereferences the wrapped reader, so setSQVR must be called
    // first; until then each call throws NullPointerException.
    sqvr.updateContext(uid, ctx);
  }

  public void setOwner(SQryObserver sqo) {
    sqvr.setOwner(sqo);
  }

  public void setStringTransformer(StringTransformer st) {
    sqvr.setStringTransformer(st);
  }

  /**
   * wasSet, wasRead and wasChanged report the wrapped reader's state, because the wrapper keeps no
   * flags of its own.
   */
  public boolean wasSet() {
    return sqvr.wasSet();
  }

  public boolean wasRead() {
    return sqvr.wasRead();
  }

  public boolean wasChanged() {
    return sqvr.wasChanged();
  }

  /**
   * The name comes from the wrapped reader, so the wrapper is seen under the wrapped element's
   * name, including any "name_" prefix that SQryDynBinaryCondition checks.
   */
  public String getName() {
    return sqvr.getName();
  }

  public String getFullyQualifiedName() {
    return sqvr.getFullyQualifiedName();
  }

  public SQryValue getSQryValue() throws InvalidDataException {
    return sqvr.getSQryValue();
  }

  public String getString() throws InvalidDataException {
    return sqvr.getString();
  }

  public Date getDate() throws InvalidDataException {
    return sqvr.getDate();
  }

  public Integer getInteger() throws InvalidDataException {
    return sqvr.getInteger();
  }

  public boolean getBoolean() throws InvalidDataException {
    return sqvr.getBoolean();
  }

  public int getInt() throws InvalidDataException {
    return sqvr.getInt();
  }

  public long getLong() throws InvalidDataException {
    return sqvr.getLong();
  }

}
