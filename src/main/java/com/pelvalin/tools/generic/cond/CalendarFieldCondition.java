/*
 * Compares one field of the current date and time with a fixed value, using one of the CT_
 * operators. field is a java.util.Calendar field constant, and satisfied reads a fresh Calendar on
 * each call. For example, HOUR_OF_DAY with CT_LESS and 12 is true before noon.
 */
package com.pelvalin.tools.generic.cond;

import com.pelvalin.tools.log.Logger;

import java.util.Calendar;

public class CalendarFieldCondition {

	private static Logger log = Logger.getLogger(CalendarFieldCondition.class);
	
	public static final int CT_EQUALS=0;
	public static final int CT_LESS_OR_EQUAL=1;
	public static final int CT_LESS=2;
	public static final int CT_GREATER_OR_EQUAL=3;
	public static final int CT_GREATER=4;
	
	
	protected int field;
	protected int cond;
	protected int value;
	
	public CalendarFieldCondition(int field, int cond, int value) {
		super();
		this.field = field;
		this.cond = cond;
		this.value = value;
	}


	public boolean satisfied() {
		boolean result = false;
		Calendar cal = Calendar.getInstance();
		int current = cal.get(field);
		if (log.isDebugEnabled()) {
			log.debug("Test: "+current+" <"+cond+"> "+value);
			
		}
		// A cond outside the five constants leaves result false.
		switch (cond) {
			case CT_EQUALS :
				result = (current==value);
				break;
			case CT_LESS_OR_EQUAL :
				result = (current<=value);
				break;
			case CT_LESS :
				result = (current<value);
				break;
			case CT_GREATER_OR_EQUAL :
				result = (current>=value);
				break;
			case CT_GREATER :
				result = (current>value);
				break;
			
		}
		
		return result;
	}

}
