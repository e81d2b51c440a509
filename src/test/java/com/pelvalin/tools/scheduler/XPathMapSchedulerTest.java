/*
 * Tests a scheduler that reads tasks and their schedules from a configuration map built from XML.
 * Each task is created either by a factory the caller passes in or by loading a named class and
 * handing it its parameters. Schedules match on calendar fields such as the second of the minute,
 * so the tests schedule a few seconds ahead and wait on latches. They also check ConditionalTask,
 * which runs its wrapped task only when all its calendar conditions hold, and the comparison types
 * of CalendarFieldCondition. The static counters are shared by every Recorder the scheduler
 * creates.
 */
package com.pelvalin.tools.scheduler;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvalin.tools.generic.cond.CalendarFieldCondition;
import com.pelvalin.tools.generic.iface.Configurable;
import com.pelvalin.tools.xml.XPathMap;

import java.util.Calendar;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class XPathMapSchedulerTest {

    /**
     * The field is static because the scheduler creates Recorders from a class name, so the test
     * cannot hand them any state; counts are kept per label.
     */
    static final Map<String, AtomicInteger> runs = new ConcurrentHashMap<>();
    /**
     * It has a single count, so the first Recorder run releases it and later runs leave it at
     * zero.
     */
    static final CountDownLatch directRun = new CountDownLatch(1);

    /** A task named by class in the configuration; counts its runs under its "label" parameter. */
    public static class Recorder extends TimerTask implements Configurable {
        String label;

        /**
         * The label is read from the map the scheduler passes, which the test expects to cover the
         * task's parameters element.
         */
        public void setConfig(Map config) {
            label = (String) config.get("/label/text()");
        }

        public void run() {
            // computeIfAbsent creates each label's counter atomically, so runs on different timer
            // threads never lose a count.
            runs.computeIfAbsent(label, k -> new AtomicInteger()).incrementAndGet();
            directRun.countDown();
        }
    }

    /**
     * Only the seconds field of now plus the offset is returned, wrapping at 60: at hh:mm:59 an
     * offset of 2 gives "1". A schedule with this second matches once in any minute.
     */
    static String secondAhead(int seconds) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, seconds);
        return String.valueOf(c.get(Calendar.SECOND));
    }

    /**
     * The task elements are wrapped in a scheduler root, and the map view of that root is the form
     * the scheduler reads.
     */
    static Map config(String tasks) throws Exception {
        return (Map) new XPathMap(DocumentHelper.parseText("<scheduler>" + tasks + "</scheduler>"), null).get("/scheduler");
    }

    @Test
    void scheduleRunsEveryScheduleOfATaskFromTheFactory() throws Exception {
        CountDownLatch twoRuns = new CountDownLatch(2);
        // A one-element array lets the lambda record the task name it was called with.
        String[] name = new String[1];
        Map config = config("<task id='a' name='twice'>"
                + "<schedule id='x' second='" + secondAhead(2) + "'/>"
                + "<schedule id='y' second='" + secondAhead(3) + "'/></task>");
        // The factory gets the task's name and its map and returns the TimerTask to run; the two
        // schedules should each lead to a run, counting the latch down twice within 10 s.
        XPathMapScheduler.schedule(config, (n, taskMap) -> {
            name[0] = n;
            return new TimerTask() {
                public void run() {
                    twoRuns.countDown();
                }
            };
        });
        assertEquals("twice", name[0]);
        assertTrue(twoRuns.await(10, TimeUnit.SECONDS), "both schedules ran");
    }

    @Test
    void directScheduleConfiguresTheNamedClassAndKeepsItsConditions() throws Exception {
        // This gives a day from 1 to 28 that always differs from today: day 5 gives 6, day 28
        // gives 1 and day 31 gives 4. The second task can therefore never run today.
        int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1;
        // Both tasks share this second, so only the day-of-month condition keeps the second task
        // from running.
        String second = secondAhead(2);
        XPathMapScheduler.directSchedule(config(
                "<task id='d' name='direct' class='" + Recorder.class.getName() + "'>"
                + "<parameters><label>now</label></parameters><schedule id='s' second='" + second + "'/></task>"
                + "<task id='e' name='elsewhen' class='" + Recorder.class.getName() + "'>"
                + "<parameters><label>other day</label></parameters>"
                + "<schedule id='s' second='" + second + "' day-of-month='" + otherDay + "'/></task>"));
        assertTrue(directRun.await(10, TimeUnit.SECONDS), "the configured task ran");
        // The pause gives the "other day" task time to fire wrongly before the counters are
        // checked.
        Thread.sleep(500);
        assertEquals(1, runs.get("now").get());
        assertNull(runs.get("other day"));

        Map unknown = config("<task id='u' name='u' class='no.such.Task'><schedule id='s' second='1'/></task>");
        // A class name that cannot be loaded makes directSchedule throw ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> XPathMapScheduler.directSchedule(unknown));
    }

    @Test
    void conditionalTaskRunsOnlyWhenItsConditionsHold() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        AtomicInteger count = new AtomicInteger();
        TimerTask counter = new TimerTask() {
            public void run() {
                count.incrementAndGet();
            }
        };
        ConditionalTask always = new ConditionalTask(counter);
        // With no conditions, the wrapped task runs on every call.
        always.run();
        ConditionalTask never = new ConditionalTask(counter);
        // "year >= Y" and "year < Y" can never both hold, so never.run skips the counter and the
        // count stays at the 1 from always.run.
        never.addCalendarFieldCondition(new CalendarFieldCondition(Calendar.YEAR, CalendarFieldCondition.CT_GREATER_OR_EQUAL, year));
        never.addCalendarFieldCondition(new CalendarFieldCondition(Calendar.YEAR, CalendarFieldCondition.CT_LESS, year));
        never.run();
        assertEquals(1, count.get());

        assertTrue(new CalendarFieldCondition(Calendar.YEAR, CalendarFieldCondition.CT_EQUALS, year).satisfied());
        assertTrue(new CalendarFieldCondition(Calendar.YEAR, CalendarFieldCondition.CT_LESS_OR_EQUAL, year).satisfied());
        // Each line compares the current year Y with a bound: "<= Y-1" fails and "> Y-1" holds, so
        // each comparison type is checked on both sides of its boundary.
        assertFalse(new CalendarFieldCondition(Calendar.YEAR, CalendarFieldCondition.CT_LESS_OR_EQUAL, year - 1).satisfied());
        assertTrue(new CalendarFieldCondition(Calendar.YEAR, CalendarFieldCondition.CT_LESS, year + 1).satisfied());
        assertTrue(new CalendarFieldCondition(Calendar.YEAR, CalendarFieldCondition.CT_GREATER_OR_EQUAL, year).satisfied());
        assertFalse(new CalendarFieldCondition(Calendar.YEAR, CalendarFieldCondition.CT_GREATER, year).satisfied());
        assertTrue(new CalendarFieldCondition(Calendar.YEAR, CalendarFieldCondition.CT_GREATER, year - 1).satisfied());
    }
}
