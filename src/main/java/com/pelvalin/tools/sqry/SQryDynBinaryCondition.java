package com.pelvalin.tools.sqry;

/**
 * SQryDynBinaryCondition is an extension of SQryBinaryCondition.<br>
 * The principal difference is that it allows to postpone some decisions
 * conserning their nature to the moment when all concerned
 * value readers are in place. This may be useful in the cas when
 * values read from concerned value readers will be used to indicate
 * the binary condition type (for example using a drop-down list in the
 * GUI from which the user will choose one element out of the list of
 * possible values representing binary condition types) and/or transformed
 * (typically from string to SQryValue).
 *
 * @see SQryBinaryCondition
 **/
public class SQryDynBinaryCondition extends SQryCondition {

  // 1. members
  // left operand
  protected SQryElement left;
  // left operand nature
  protected int leftType;
  // condition type
  protected SQryElement type;
  // right operand
  protected SQryElement right;
  // right operand nature
  protected int rightType;

  // condition type string names
  public static final String[] BC_TYPE_NAMES = {
      "EQUALS",
      "LESSTHAN",
      "GREATERTHAN",
      "EQUALSNOT", // != (i.e. is not equal to)
      "NOTLESSTHAN", // >= (i.e. is not less than)
      "NOTGREATERTHAN", // <= (i.e. is not greater than)
      "STARTSWITH", // at present will be used only for Strings
      "CONTAINS", // at present will be used only for Strings
      "CONTAINSNOT", // at present will be used only for Strings
      "ENDSWITH" // # at present will be used only for Strings...
  };

  // condition types constants (corresponding (particular indexs)
  // translate the BS_TYPE_NAME to its BC_TYPE value
  public static final int[] BC_TYPES = {
      SQryBinaryCondition.T_EQUALS,
      SQryBinaryCondition.T_LESSTHAN,
      SQryBinaryCondition.T_GREATERTHAN,
      SQryBinaryCondition.T_EQUALSNOT,
      SQryBinaryCondition.T_NOTLESSTHAN,
      SQryBinaryCondition.T_NOTGREATERTHAN,
      SQryBinaryCondition.T_STARTSWITH, // at present will be used only for Strings
      SQryBinaryCondition.T_CONTAINS, // at present will be used only for Strings
      SQryBinaryCondition.T_CONTAINSNOT, // at present will be used only for Strings
      SQryBinaryCondition.T_ENDSWITH // at present will be used only for Strings...
  };

  // element type values
  // by explicit CONSTantEs (fixed value)
  public static final int ET_CONST = 0;
  // dynamic by VALUE read from the SQryValueReader
  public static final int ET_VALUE = 1;
  // dynamic by NAME of the element contained in the SQryValueReader
  public static final int ET_NAME = 2;

  // 2. methods

  // constructor
  public SQryDynBinaryCondition(SQryElement left,
                                SQryElement type,
                                SQryElement right) {
    this.left = left;
    // Each side's kind (ET_*) is fixed here from its class and name; setLeft and setRight
    // recompute it, so sides should change only through them.
    leftType = getElementType(left);
    this.type = type;
    this.right = right;
    rightType = getElementType(right);
  }

  // set methods - the names are self-explanatory
  public void setLeft(SQryElement left) {
    this.left = left;
    leftType = getElementType(left);
  }

  public void setType(SQryElement type) {
    this.type = type;
  }

  public void setRight(SQryElement right) {
    this.right = right;
    rightType = getElementType(right);
  }

  // get method - names are self explanatory
  public SQryElement getLeft() {
    return left;
  }

  public SQryElement getType() {
    return type;
  }

  public SQryElement getRight() {
    return right;
  }

  // incarnate the BinaryCondition described by the instance
  // of this DynBinaryCondition checking the correctness of the operands
  public SQryElement incarnate()
      throws InvalidDataException {
    // Returns SQrySpecialElement.NOTHING instead of throwing when a side cannot be built or the
    // type name is unknown; callers test for it by identity.
    SQryElement iSqe = SQrySpecialElement.NOTHING;
    SQryElement iLeft, iRight;
    String typeName;
    // create (incarnate) left element
    iLeft = incarnateSide(leftType, left);
    // The right side and the type are only read once the left side has resolved.
    if (iLeft != SQrySpecialElement.NOTHING) {
      // create (incarnate) right element
      iRight = incarnateSide(rightType, right);
      // The type element is cast to SQryValueReader below, so a type element that is not one
      // throws ClassCastException.
      if (iRight != SQrySpecialElement.NOTHING) {
        // create (incarnate) (look-up) type
        typeName = ((SQryValueReader) type).getString();
        // -1 means not found; the loop stops at the first match, and names compare ignoring case,
        // so "equals" and "EQUALS" both give T_EQUALS.
        int iType = -1;
        // BC_TYPE_NAMES and BC_TYPES are parallel and must keep the same length and order:
        // "NOTLESSTHAN" at index 4 maps to BC_TYPES[4], T_NOTLESSTHAN, which is 7.
        for (int i = 0; ((iType == -1) && (i < BC_TYPE_NAMES.length)); i++) {
          if (BC_TYPE_NAMES[i].equalsIgnoreCase(typeName)) {
            iType = BC_TYPES[i];
          }
        }
        // An unmatched type name leaves the result as NOTHING.
        if (iType > -1) {
          iSqe = new SQryBinaryCondition(iLeft, iType, iRight);
        }
      }
    }
    return iSqe;
  }

  // incarnate one side (left or right) of dynamic condition
  public SQryElement incarnateSide(int type, SQryElement sqe)
      throws InvalidDataException {
    // A type value outside ET_CONST, ET_VALUE and ET_NAME matches no case and returns NOTHING.
    SQryElement iSqe = SQrySpecialElement.NOTHING;
    switch (type) {
      case ET_CONST:
        iSqe = sqe;
        break;
      case ET_VALUE:
        // A value that is an ObserverDesignator, or none from an unset reader, is turned into
        // NOTHING, so no condition is built from it.
        iSqe = ((SQryValueReader) sqe).getSQryValue();
        if (iSqe == null || iSqe instanceof SQryObserver.ObserverDesignator) {
          iSqe = SQrySpecialElement.NOTHING;
        }
        break;
      case ET_NAME:
        // The string of a set reader is used as an element name and wrapped in a SQryName; an
        // unset reader leaves NOTHING.
        if (((SQryValueReader) sqe).wasSet()) {
          String name = ((SQryValueReader) sqe).getString();
          iSqe = new SQryName(name);
        }
        break;
    }
    return iSqe;
  }

  // return the ET constant corresponding to the given
  // side element (left or right)
  public int getElementType(SQryElement sqe) {
    // Non-readers are constants. A reader is ET_NAME only when the text before its first
    // underscore is non-empty and equals "name" ignoring case: "Name_city" gives ET_NAME, while
    // "_city" and "city" give ET_VALUE. A reader whose getName returns null throws
    // NullPointerException.
    int elType = ET_CONST;
    if (sqe instanceof SQryValueReader) {
      String elName = ((SQryValueReader) sqe).getName();
      int pos = elName.indexOf('_');
      elType = ET_VALUE;
      if (pos > 0) {
        String elPrefix = elName.substring(0, pos);
        if ("name".equalsIgnoreCase(elPrefix)) {
          elType = ET_NAME;
        }
      }
    }
    return elType;
  }

}
