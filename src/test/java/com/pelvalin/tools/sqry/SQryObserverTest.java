/*
 * Tests how an observer turns one request's arguments into query parts. The observer built here
 * puts six conditions into one AND group and adds an order, a city grouping, two required data
 * items and paging. Each value comes from a reader bound to an argument name, and a part whose
 * reader has no valid value is dropped. Conditions are rendered with the Hibernate interpreter, so
 * the expected strings are HQL fragments using the alias a1.
 */
package com.pelvalin.tools.sqry;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zweistein.wbeans.ArgumentSource;

class SQryObserverTest {

    /**
     * Both age bounds read the single "age" argument, and the transformer takes the lower or upper
     * end of a "from-to" string: "20 - 30" gives 20 and 30, and "-30" gives only the upper bound
     * 30.
     */
    static WBeanContextSQVR range(String name, int limit) {
        WBeanContextSQVR reader = new WBeanContextSQVR(name, SQryIntegerValue.class, false);
        reader.setArgumentName("age");
        reader.setStringTransformer(new RangeStringTransformer(limit));
        return reader;
    }

    /** An observer "f" of people: its readers take the arguments f_name, f_age ("from-to"), f_name_field,
     * f_op and f_value (a dynamic condition), f_month, f_before, f_order_name, f_group_city, f_count and
     * the paging ones. */
    static SQryObserver observer() {
        SQryObserver sqo = SQryObserverCreator.fullWBeanObserver("f");
        SQryLogicalGroup and = new SQryLogicalGroup(1);
        and.addElement(new SQryBinaryCondition(new SQryName("name"), SQryBinaryCondition.T_EQUALS,
                new WBeanContextSQVR("name", SQryStringValue.class, false)));
        and.addElement(new SQryBinaryCondition(new SQryName("age"), SQryBinaryCondition.T_NOTLESSTHAN,
                range("ageFrom", RangeStringTransformer.RT_BOTTOM_LIMIT)));
        and.addElement(new SQryBinaryCondition(new SQryName("age"), SQryBinaryCondition.T_NOTGREATERTHAN,
                range("ageTo", RangeStringTransformer.RT_TOP_LIMIT)));
        // The request chooses the field, the operator and the value, and an empty field name drops
        // this condition.
        and.addElement(new SQryDynBinaryCondition(new WBeanContextSQVR("name_field"), new WBeanContextSQVR("op"),
                new WBeanContextSQVR("value", SQryStringValue.class, false)));
        // The month reader is wrapped to give a date bound; with month 1, the test expects the
        // first day of the previous month at midnight.
        and.addElement(new SQryBinaryCondition(new SQryName("created"), SQryBinaryCondition.T_NOTLESSTHAN,
                new MonthsSQVRW(new WBeanContextSQVR("month"), MonthsSQVRW.RT_BOTTOM_LIMIT)));
        and.addElement(new SQryBinaryCondition(new SQryName("created"), SQryBinaryCondition.T_LESSTHAN,
                new WBeanContextSQVR("before", SQryDateValue.class, false)));
        sqo.setCondition(and);
        sqo.addOrderItem(new SQryObserver.OrderItem("name", new WBeanContextSQVR("order_name")));
        WBeanContextSQVR groupCity = new WBeanContextSQVR("group_city");
        // The reader designates grouping only when its value is "groupby"; otherwise no grouping
        // is set.
        groupCity.addObserverDesignator("groupby", SQryObserver.DSGNT_GROUPBY);
        sqo.addGroupingItem(new SQryObserver.GroupingItem("city", groupCity));
        // The city is required only while grouping is on; the count of ids depends on the "count"
        // argument.
        sqo.addRequiredDataItem(new SQryObserver.RequiredDataItem(new SQryName("city"), null, SQryObserver.ACT_GROUPED));
        sqo.addRequiredDataItem(new SQryObserver.RequiredDataItem(new SQryCount(new SQryName("id")), new WBeanContextSQVR("count")));
        return sqo;
    }

    /** A request's arguments of observer "f": names without the "f_" prefix, then values. */
    static ArgumentSource args(String... namesAndValues) {
        // Each value goes into a one-element String array, the form the ArgumentSource is built
        // from; an odd number of strings throws on the missing last value.
        Map arguments = new HashMap();
        for (int i = 0; i < namesAndValues.length; i += 2)
            arguments.put("f_" + namesAndValues[i], new String[] { namesAndValues[i + 1] });
        return new ArgumentSource(arguments);
    }

    /**
     * This returns null when no condition part survived, and otherwise the rendered HQL.
     */
    static String condition(SQryObserver sqo) throws Exception {
        SQryElement condition = sqo.getCondition();
        return condition == null ? null : HibernateSQryInterpreter.assembleCondition(condition, new HashMap());
    }

    @Test
    void buildsQueryPartsFromTheRequestArguments() throws Exception {
        SQryObserver sqo = observer();
        sqo.updateContext(args("name", "Jan", "age", "20 - 30", "name_field", "city", "op", "startswith", "value", "Br",
                "month", "1", "order_name", "desc", "group_city", "groupby", "count", "1", "pageNr", "2"));
        // The expected bound is the month before today, set to its first day at 00:00:00.000; any
        // day in March gives February 1.
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        monthAgo.set(monthAgo.get(Calendar.YEAR), monthAgo.get(Calendar.MONTH), 1, 0, 0, 0);
        monthAgo.set(Calendar.MILLISECOND, 0);
        // City "startswith" "Br" renders as like 'Br%', and the date appears in Timestamp's string
        // form.
        assertEquals("((a1.name='Jan') and (a1.age>=20) and (a1.age<=30) and (a1.city like 'Br%') and (a1.created>='"
                + new Timestamp(monthAgo.getTimeInMillis()) + "'))", condition(sqo));

        SQryOrder order = (SQryOrder) sqo.getOrder();
        assertEquals(new SQryName("name"), order.getBy());
        // "desc" is expected to give order type -1.
        assertEquals(-1, order.getType());
        assertEquals(new SQryName("city"), sqo.getGrouping());
        SQryGroup required = (SQryGroup) sqo.getRequiredData();
        // Both required items are present because grouping is on and count is 1.
        assertEquals(2, required.getSize());
        assertTrue(required.getElementList().contains(new SQryName("city")));
        // the condition changed with this request, so paging starts again
        assertEquals(1, sqo.getPageNr());
    }

    @Test
    void unsetAndInvalidReadersDropTheirParts() throws Exception {
        SQryObserver sqo = observer();
        // "20" has no dash, so neither age bound is read; "not a date" does not parse; and the
        // operator alone, with no field or value, drops the dynamic condition. No part survives.
        sqo.updateContext(args("age", "20", "before", "not a date", "op", "CONTAINS"));
        assertNull(condition(sqo));
        assertNull(sqo.getGrouping());
        assertNull(sqo.getRequiredData());

        // "-30" gives only the upper bound, and "1.2.2020" is read day first, giving 2020-02-01.
        sqo.updateContext(args("age", "-30", "before", "1.2.2020", "count", "1"));
        assertEquals("((a1.age<=30) and (a1.created<'2020-02-01'))", condition(sqo));
        // Without grouping the city item drops out and only the count remains.
        assertEquals("count(a1.id)", HibernateSQryInterpreter.assembleRequiredData(sqo.getRequiredData(), new HashMap()));

        // a letter in the range drops its bound, an empty field name drops the dynamic condition
        sqo.updateContext(args("age", "x - 40", "name_field", "", "op", "equals", "value", "Brno"));
        assertEquals("((a1.age<=40))", condition(sqo));
        assertEquals(1, sqo.getPageNr());
        // the same request with a letter as page number keeps the page
        sqo.updateContext(args("age", "x - 40", "name_field", "", "op", "equals", "value", "Brno", "pageNr", "x"));
        assertEquals(1, sqo.getPageNr());
    }

    @Test
    void pageScrollsWithinTheSet() throws Exception {
        SQryObserver sqo = observer();
        // A set of 9 in pages of 2 gives 5 pages, since the last page holds one item.
        sqo.setDefaultPageSize(2);
        sqo.setSetSize(9);
        // end goes to 5, down to 4, up to 5, up again stays at the last page, home goes to 1, and
        // pageNr 3 sets 3.
        String[][] steps = { { "pageScroller", "end" }, { "pageScroller", "down" }, { "pageScroller", "up" },
                { "pageScroller", "up" }, { "pageScroller", "home" }, { "pageNr", "3" } };
        long[] pages = { 5, 4, 5, 5, 1, 3 };
        for (int i = 0; i < steps.length; i++) {
            sqo.updateContext(args(steps[i]));
            assertEquals(pages[i], sqo.getPageNr(), steps[i][1]);
        }
        // Page 3 of size 2 covers items 5 and 6, counting from 1.
        assertEquals(5, sqo.getPageStart());
        assertEquals(6, sqo.getPageEnd());
    }
}
