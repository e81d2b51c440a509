package com.pelvalin.tools.sqry;

import java.util.Map;

/**
 * Implementations turn the object into a Map for genericDataHolder using the given binds, and may
 * throw any Exception.
 */
public interface SQryEnabledDAO {

  // convert to map for genericDataHolder
  public Map toMap(Map binds) throws Exception;

}
