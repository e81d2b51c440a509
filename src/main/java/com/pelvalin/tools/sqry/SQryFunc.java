package com.pelvalin.tools.sqry;

/**
 * SQryFunc is an abstract base for SQry functions.
 * Functions may be be and general (scalar) or
 * aggregate ones.
 *
 * @see SQryElement
 **/
abstract public class SQryFunc extends SQryElement {

   // 1. members
   // 2. methods
   // none

}
