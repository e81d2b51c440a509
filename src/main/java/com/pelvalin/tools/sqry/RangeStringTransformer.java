/*
 * Splits a range string at its first hyphen and returns the trimmed lower part for
 * RT_BOTTOM_LIMIT, or the trimmed upper part for any other return type, so 10 - 20 gives 10 or 20.
 */
package com.pelvalin.tools.sqry;

import com.pelvalin.tools.generic.iface.StringTransformer;

public class RangeStringTransformer implements StringTransformer {

  public static final int RT_BOTTOM_LIMIT = -1;
  public static final int RT_TOP_LIMIT = 1;
    
  protected int returnType;
    
  public RangeStringTransformer(int returnType) {
    this.returnType = returnType;
  }

  public String transform(String value) throws Exception {
    // The first hyphen is used, so a leading minus, as in -5 - 10, leaves an empty lower part.
    int delimPos = value.indexOf('-');
    if (delimPos < 0) {
      throw new Exception("Missing the range delimiter!");
    }
    if (returnType == RT_BOTTOM_LIMIT) {
      return value.substring(0,delimPos).trim();
    } else {
      return value.substring(delimPos+1).trim();
    }
  } // public String transform(String value) throws Exception

  public String transform(String str, String transformId) throws Exception {
    throw new UnsupportedOperationException();
  }

} // class RangeStringTransformer implements StringTransformer
