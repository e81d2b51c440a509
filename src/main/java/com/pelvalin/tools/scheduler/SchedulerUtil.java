package com.pelvalin.tools.scheduler;

/**
 * Some scheduling utilities.
 */

public class SchedulerUtil {
    /**
     * Constants: time periods in milliseconds.
     */
    public static final long MI_MINUTE = 60000L;
    /**
     * Fixed lengths: 60 s, 60 min, 24 h and 7 days of 24 h.
     */
    public static final long MI_HOUR = 3600000L;
    public static final long MI_DAY = 86400000L;
    public static final long MI_WEEK = 604800000L;
}
