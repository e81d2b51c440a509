/*
 * Runs the structured-query interpreter against an in-memory HSQL database through a Hibernate
 * session. The interpreter turns an observer's condition, order, grouping, required data and
 * paging into HQL plus a first and maximum result, then turns that into an executable Query. Five
 * people are saved once, before any test, and a single session opened at that point serves every
 * test until the end. The observer and argument helpers come from SQryObserverTest, so arguments
 * are named without the "f_" prefix.
 */
package com.pelvalin.tools.sqry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.cfg.Configuration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zweistein.wbeans.ArgumentSource;

class HibernateSQryInterpreterTest {

    static SessionFactory factory;
    static Session session;

    @BeforeAll
    static void database() throws Exception {
        Properties props = new Properties();
        props.put("hibernate.dialect", "net.sf.hibernate.dialect.HSQLDialect");
        props.put("hibernate.connection.driver_class", "org.hsqldb.jdbcDriver");
        props.put("hibernate.connection.url", "jdbc:hsqldb:mem:sqry");
        props.put("hibernate.connection.username", "sa");
        props.put("hibernate.connection.password", "");
        // "create" builds the Person table from its mapping when the factory starts, so the
        // in-memory database needs no schema script.
        props.put("hibernate.hbm2ddl.auto", "create");
        factory = new Configuration().setProperties(props).addClass(Person.class).buildSessionFactory();
        session = factory.openSession();
        Transaction tx = session.beginTransaction();
        // Cities repeat (Brno 2, Praha 2, Ostrava 1) so grouping has counts to check, and the
        // names share "Ja", "na" and "an" so each string operator matches a known subset.
        String[][] people = { { "Jana", "Brno", "30" }, { "Jan", "Praha", "40" }, { "Petr", "Brno", "25" },
                { "Ivana", "Praha", "35" }, { "Martin", "Ostrava", "50" } };
        for (int i = 0; i < people.length; i++)
            session.save(new Person(people[i][0], people[i][1], Integer.parseInt(people[i][2]), new Date()));
        // Committing writes the rows before any test queries them.
        tx.commit();
    }

    @AfterAll
    static void close() throws Exception {
        session.close();
        factory.close();
    }

    /**
     * The query results are expected to be Person entities; their names are returned in the
     * query's order.
     */
    static List names(List people) {
        List names = new ArrayList();
        for (Iterator i = people.iterator(); i.hasNext();)
            names.add(((Person) i.next()).getName());
        return names;
    }

    static Query query(SQryObserver sqo, ArgumentSource args) throws Exception {
        // updateContext must come first, because the observer's parts reflect the arguments it
        // last saw.
        sqo.updateContext(args);
        return HibernateSQryInterpreter.assembleFindQry(session, new StructuredQry(new SQryName("Person"), sqo), new HashMap());
    }

    /**
     * This runs the dynamic condition on the name field with the given operator, sorted by name
     * ascending; for example, STARTSWITH "Ja" gives Jan, Jana.
     */
    static List namesFor(String op, String value) throws Exception {
        return names(query(SQryObserverTest.observer(),
                SQryObserverTest.args("name_field", "name", "op", op, "value", value, "order_name", "asc")).list());
    }

    @Test
    void observedConditionRunsAsHql() throws Exception {
        SQryObserver sqo = SQryObserverTest.observer();
        StructuredQry sqry = new StructuredQry(new SQryName("Person"), sqo);
        // "30-45" yields both age bounds. Ages 30, 40 and 35 match Jana, Jan and Ivana, and the
        // names sorted descending give Jana, Jan, Ivana.
        sqo.updateContext(SQryObserverTest.args("age", "30-45", "order_name", "desc"));
        assertEquals("from Person a1 where ((a1.age>=30) and (a1.age<=45)) order by a1.name desc",
                HibernateSQryInterpreter.prepareFindQry(sqry, new HashMap()).getQryString());
        assertEquals(Arrays.asList("Jana", "Jan", "Ivana"),
                names(HibernateSQryInterpreter.assembleFindQry(session, sqry, new HashMap()).list()));
    }

    @Test
    void stringConditionsMatchTheirRows() throws Exception {
        assertEquals(Arrays.asList("Jan", "Jana"), namesFor("STARTSWITH", "Ja"));
        assertEquals(Arrays.asList("Ivana", "Jana"), namesFor("ENDSWITH", "na"));
        assertEquals(Arrays.asList("Ivana", "Jan", "Jana"), namesFor("CONTAINS", "an"));
        // Only names without "an" remain: Martin and Petr.
        assertEquals(Arrays.asList("Martin", "Petr"), namesFor("CONTAINSNOT", "an"));
    }

    @Test
    void groupsWithTheCountOfTheRequiredData() throws Exception {
        SQryObserver sqo = SQryObserverTest.observer();
        // "groupby" turns grouping by city on, which also makes the city item required, and count
        // 1 adds the count of ids.
        sqo.updateContext(SQryObserverTest.args("group_city", "groupby", "count", "1"));
        HibernateSQryInterpreter.PreparedQry prepared = HibernateSQryInterpreter.prepareFindQry(
                new StructuredQry(new SQryName("Person"), sqo), new HashMap());
        String hql = prepared.getQryString();
        // The regex accepts either order of the two select columns, and the row loop likewise
        // checks which column holds the city string.
        assertTrue(hql.matches("select (a1.city, count\\(a1.id\\)|count\\(a1.id\\), a1.city) from Person a1 group by a1.city"), hql);
        // The TreeSet sorts the "city=count" strings, so the expectation does not depend on row
        // order.
        TreeSet rows = new TreeSet();
        for (Iterator i = HibernateSQryInterpreter.incarnateFindQry(session, prepared, new HashMap()).list().iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            rows.add(row[0] instanceof String ? row[0] + "=" + row[1] : row[1] + "=" + row[0]);
        }
        assertEquals("[Brno=2, Ostrava=1, Praha=2]", rows.toString());
    }

    @Test
    void pagingSetsTheFirstAndMostResults() throws Exception {
        SQryObserver sqo = SQryObserverTest.observer();
        // With pages of 2, page 2 starts at zero-based result 2. The sorted names Ivana, Jan,
        // Jana, Martin, Petr therefore give Jana and Martin.
        sqo.updateContext(SQryObserverTest.args("order_name", "asc", "pageSize", "2", "pageNr", "2"));
        HibernateSQryInterpreter.PreparedQry prepared = HibernateSQryInterpreter.prepareFindQry(
                new StructuredQry(new SQryName("Person"), sqo), new HashMap());
        assertEquals(2, prepared.getFirstResult());
        assertEquals(2, prepared.getMaxResults());
        assertEquals(Arrays.asList("Jana", "Martin"), names(HibernateSQryInterpreter.incarnateFindQry(session, prepared, new HashMap()).list()));
    }

    @Test
    void unsupportedSourceOrConditionThrows() throws Exception {
        SQryObserver sqo = SQryObserverTest.observer();
        sqo.updateContext(SQryObserverTest.args());
        // A string value is not accepted as the query source, and neither is a null source.
        assertThrows(SQryInterpreterException.class, () -> HibernateSQryInterpreter.prepareFindQry(
                new StructuredQry(new SQryStringValue("Person"), sqo), new HashMap()));
        assertThrows(SQryInterpreterException.class, () -> HibernateSQryInterpreter.prepareFindQry(
                new StructuredQry(null, sqo), new HashMap()));
        // The condition is replaced by one with type 99, which the interpreter is expected to
        // reject. updateContext is called again so the new condition is the one in effect.
        sqo.setCondition(new SQryBinaryCondition(new SQryName("age"), 99, new SQryIntegerValue(1)));
        sqo.updateContext(SQryObserverTest.args());
        assertThrows(SQryInterpreterException.class, () -> HibernateSQryInterpreter.prepareFindQry(
                new StructuredQry(new SQryName("Person"), sqo), new HashMap()));
    }
}
