package com.pelvalin.tools.sqry;

/**
 * SQrySpecValueCreator creates a SQryValue from its string form,
 * where a value class alone cannot do it.
 *
 * @see WBeanContextSQVR
 **/
public interface SQrySpecValueCreator {

  public SQryValue createFromString(String str) throws InvalidDataException;

}
