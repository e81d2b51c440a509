/*
 * Wraps an SQryValueReader and turns the index it selects into a timestamp from a list of twelve
 * month boundaries, starting at the current month and going backwards. The constructor builds the
 * list once, so the months are those current at construction time. getSQryValue recomputes the
 * value only when the wrapped reader reports a change; otherwise it returns the remembered value.
 */
package com.pelvalin.tools.sqry;

import com.pelvalin.tools.log.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MonthsSQVRW extends SQVRWrapper {

  private static Logger log = Logger.getLogger(MonthsSQVRW.class);
  
  /**
   * RT_BOTTOM_LIMIT gives each month's first instant; any other return type gives its last
   * instant, 23:59:59.999 on the last day.
   */
  public static final int RT_BOTTOM_LIMIT = 0;
  public static final int RT_TOP_LIMIT = 1;
    
  protected List monthList;
  protected int returnType;
  protected SQryTimestampValue rememberedValue;
  
  public MonthsSQVRW(SQryValueReader sqvr, int returnType) {
    super.setSQVR(sqvr);
    this.returnType = returnType;
    this.rememberedValue = null;
    createMonthList();
  }

  public List getMonthList() { return monthList; }
  
  public SQryValue getSQryValue() throws InvalidDataException {
    SQryTimestampValue sdv = rememberedValue;
    if (wasChanged()) {
      int idx = getInt();
      if(log.isDebugEnabled()) log.debug("Selected month nr = "+idx);
      // Index 0 is the current month and 11 the earliest; an out-of-range index, including a
      // negative one, gives null, and that null is remembered too.
      if (idx < 0 || idx>(monthList.size()-1)) sdv = null;
      else {
        Date d = (Date) monthList.get(idx);
        sdv = new SQryTimestampValue(d);        
      }
      rememberedValue = sdv;
    }
    return sdv;
  }
  
  protected void createMonthList() {
    Calendar calendar = Calendar.getInstance();
    monthList = new Vector();
    if (returnType==RT_BOTTOM_LIMIT) {
      calendar.set(Calendar.MILLISECOND,0);
      calendar.set(Calendar.SECOND,0);
      calendar.set(Calendar.MINUTE,0);
      calendar.set(Calendar.HOUR_OF_DAY,0);
      calendar.set(Calendar.DAY_OF_MONTH, 1);
    } else {
      calendar.set(Calendar.MILLISECOND,999);
      calendar.set(Calendar.SECOND,59);
      calendar.set(Calendar.MINUTE,59);
      calendar.set(Calendar.HOUR_OF_DAY,23);
      calendar.set(
          Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
      );
    }
    for (int i=0;i<12;i++) {
      monthList.add(calendar.getTime());
      // Rolling the month leaves the year unchanged, so when January rolls back to December the
      // year is rolled back as well.
      calendar.roll(Calendar.MONTH, false);
      if(calendar.get(Calendar.MONTH)==calendar.getMaximum(Calendar.MONTH)) {
        calendar.roll(Calendar.YEAR, false);
      }
      // The day is reset after each roll so a top limit uses the new month's own last day, e.g. 31
      // for March after April's 30.
      if (returnType==RT_BOTTOM_LIMIT) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
      } else {
        calendar.set(
            Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
      }
    }
  } // protected void createMonthList()

} // class MonthsSQVRW extends SQVRWrapper
