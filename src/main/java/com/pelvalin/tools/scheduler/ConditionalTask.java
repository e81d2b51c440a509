package com.pelvalin.tools.scheduler;

import com.pelvalin.tools.generic.cond.CalendarFieldCondition;
import com.pelvalin.tools.log.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.Vector;

/**
 * A <tt>TimerTask</tt> decorator for calendar field conditions.
 * The wrapped <tt>TimerTask</tt> is run only when all
 * defined conditions on calendar fields are satisfied.
 */

public class ConditionalTask extends TimerTask {
    /**
     * logging instance.
     */
    private static Logger log = Logger.getLogger(ConditionalTask.class);

    /**
     * Constants: condition operators.
     */
    public static final int CT_EQUALS = 0;
    public static final int CT_LESS_THAN = -1;
    public static final int CT_QREATER_THAN = 1;

    /**
     * the real task that is wrapped by this class.
     */
    protected TimerTask wrapped;

    /**
     * calendar field conditions.
     */
    protected List conditionList;

    /**
     * Constructor.
     *
     * @param wrapped the real task that is supposed to be wrapped
     */
    public ConditionalTask(TimerTask wrapped) {
        this.wrapped = wrapped;
        // With no conditions added, run always delegates to the wrapped task.
        this.conditionList = new Vector();
    }

    /**
     * Adds a calendar field condition to the list.
     *
     * @param cfc calendar field condition
     */
    public void addCalendarFieldCondition (CalendarFieldCondition cfc) {
        // Conditions are checked in the order added; a null entry is not rejected here and fails
        // in run.
        conditionList.add(cfc);
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        if (log.isDebugEnabled()) {
            log.debug("ConditionalTask started...");
        }

        // Check for conditions
        Iterator condi = conditionList.iterator();
        // Starts true so an empty list passes; the loop stops at the first unsatisfied condition
        // and skips the rest.
        boolean ok = true;
        while (ok && condi.hasNext()) {
            ok = ((CalendarFieldCondition)condi.next()).satisfied();
        }
        if (ok) {
            // The wrapped task is called directly, not scheduled, so cancelling it does not stop
            // this decorator; cancel this object instead.
            wrapped.run();
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Some conditions were unsatisfied... We'll try next time again.");
            }
        }
    }

    /**
     * @return true if at least one condition is available, otherwise false
     */
    public boolean hasConditions() {
        return ((conditionList.size()>0) ? true : false);
    }
}
