package com.pelvalin.tools.sqry;

import com.pelvalin.tools.generic.iface.StringTransformer;

import java.util.Date;

/**
 * SQryValueReader reads a value from a context (for example from
 * the arguments of a request) and provides it in various forms,
 * SQryValue included. The context is bound by updateContext.
 *
 * @see SQryObserver
 * @see SQVRWrapper
 **/
public interface SQryValueReader {

  public void updateContext(Object uid, Object ctx);

  public void setOwner(SQryObserver sqo);

  public void setStringTransformer(StringTransformer st);

  public boolean wasSet();

  public boolean wasRead();

  public boolean wasChanged();

  public String getName();

  public String getFullyQualifiedName();

  public SQryValue getSQryValue() throws InvalidDataException;

  public String getString() throws InvalidDataException;

  public Date getDate() throws InvalidDataException;

  public Integer getInteger() throws InvalidDataException;

  public boolean getBoolean() throws InvalidDataException;

  public int getInt() throws InvalidDataException;

  public long getLong() throws InvalidDataException;

}
