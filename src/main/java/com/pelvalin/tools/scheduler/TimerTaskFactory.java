package com.pelvalin.tools.scheduler;

import java.util.Map;
import java.util.TimerTask;

/**
 * TimerTask factory used by other classes from this package
 * (see e.g. XPathMapScheduler)
 */

public interface TimerTaskFactory {
    /**
     * Creates a TimerTask according to the parameters
     * provided in a map. The parameter <code>name</code>
     * may be used to select the right implementation
     * and <code>tt</code> for further initializations.
     *
     * @param name name of the task
     * @param tt configuration data
     * @return TimerTask
     */
    public TimerTask createTimerTask (String name, Map tt);
}
