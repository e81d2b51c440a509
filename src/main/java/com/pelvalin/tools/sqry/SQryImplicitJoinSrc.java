package com.pelvalin.tools.sqry;

/**
 * SQryImplicitJoinSrc is a SQryElement which bears all information
 * related to the implicit external technological source of data.
 * This data source may be either a file or a database table or
 * something else ...<br>
 * It was introduced in order to enable implicit referencing of
 * external sources in implicit joins where no external sources are
 * specified in the from statement but only the condition used in
 * order to join the values of external and internal sources (e.g.
 * having to select x from test where test.txt_att like ext_gui.txt_att)
 *
 * @see SQryCondition
 **/
public class SQryImplicitJoinSrc extends SQryElement {

  // 1. members
  // left aliase
  protected SQryAlias left;
  // join type
  protected int type;
  // right aliase
  protected SQryAlias right;

  // join types constants
  // NOTE: for time being only simple 'inner' join will be supported
  public final static int T_INNER = 0;
  /**
   * The constructor and setType store the type unchecked, so values outside 0-3 are accepted too.
   */
  public final static int T_LEFT = 1;
  public final static int T_RIGHT = 2;
  public final static int T_FULL = 3;

  // 2. methods

  // constructor
  public SQryImplicitJoinSrc(SQryAlias left,
                             int type,
                             SQryAlias right) {
    // Both sides must be SQryAlias elements, so each joined source carries a name alongside the
    // element; nulls are stored unchecked.
    this.left = left;
    this.type = type;
    this.right = right;
  }

  // set methods - the names are self-explanatory
  public void setLeft(SQryAlias left) {
    this.left = left;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setRight(SQryAlias right) {
    this.right = right;
  }

  // get methods - the names are self-explanatory
  public SQryAlias getLeft() {
    return left;
  }

  public int getType() {
    return type;
  }

  public SQryAlias getRight() {
    return right;
  }

}
