package com.pelvalin.tools.scheduler;

import com.pelvalin.tools.generic.cond.CalendarFieldCondition;
import com.pelvalin.tools.generic.iface.Configurable;
import com.pelvalin.tools.log.Logger;
import com.pelvalin.tools.xml.XtendedXPathKey;

import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A class that takes a configuration in map format and schedules the
 * contained tasks.
 *
 * Tasks can either be created by a user supplied <tt>TimerTaskFactory</tt>
 * or instantiated directly by reflection from the configured class name.
 *
 * <p>If some conditions are set, the <tt>TimerTask</tt>s
 * are encapsulated in a <tt>ConditionalTask</tt> object and
 * are started only when these conditions are satisfied.
 * </p>
 *
 * @see ConditionalTask
 * @see CalendarFieldCondition
 * @see #directSchedule(Map)
 */

public class XPathMapScheduler {
    /**
     * logging instance.
     */
    private static Logger log = Logger.getLogger(XPathMapScheduler.class);

    /**
     * Schedules all configured tasks with TimerTask implementations
     * supplied by the user through a <tt>TimerTaskFactory</tt>.
     *
     * Please note that parameter names and/or conversions are not
     * internally checked and <tt>null</tt>-pointer exceptions
     * can occur if you supply wrong data. The syntax of the map's
     * <em>keys</em> according to what is used in the method is:
     *
     * <ul>
     * <li><strong>/task[id]/@name</strong> - task name (taken as argument when calling the factory)</li>
     * <li><strong>/task[id]/schedule[id]/@second</strong> - at which second should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@minute</strong> - at which minute should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@hour</strong> - at which hour should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@day-of-week</strong> - at which day of the week should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@day-of-month</strong> - at which day of the month should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@month</strong> - at which month should this schedule run?</li>
     * </ul>
     *
     * <p>Tasks for which the factory returns <tt>null</tt> are skipped.</p>
     *
     * @param config scheduling configuration parameters
     * @param ttf TimerTask factory user logic
     *
     * @throws <tt>Exception</tt>
     */
    public static void schedule(Map config, TimerTaskFactory ttf) throws Exception {
        // Tasks are numbered from 1 and must be contiguous; the first missing index ends the loop,
        // so after a gap later tasks are never scheduled.
        boolean found = true;
        for (int i=1;found;i++) {
            Map taskMap = (Map)config.get(new XtendedXPathKey("id","/task["+i+"]"));
            found = (taskMap!=null);
            if (found) {
                String name = (String)taskMap.get("/@name");
                // The factory receives the whole task subtree, schedules included.
                TimerTask tt = ttf.createTimerTask (name, taskMap);
                if (tt!=null) {
                    scheduleTask (name, taskMap, tt);
                }
            }
        }
    }

    /**
     * Schedules all configured tasks directly, using reflection
     * for loading the configured task classes.
     *
     * Please note that parameter names and/or conversions are not
     * internally checked and <tt>null</tt>-pointer exceptions
     * can occur if you supply wrong data. The syntax of the map's
     * <em>keys</em> according to what is used in the method is:
     *
     * <ul>
     * <li><strong>/task[id]/@name</strong> - task name</li>
     * <li><strong>/task[id]/@class</strong> - class name of the <tt>TimerTask</tt> to instantiate</li>
     * <li><strong>/task[id]/parameters</strong> - configuration passed to <tt>Configurable</tt> tasks</li>
     * <li><strong>/task[id]/schedule[id]/@second</strong> - at which second should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@minute</strong> - at which minute should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@hour</strong> - at which hour should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@day-of-week</strong> - at which day of the week should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@day-of-month</strong> - at which day of the month should this schedule run?</li>
     * <li><strong>/task[id]/schedule[id]/@month</strong> - at which month should this schedule run?</li>
     * </ul>
     *
     * <p>If the task class implements the <tt>Configurable</tt>
     * interface, it is configured with the <tt>/parameters</tt> map
     * before being scheduled.
     * <br>
     * Errors in the configuration (e.g. unknown classes) make the
     * method call fail with an exception.
     * </p>
     *
     * @param config scheduling configuration parameters
     *
     * @throws <tt>Exception</tt>
     *
     * @see XPathMapScheduler#schedule(Map, TimerTaskFactory)
     * @see Configurable
     * @see XtendedXPathKey
     */
    public static void directSchedule(Map config) throws Exception {
        boolean found = true;
        for (int i=1;found;i++) {
            Map taskMap = (Map)config.get(new XtendedXPathKey("id","/task["+i+"]"));
            found = (taskMap!=null);
            if (found) {
                String name = (String)taskMap.get("/@name");
                String className = (String)taskMap.get("/@class");
                // A missing class attribute makes Class.forName throw; the exception propagates,
                // and tasks scheduled earlier in the loop stay scheduled.
                Class ttClass = Class.forName(className);

                // Needs a public no-argument constructor; a class that is not a TimerTask fails
                // with ClassCastException.
                TimerTask tt = (TimerTask)ttClass.newInstance();
                // Configured before scheduling, so the first run already sees its parameters; the
                // map may be null if /parameters is absent.
                if (tt instanceof Configurable) {
                    ((Configurable)tt).setConfig((Map)taskMap.get("/parameters"));
                }

                if (tt!=null) {
                    scheduleTask (name, taskMap, tt);
                }
            }
        }
    }

    /**
     * Core task scheduling method used by other methods also.
     *
     * Please note that parameter names and/or conversions are not
     * internally checked and <tt>null</tt>-pointer exceptions
     * can occur if you supply wrong data.
     *
     * @param name task name
     * @param taskMap configuration data from the map
     * @param tt user implemented <tt>TimerTask</tt>
     *
     * @see #schedule(Map, TimerTaskFactory)
     * @see #directSchedule(Map)
     */
    public static void scheduleTask(String name, Map taskMap, TimerTask tt) {
        // One Timer, and so one non-daemon thread, per task; it is started even when the task has
        // no schedule entries.
        Timer timer = new Timer();

        boolean found = true;
        // Schedule entries are also numbered from 1 and must be contiguous.
        for (int rep=1;found;rep++) {
            Map scheduleMap = (Map)taskMap.get(new XtendedXPathKey("id","/schedule["+rep+"]"));
            found = (scheduleMap!=null);
            if (found) {

                Calendar start = Calendar.getInstance();
                // Each entry gets its own decorator around the same tt and schedules it, since a
                // TimerTask can be scheduled only once; without conditions it always runs tt.
                ConditionalTask ct = new ConditionalTask (tt);

                // The last field present decides the period: second gives a minute, minute an
                // hour, hour a day, day-of-week a week, and day-of-month or month a day. Example:
                // hour and day-of-week give weekly, but adding day-of-month makes it daily.
                long interval = SchedulerUtil.MI_MINUTE;
                int second = -1;
                int minute = -1;
                int hour   = -1;
                int dow    = -1;
                int dom    = -1;
                int month  = -1;

                // Set start vars to zero
                start.set ( Calendar.SECOND, 0 );

                // Set according to config
                String secondStr = (String)scheduleMap.get("/@second");
                // Milliseconds are not reset, so runs fall within the given second rather than
                // exactly on it.
                if (secondStr!=null) {
                    // Calendar is lenient by default, so out-of-range values roll over; second 75
                    // moves into the next minute.
                    second = Integer.parseInt(secondStr);
                    start.set (Calendar.SECOND,second);
                }

                String minuteStr = (String)scheduleMap.get("/@minute");
                if (minuteStr!=null) {
                    // Fields that are not configured keep their current values; a minute without
                    // an hour uses the current hour.
                    interval = SchedulerUtil.MI_HOUR;
                    minute = Integer.parseInt(minuteStr);
                    start.set (Calendar.MINUTE,minute);
                }

                String hourStr   = (String)scheduleMap.get("/@hour");
                if (hourStr!=null) {
                    interval = SchedulerUtil.MI_DAY;
                    hour = Integer.parseInt(hourStr);
                    start.set (Calendar.HOUR_OF_DAY,hour);
                }

                String dowStr    = (String)scheduleMap.get("/@day-of-week");
                if (dowStr!=null) {
                    interval = SchedulerUtil.MI_WEEK;
                    dow  = Integer.parseInt(dowStr);
                    // Uses Calendar constants: 1 is Sunday, 7 is Saturday.
                    start.set (Calendar.DAY_OF_WEEK,dow);
                }

                String domStr    = (String)scheduleMap.get("/@day-of-month");
                if (domStr!=null) {
                    // Day of month is not set on start; the task runs daily at the given time and
                    // the condition filters out other days.
                    interval = SchedulerUtil.MI_DAY;
                    dom = Integer.parseInt(domStr);
                    ct.addCalendarFieldCondition (new CalendarFieldCondition(Calendar.DAY_OF_MONTH,
                                                  ConditionalTask.CT_EQUALS,
                                                  dom));
                }

                String monthStr  = (String)scheduleMap.get("/@month");
                if (monthStr!=null) {
                    interval = SchedulerUtil.MI_DAY;
                    // Compared with Calendar.MONTH, which counts from 0, so 0 means January.
                    month = Integer.parseInt(monthStr);

                    // A month without a day-of-month runs only on the 1st; day-of-month is read
                    // first, so dom is already known here.
                    if (dom==-1) {
                        ct.addCalendarFieldCondition (new CalendarFieldCondition(Calendar.DAY_OF_MONTH,
                                                      ConditionalTask.CT_EQUALS,
                                                      1));
                    }
                    ct.addCalendarFieldCondition (new CalendarFieldCondition(Calendar.MONTH,
                                                  ConditionalTask.CT_EQUALS,
                                                  month));
                }

                // Move a start time in the past to the next period
                if (start.before(Calendar.getInstance())) {

                    // Only one period is added. Example: minute 5 at 10:20 moves to 11:05, hour 3
                    // at 10:00 moves to 03:00 the next day, and an earlier day-of-week moves to
                    // next week.
                    if (interval==SchedulerUtil.MI_MINUTE) {
                        start.add (Calendar.MINUTE,1);
                    } else
                    if (interval==SchedulerUtil.MI_HOUR) {
                        start.add (Calendar.HOUR_OF_DAY,1);
                    } else
                    if (interval==SchedulerUtil.MI_DAY) {
                        start.add (Calendar.DAY_OF_YEAR,1);
                    } else
                    if (interval==SchedulerUtil.MI_WEEK) {
                        start.add (Calendar.WEEK_OF_YEAR,1);
                    } else {
                        start = Calendar.getInstance();
                    }
                }

                // Schedules with day-of-month or month conditions run tt only when they hold.
                if (ct.hasConditions()) {
                    if (log.isDebugEnabled()) {
                        log.debug("Timer task '"+name+"' scheduled to: "+start.getTime()+" with further conditions...");
                    }
                    // The period is a fixed number of milliseconds, so across a daylight-saving
                    // change a daily run shifts by one hour of wall-clock time.
                    timer.scheduleAtFixedRate (ct, start.getTime(), interval );
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Timer task '"+name+"' scheduled to: "+start.getTime());
                    }
                    timer.scheduleAtFixedRate (ct, start.getTime(), interval );
                }
            }
        }
    }
}
