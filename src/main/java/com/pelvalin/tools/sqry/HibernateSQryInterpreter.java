/*
 * Translates a SQry tree of sources, required data, condition, grouping, order and paging into an
 * HQL string, and then into a Hibernate Query. prepareFindQry handles the sources first, because
 * each source registers its alias in the context map. The select, where, group by and order by
 * renderers later read those aliases through elementString. The context map is shared mutable
 * state for one preparation: it holds the alias map and the required-data alias id. While the
 * right operand of a binary condition is rendered, it also holds the condition type, which decides
 * the LIKE wildcards. assembleFindQry chains prepareFindQry and incarnateFindQry, but a
 * PreparedQry can also be kept and incarnated later against a session.
 */
package com.pelvalin.tools.sqry;

import com.pelvalin.tools.log.Logger;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

/** 
* <p>This interpreter creates Hibernate Query object from SQry hierarchy.</p>
*/
public class HibernateSQryInterpreter {
  
  private static Logger log = Logger.getLogger(HibernateSQryInterpreter.class);
  
  /**
   * Context key for the map from SQry element ids and alias names to HQL alias paths such as a1 or
   * a2L; prepareFindQry creates a fresh one on each call.
   */
  public static final String CK_ALIASES = "aliases";
  /**
   * Context key for a second map that prepareFindQry creates and stores next to the alias map.
   */
  public static final String CK_RDALIASES = "rdAliases";
  /**
   * Context key for the required-data alias id: it starts as rd, and each group member extends it,
   * e.g. rd_1 and rd_2, or rd_1_1 for the first member of a nested group.
   */
  public static final String CK_RDALIASID = "rdAliasId";
  /**
   * Context key for the current SQryBinaryCondition type as an Integer; it is present only while
   * the right operand is rendered, so string and bit set values get the matching wildcards.
   */
  public static final String CK_CURRBINCONDTYPE = "currentBinCondType";
  

  /**
   * Class holding prepared find Query string and query parameters. This <code>PreparedQry</code>
   * can be later incarnated into final Hibernate query object.
   */
  public static final class PreparedQry {
    private String qryString;
    /**
     * Page size; 0 or less means incarnateFindQry applies no paging.
     */
    private int maxResults;
    /**
     * Zero-based index of the first row, used only when maxResults is positive.
     */
    private int firstResult;
    
    public PreparedQry(String qryString,int firstResult,int maxResults) {
      this.qryString = qryString;
      this.firstResult = firstResult;
      this.maxResults = maxResults;
    }
    
    public int getFirstResult() { return firstResult; }
    public int getMaxResults()  { return maxResults; }
    public String getQryString() { return qryString; }
  } // static final class PreparedQry
  
  /**
   * Prepares the string and incarnates it in one go, passing the same context map to both steps.
   */
  public static Query assembleFindQry(Session session,StructuredQry sqry,Map context) 
      throws Exception {
    PreparedQry pQry = prepareFindQry(sqry,context);
    return incarnateFindQry(session,pQry,context);
  } // static Query assembleFindQry(Session session,StructuredQry sqry,Map context)

  /**
   * Builds the HQL in clause order but adds the select clause last, as a prefix, because it can
   * only be rendered after the sources have registered their aliases. Throws
   * SQryInterpreterException when the source is missing, is an empty group or has any other type.
   */
  public static PreparedQry prepareFindQry(StructuredQry sqry,Map context) 
      throws Exception {
    long start = System.currentTimeMillis();
    
    StringBuffer qrySb = new StringBuffer();
    SQryElement source = sqry.getSource();
    
    // Fresh maps on each call replace any maps left in a reused context, so aliases from an
    // earlier query are not looked up.
    Map aliases = new HashMap();
    context.put(CK_ALIASES,aliases);
    Map rdAliases = new HashMap();
    context.put(CK_RDALIASES,rdAliases);
    context.put(CK_RDALIASID,"rd");
  
    qrySb.append("from ");
    // A single name becomes the first source with alias a1, which is the alias elementString uses
    // for plain names.
    if (source instanceof SQryName) {
      qrySb.append(sourceString(source,1,"",false,context));
    } else if (source instanceof SQryGroup) {
      Iterator sourcei = ((SQryGroup)source).elementIterator();
      if (sourcei.hasNext()) {
        qrySb.append(sourceString((SQryElement)sourcei.next(),1,"",false,context));
        // Sources are numbered from 1 in group order, so later sources can refer to namespaces and
        // originals that earlier ones registered.
        int i = 2;
        while (sourcei.hasNext()) {
          String srcstr = sourceString((SQryElement)sourcei.next(),i,"",false,context);
          // A null string means the source only registered an alias (an SQryAlias, or a namespaced
          // name not forced into the from clause), so it adds nothing to the from list.
          if (srcstr != null) {
            qrySb.append(", ").append(srcstr);
          }
          ++i;
        }
      } else {
        throw new SQryInterpreterException("At least one source required!");
      }
    } else {
      if (source == null) {
        throw new SQryInterpreterException("No source specified!");
      } else {
        throw new SQryInterpreterException("Unsupported source type:"+source.getClass());
      }
    }
    
    SQryElement requiredData = sqry.getRequiredData();
    String selectClause = "";
    if (requiredData != null) {
      String rdStr = assembleRequiredData(requiredData,context);
      // An empty rendering, e.g. from an empty group, leaves out the select clause, and the query
      // stays a plain from query.
      if (!"".equals(rdStr)) {
        selectClause = "select "+rdStr+" ";
      }
    }
    
    SQryElement condition = sqry.getCondition();
    String conditionStr = "";
    if (condition != null) {
      conditionStr = assembleCondition(condition,context);
      if (!"".equals(conditionStr)) {
        qrySb.append(" where ").append(conditionStr);
      }
    }

    SQryElement grouping = sqry.getGrouping();
    if (grouping != null) {
      qrySb.append(" group by ").append(assembleGroupBy(grouping,context));
    }
    
    SQryElement order = sqry.getOrder();
    if (order != null) {
      qrySb.append(" order by ").append(assembleOrder(order,context));
    }
    
    String qryString = selectClause+qrySb.toString();
    if (log.isDebugEnabled()) log.debug("Query string for hibernate created: '"+qryString+"'...");
    
    // firstResult = pageSize * (pageNr - 1), so page size 20 and page 3 give 40, and page 1 gives
    // 0; a page size of 0 or less skips paging.
    int pageSize = (int) sqry.getPageSize();
    int firstPage = 0;
    if (pageSize > 0) {
      firstPage = pageSize * ((int)sqry.getPageNr()-1);
    }
    
    PreparedQry pQry = new PreparedQry(qryString,firstPage,pageSize);    
    long finish = System.currentTimeMillis();
    if (log.isDebugEnabled()) log.debug("Find Query for Hibernate prepared in "+(finish-start)+"ms.");
    return pQry;
  } // static PreparedQry prepareFindQry(StructuredQry sqry,Map context)
  
  public static Query incarnateFindQry(Session session,PreparedQry pQry,Map context) 
      throws Exception {
    long start = System.currentTimeMillis();
    
    Query hqry = session.createQuery(pQry.getQryString());
    
    int maxResults = pQry.getMaxResults();
    // Row limits are set only for a positive page size; otherwise no limit is put on the query.
    if (maxResults > 0) {
      hqry.setMaxResults(maxResults);
      hqry.setFirstResult(pQry.getFirstResult()); 
    }
      
    long finish = System.currentTimeMillis();
    if (log.isDebugEnabled()) log.debug("Find Query for Hibernate incarnated in "+(finish-start)+"ms.");
    return hqry;
  } // static Query incarnateFindQry(Session session,PreparedQry pQry,Map context)
  
  
  /**
   * Renders the select list. Names and aggregates render directly; a group renders each member
   * recursively, joined by commas. Before each member the alias id is set to the parent id plus
   * _1, _2 and so on. The parent id is read once before the loop, and the last member's id remains
   * in the context afterwards.
   */
  public static String assembleRequiredData(SQryElement requiredData,Map context) 
      throws SQryInterpreterException {
    String rdStr = "";
    if (requiredData instanceof SQryName) {
      rdStr = elementString(requiredData,context);
    } else if (requiredData instanceof SQryAggregateFunc) {
      rdStr = aggFuncString((SQryAggregateFunc)requiredData,context);
    } else if (requiredData instanceof SQryGroup) {
      SQryGroup rdg = (SQryGroup)requiredData;
      String rdAliasId = (String) context.get(CK_RDALIASID);
      Iterator rdgi = rdg.elementIterator();
      String betw = "".intern();
      int grpId = 0;
      while (rdgi.hasNext()) {
        ++grpId;
        context.put(CK_RDALIASID,rdAliasId+"_"+grpId);
        rdStr += betw + assembleRequiredData((SQryElement)rdgi.next(),context);
        betw = ", ".intern();
      }
    } else {
      throw new SQryInterpreterException("Unsupported required data type:"+requiredData.getClass());
    }
    return rdStr;
  } // public static String assembleRequiredData(SQryElement requiredData,Map context)
  
  /**
   * Renders one condition node wrapped in parentheses, or returns an empty string when nothing was
   * produced; parent logical groups skip empty strings.
   */
  public static String assembleCondition(SQryElement condition,Map context) 
      throws SQryInterpreterException {
    StringBuffer condSb = new StringBuffer();
    if (condition instanceof SQryBinaryCondition) {
      SQryBinaryCondition binCond = (SQryBinaryCondition)condition;
      // The left operand is rendered before the type is stored, so wildcards apply only to the
      // right operand.
      condSb.append(elementString(binCond.getLeft(),context));
      int condType = binCond.getType();
      context.put(CK_CURRBINCONDTYPE,new Integer(condType));
      switch (condType) {
        case SQryBinaryCondition.T_STARTSWITH :
        case SQryBinaryCondition.T_ENDSWITH :
        case SQryBinaryCondition.T_CONTAINS :
          condSb.append(" like ");
          break;
        case SQryBinaryCondition.T_CONTAINSNOT :
          // bitSetValueString builds a T_CONTAINSNOT bit set pattern from '0' characters, so the
          // negation is in the pattern and the operator stays like.
          if (binCond.getRight() instanceof SQryBitSetValue) {
            condSb.append(" like ");
          } else {
            condSb.append(" not like ");
          }
          break;
        case SQryBinaryCondition.T_EQUALS :
          condSb.append("=");
          break;
        case SQryBinaryCondition.T_LESSTHAN :
          condSb.append("<");
          break;
        case SQryBinaryCondition.T_NOTGREATERTHAN : 
          condSb.append("<=");
          break;
        case SQryBinaryCondition.T_GREATERTHAN :
          condSb.append(">");
          break;
        case SQryBinaryCondition.T_NOTLESSTHAN :
          condSb.append(">=");
          break;
        case SQryBinaryCondition.T_EQUALSNOT :
          condSb.append("<>");
          break;
        default: throw new SQryInterpreterException("Unsupported binary condition type!");
      }
      condSb.append(elementString(binCond.getRight(),context));
      // Removing the type after the right operand keeps later values, such as those in the next
      // sibling condition, from picking up wildcards.
      context.remove(CK_CURRBINCONDTYPE);
    } else if (condition instanceof SQryLogicalGroup) {
      SQryLogicalGroup lgCond = (SQryLogicalGroup) condition;
      String typeStr = null;
      // Type 1 joins the nested conditions with and; type 2 joins them with or.
      switch (lgCond.getType()) {
        case 1 : typeStr = " and "; break;
        case 2 : typeStr = " or "; break;
        default: throw new SQryInterpreterException("Unsupported logical group type!");
      }
      String betw = "".intern();
      Iterator ci = lgCond.elementIterator();
      while (ci.hasNext()) {
        String nestedCondStr = assembleCondition((SQryElement)ci.next(),context);
        // Empty nested conditions are skipped, and the separator is set only after the first
        // non-empty one. So an and-group of (a1.x=1) and an empty child gives ((a1.x=1)) with no
        // dangling and.
        if (!"".equals(nestedCondStr)) {
          condSb.append(betw);
          condSb.append(nestedCondStr);
          betw = typeStr;
        }
      }
    } else if (condition instanceof SQryIsNullCondition) {
      SQryIsNullCondition isnullCond = (SQryIsNullCondition)condition;
      condSb.append(elementString(isnullCond.getTested(),context));
      condSb.append(" is null");
    } else {
      throw new SQryInterpreterException("Unsupported condition type: "+condition.getClass());
    }
    String condStr = condSb.toString();
    if (!"".equals(condStr)) {
      condStr = "("+condStr+")";
    }
    return condStr;
  }
  
  /**
   * Names and functions render directly; groups join their members recursively with commas.
   */
  public static String assembleGroupBy(SQryElement grouping,Map context) 
      throws SQryInterpreterException {
    String grpByStr = "";
    if (grouping instanceof SQryName) {
      grpByStr = elementString(grouping,context);
    } else if (grouping instanceof SQryFunc) {
      grpByStr = funcString((SQryFunc)grouping,context);
    } else if (grouping instanceof SQryGroup) {
      SQryGroup gg = (SQryGroup)grouping;
      Iterator ggi = gg.elementIterator();
      String betw = "";
      while (ggi.hasNext()) {
        grpByStr += betw + assembleGroupBy((SQryElement)ggi.next(),context);
        betw = ", ";
      }
    } else {
      throw new SQryInterpreterException("Unsupported grouping element: "+grouping.getClass());
    }
    return grpByStr;
  }
  
  /**
   * Renders each item as its expression followed by asc when the SQryOrder type is 1, and desc for
   * any other type; groups join their members with commas.
   */
  public static String assembleOrder(SQryElement order,Map context) 
      throws SQryInterpreterException {
    String orderStr = "";
    if (order instanceof SQryOrder) {
      SQryOrder sqOrder = (SQryOrder)order;
      SQryElement by = sqOrder.getBy();
      if (by instanceof SQryName) {      
        orderStr = elementString(by,context)+
          " "+((sqOrder.getType()==1)?"asc":"desc");
      } else if (by instanceof SQryAggregateFunc) {
        orderStr = aggFuncString((SQryAggregateFunc)by,context)+
          " "+((sqOrder.getType()==1)?"asc":"desc");
      } else {
        throw new SQryInterpreterException("Unsupported SQryOrder by element: "+by.getClass());
      }
    } else if (order instanceof SQryGroup) {
      SQryGroup og = (SQryGroup)order;
      Iterator ogi = og.elementIterator();
      String betw = "".intern();
      while (ogi.hasNext()) {
        orderStr += betw + assembleOrder((SQryElement)ogi.next(),context);
        betw = ", ".intern();
      }
    } else {
      throw new SQryInterpreterException("Unsupported SQryOrder element: "+order.getClass());
    }
    return orderStr;
  }
  
  /**
   * Create aliases for source SQry element
   * 
   * @param source the SQry element describing source
   * @param context the map to store all needed data
   * @return resulting from-clause string valid at this place
   */
  public static String sourceString(SQryElement source,int nr,String postfix,
      boolean force2From,Map context) throws SQryInterpreterException {
    // Returns the from-clause fragment for one source, or null when the source only adds an alias.
    // nr is the source's position, starting at 1. postfix extends the alias for join sides.
    // force2From makes a namespaced name produce its own fragment.
    String srcStr = null;
    
    Map aliases = (Map)context.get(CK_ALIASES);

    // A namespaced name must come after the source that registered its namespace. Its id is mapped
    // to the path nsalias.name, and only when forced, as for join sides, does it emit a fragment
    // such as a1.items as a2L.
    if (source instanceof SQryNameInNS) {
      if (nr==1) throw new SQryInterpreterException("First source cannot be in namespace!");
      SQryNameInNS sqnins = (SQryNameInNS)source;
      String nsalias = (String) aliases.get(sqnins.getNS().getId());
      if (nsalias==null) {
        throw new SQryInterpreterException("Namespace '"+sqnins.getNS().getId()+
            "' not found before it's referer ('"+sqnins.getName()+"')!");
      }
      if (force2From) {
        srcStr = nsalias+"."+sqnins.getName()+" as a"+nr+postfix;
      }
      aliases.put(source.getId(),nsalias+"."+sqnins.getName());
    } else if (source instanceof SQryName) {
      // A plain name gets a, its position and the postfix as its alias, e.g. source 2 gives Name
      // a2 and maps the name's id to a2.
      srcStr = ((SQryName)source).getName()+" a"+nr+postfix;
      aliases.put(source.getId(),"a"+nr+postfix);
    } else if (source instanceof SQryAlias) {
      // An alias source adds nothing to the from clause; it maps the alias name to the alias its
      // original already received, so the original must come earlier.
      SQryAlias sqalias = (SQryAlias)source;
      String alias = (String)aliases.get(sqalias.getOriginal().getId());
      if (alias != null) {
        aliases.put(sqalias.getAlias(),alias);
      } else {
        throw new SQryInterpreterException("Alias '"+sqalias.getAlias()+
            "' has no original or is placed before it's original!");
      }
      if (log.isDebugEnabled()) {
        log.debug("SQryAlias '"+ sqalias.getAlias()+"' mapped to '"+alias+"'");
      }
    } else if (source instanceof SQryImplicitJoinSrc) {
      SQryImplicitJoinSrc sqijSrc = (SQryImplicitJoinSrc)source;
      // Both join sides are rendered with forced output and postfixes L and R, e.g. source 3 gives
      // a3L and a3R; the join's alias names are then mapped to those aliases.
      String leftSrcStr = sourceString(
          sqijSrc.getLeft().getOriginal(),nr,postfix+"L",true,context
        );
      String rightSrcStr = sourceString(
          sqijSrc.getRight().getOriginal(),nr,postfix+"R",true,context
        );

      String joinStr = null;
      switch (sqijSrc.getType()) {
        case SQryImplicitJoinSrc.T_LEFT:joinStr = " left join ".intern();break;
        case SQryImplicitJoinSrc.T_RIGHT:joinStr = " right join ".intern();break;
        case SQryImplicitJoinSrc.T_INNER:joinStr = " inner join ".intern();break;
        case SQryImplicitJoinSrc.T_FULL:joinStr = " full join ".intern();break;
        default :
          throw new SQryInterpreterException(
            "Join source nr."+nr+" has unsupported join type!");
      }
      srcStr = leftSrcStr + joinStr + rightSrcStr;
      aliases.put(sqijSrc.getLeft().getAlias(),"a"+nr+"L");
      aliases.put(sqijSrc.getRight().getAlias(),"a"+nr+"R");
    } else {
      throw new SQryInterpreterException("Source nr."+nr+" has unsupported type:"+
        source.getClass());
    }
    return srcStr;
  }
  
  /**
   * Only an SQryDateFunc of type T_DAYOFYEAR is rendered, as dayofyear of its first operand with a
   * leading space; any other function class reaches the null check and throws.
   */
  public static String funcString(SQryFunc sqf,Map context)
      throws SQryInterpreterException {
    String sqfStr = null;
    if (sqf instanceof SQryDateFunc) {
      SQryDateFunc sqdf = (SQryDateFunc)sqf;
      switch (sqdf.getType()) {
        case SQryDateFunc.T_DAYOFYEAR:
          sqfStr = " dayofyear("+elementString(sqdf.getOperands()[0],context)+")";
          break;
        default:
          throw new SQryInterpreterException("Unsupported SQryDateFunc type: "+sqdf.getType());
      }    
    
    }
    if (sqfStr==null) {
      throw new SQryInterpreterException("Unsupported function: "+sqf.getClass());
    }
    return sqfStr;
  } // public static String funcString(SQryFunc sqf,Map context)
  
  /**
   * Wraps the operand rendered by elementString in sum, count or avg.
   */
  public static String aggFuncString(SQryAggregateFunc sqaf,Map context)
      throws SQryInterpreterException {
    String sqafStr = null;
    if (sqaf instanceof SQrySum) {
      sqafStr = "sum("+elementString(((SQrySum)sqaf).getOperand(),context)+")";
    } else if (sqaf instanceof SQryCount) {
      sqafStr = "count("+elementString(((SQryCount)sqaf).getOperand(),context)+")";
    } else if (sqaf instanceof SQryAverage) {
      sqafStr = "avg("+elementString(((SQryAverage)sqaf).getOperand(),context)+")";
    } else { 
      throw new SQryInterpreterException(
          "Unsupported SQryAggregateFunc: "+sqaf.getClass());
    }
    return sqafStr;
  }
  
  /**
   * Numbers render unquoted, SQL dates and timestamps quoted in their JDBC toString form, and
   * booleans as 1 or 0; strings and bit sets go through their helpers, and names become alias
   * paths.
   */
  public static String elementString(SQryElement sqe,Map context) 
      throws SQryInterpreterException {
    if (sqe instanceof SQryStringValue) {
      return stringValueString(((SQryStringValue)sqe).getString(),context);
    } else if (sqe instanceof SQryIntegerValue) {
      return ((SQryIntegerValue)sqe).getInteger().toString();
    } else if (sqe instanceof SQryLongValue) {
      return ((SQryLongValue)sqe).getLong().toString();
    } else if (sqe instanceof SQryDateValue) {
      return "'"+((SQryDateValue)sqe).getSQLDate().toString()+"'";
    } else if (sqe instanceof SQryTimestampValue) {
      return "'"+((SQryTimestampValue)sqe).getSQLTimestamp().toString()+"'";
    } else if (sqe instanceof SQryBooleanValue) {
      return (((SQryBooleanValue)sqe).getBoolean() ? "1" : "0");
    } else if (sqe instanceof SQryBitSetValue) {
      return bitSetValueString(((SQryBitSetValue)sqe).getBitSet(),context);
    } else if (sqe instanceof SQryNameInNS) {     
      SQryNameInNS sqnins = (SQryNameInNS)sqe;
      String nsString = (String)((Map)context.get(CK_ALIASES)).get(sqnins.getNS().getId());
      return nsString+"."+sqnins.getName();
    } else if (sqe instanceof SQryName) {
      // Plain names always refer to the first source's alias a1.
      return "a1."+((SQryName)sqe).getName();
    } else {
      // Any other element is quoted through its toString.
      return "'"+sqe.toString()+"'";
    }
  } // public static String elementString(SQryElement sqe,Map context)
  
  /**
   * Adds % according to the current binary condition type: contains and contains-not give %v%,
   * starts-with gives v%, ends-with gives %v, and no type leaves the value without wildcards.
   */
  public static String stringValueString(String value,Map context) {
    Integer condType = (Integer)context.get(CK_CURRBINCONDTYPE);
    String strStart = "".intern();
    String strEnd = "".intern();
    if (condType != null) {
      if (condType.intValue()==SQryBinaryCondition.T_CONTAINS || condType.intValue()==SQryBinaryCondition.T_CONTAINSNOT) {
        strStart = "%".intern();
        strEnd = "%".intern();
      } else if (condType.intValue()==SQryBinaryCondition.T_STARTSWITH) {
        strEnd = "%".intern();
      } else if (condType.intValue()==SQryBinaryCondition.T_ENDSWITH) {
        strStart = "%".intern();
      }
    }
    // single quotes are doubled so the value cannot end the string literal
    String escaped = (value == null) ? null : value.replace("'", "''");
    return "'"+strStart+escaped+strEnd+"'";
  }
  
  /**
   * Builds a LIKE pattern in which set bits become 1 for contains and 0 for contains-not; any
   * other context throws. Clear bits before a set bit become _, trailing clear bits are dropped
   * and % ends the pattern, so bits 1 and 3 with contains give '_1_1%'.
   */
  public static String bitSetValueString(BitSet value,Map context) 
      throws SQryInterpreterException {
    Integer condType = (Integer)context.get(CK_CURRBINCONDTYPE);
    char bitChar;
    if (condType != null) {
      int bct = condType.intValue();
        if (bct==SQryBinaryCondition.T_CONTAINS) {
        bitChar = '1';
      } else if (bct==SQryBinaryCondition.T_CONTAINSNOT) {
        bitChar = '0';
      } else {
        throw new SQryInterpreterException(
          "BitSet value found in unsupported context. "+
          "BitSet value must be used with SQryBinaryCondition."+
          "T_CONTAINS or SQryBinaryCondition.T_CONTAINSNOT only!");
      }
    } else {
      throw new SQryInterpreterException(
        "BitSet value found in unsupported context. "+
        "BitSet value must be used with SQryBinaryCondition."+
        "T_CONTAINS or SQryBinaryCondition.T_CONTAINSNOT only!");        
    }
    StringBuffer vsb = new StringBuffer();
    String bufferValue = "".intern();
    for (int i=0;i<value.size();i++) {
      if (value.get(i)) {
        vsb.append(bufferValue);
        vsb.append(bitChar);
        bufferValue = "".intern();
      } else {
        // Underscores are held back until a later set bit appears, so clear bits after the last
        // set bit never reach the pattern.
        bufferValue += "_".intern();
      }
    }
    vsb.append('%');
    return "'"+vsb+"'".intern();
  }
  
} // class HibernateSQryInterpreter
