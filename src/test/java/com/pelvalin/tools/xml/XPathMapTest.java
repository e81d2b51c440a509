/*
 * Tests a read-only Map over a dom4j document whose keys are XPath strings. A key yields an
 * attribute value, the joined text of the matching nodes, or a nested map for an element whose own
 * keys are relative to that element. The tests also cover keys that select an element by an
 * id-like attribute, iteration over matching elements, and falling back to a parent map when a
 * path finds nothing.
 */
package com.pelvalin.tools.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class XPathMapTest {

    static final String CATALOG = "<catalog version='2'>"
            + "<book id='b1' title='Dune'><author>Frank</author><note>a</note><note>b</note></book>"
            + "<book code='b2' title='Emma'><author>Jane</author></book>"
            + "</catalog>";

    static XPathMap map(String xml, XPathMap parent) throws Exception {
        return new XPathMap(DocumentHelper.parseText(xml), parent);
    }

    @Test
    void readsAttributesElementsAndText() throws Exception {
        XPathMap map = map(CATALOG, null);
        assertEquals("2", map.get("/catalog/@version"));
        Map book = (Map) map.get("/catalog/book[1]");
        assertEquals("Dune", book.get("/@title"));
        assertEquals("Frank", book.get("/author/text()"));
        // The two note texts "a" and "b" come back joined as "ab".
        assertEquals("ab", book.get("/note/text()"));
        assertNull(map.get("/catalog/magazine"));
        assertNull(book.get("/@isbn"));
        // two maps over the same element are equal and hash alike
        assertTrue(new HashSet(Arrays.asList(book)).contains(map.get("/catalog/book[1]")));
        // A key that is not a string gives null rather than an exception.
        assertNull(map.get(Integer.valueOf(1)));
        assertThrows(UnsupportedOperationException.class, () -> map.put("/x", "y"));
    }

    @Test
    void looksUpByIdAttributeAndIterates() throws Exception {
        Map catalog = (Map) map(CATALOG, null).get("/catalog");
        // The "id" key turns the positional path into a predicate on the element's id attribute,
        // as the path prefix shows.
        Map dune = (Map) catalog.get(new XtendedXPathKey("id", "/book[1]"));
        assertEquals("/catalog/book[@id='b1']", ((XPathMap) dune).getPathPrefix());
        assertEquals("Frank", dune.get("/author/text()"));
        // The second book has no id attribute, so nothing is found; the three-argument key below
        // names "code" as the attribute to use instead.
        assertNull(catalog.get(new XtendedXPathKey("id", "/book[2]")));
        Map emma = (Map) catalog.get(new XtendedXPathKey("id", "code", "/book[2]"));
        assertEquals("Jane", emma.get("/author/text()"));

        StringBuilder titles = new StringBuilder();
        for (Iterator i = ((XPathMap) catalog).xpathIterator("/book"); i.hasNext();)
            titles.append(((Map) i.next()).get("/@title")).append(';');
        assertEquals("Dune;Emma;", titles.toString());
        // Iterating by id skips elements without that attribute, so only the first book comes
        // back.
        Iterator byId = ((XPathMap) catalog).xpathIterator("id", "/book");
        assertEquals("Frank", ((Map) byId.next()).get("/author/text()"));
        assertFalse(byId.hasNext());
    }

    @Test
    void fallsBackToTheParentMap() throws Exception {
        XPathMap defaults = map("<catalog lang='cs'><book><author>Anon</author><price>10</price></book></catalog>", null);
        XPathMap map = map(CATALOG, defaults);
        // lang exists only in the defaults, so the lookup falls back to the parent.
        assertEquals("cs", map.get("/catalog/@lang"));
        Map book = (Map) map.get("/catalog/book[2]");
        assertEquals("Jane", book.get("/author/text()"));
        // The defaults hold a single book, so book[2] has no fallback for price, while book[1]
        // gets 10 from the default's book.
        assertNull(book.get("/price/text()"));
        Map first = (Map) map.get("/catalog/book[1]");
        assertEquals("10", first.get("/price/text()"));
    }
}
